/*
 * Lets the user edit one value on a screen started for a result, then hands the edited value back.
 * launchActivityForResult packs the type, title, current content, hint and maximum length into
 * extras. onCreate reads them and shows either one edit box (free text, digits or capitalised
 * characters) or a fixed-phone pair of boxes filled from a JSON object. onClick builds the reply
 * on confirm, as JSON for fixed phone, and returns RESULT_OK only for a non-empty changed value.
 * Back just finishes, which reports a cancelled result.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 信息编辑页面
 */
public class InfoEditActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Type codes sent as EXTRA_TYPE; onCreate uses them to pick the layout and keyboard, and
     * onClick uses them to decide whether to build JSON.
     */
    public static final int INFO_TYPE_TEXT = 0;
    public static final int INFO_TYPE_NUMBER = 1;
    public static final int INFO_TYPE_CHARACTER = 3;
    public static final int INFO_TYPE_FIXED_PHONE = 4;

    private TextView mTitleTxtView;
    private EditText mStringEditText;
    private LinearLayout mFixedPhoneLayout;
    private EditText mAreaCodeEditText;
    private EditText mPhoneNumberEditText;

    private int mType = INFO_TYPE_TEXT;
    private String mTitle;
    private String mContent;
    private String mContentHint;
    /**
     * Stays -1 when the extra is missing; only positive values install a length limit.
     */
    private int mContentMaxLength;

    /**
     * A maxTextLength of zero or less means no limit. For the fixed-phone type, content should be
     * a JSON object string with areaCode and telephone keys, matching what onClick returns.
     */
    public static void launchActivityForResult(Activity activity, int requestCode, int type, String title, String content, String contentHint, int maxTextLength)
    {
        Intent intent = new Intent(activity, InfoEditActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_CONTENT", content);
        intent.putExtra("EXTRA_CONTENT_HINT", contentHint);
        intent.putExtra("EXTRA_CONTENT_MAX_LENGTH", maxTextLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.txt_confirm == id)
        {
            // Starts from the single box; for fixed phone this value is replaced below even though
            // that box is hidden.
            String result = mStringEditText.getText().toString();

            if(INFO_TYPE_FIXED_PHONE == mType)
            {
                JsonObject resultJsonObject = new JsonObject();
                resultJsonObject.addProperty("areaCode", mAreaCodeEditText.getText().toString());
                resultJsonObject.addProperty("telephone", mPhoneNumberEditText.getText().toString());
                // Example: area code 010 and number 12345678 give
                // {"areaCode":"010","telephone":"12345678"}. Two empty boxes still give a
                // non-empty string, so the empty check below does not reject them.
                result = resultJsonObject.toString();
            }

            // The caller gets RESULT_OK only for a real change, so clearing the field can never
            // return an empty value. The comparison is on the raw text, so the same JSON with
            // different key order or spacing counts as changed.
            if(!TextUtils.isEmpty(result) && !TextUtils.equals(result, mContent))
            {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_CONTENT", result);
                setResult(RESULT_OK, intent);
            }
            else
            {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);

        mTitleTxtView = (TextView) findViewById(R.id.txt_title);
        mStringEditText = (EditText) findViewById(R.id.et_string);
        mFixedPhoneLayout = (LinearLayout) findViewById(R.id.llayout_fixed_phone);
        mAreaCodeEditText = (EditText) findViewById(R.id.et_area_code);
        mPhoneNumberEditText = (EditText) findViewById(R.id.et_phone_number);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        if(null != getIntent())
        {
            mType = getIntent().getIntExtra("EXTRA_TYPE", INFO_TYPE_TEXT);
            mTitle = getIntent().getStringExtra("EXTRA_TITLE");
            mContent = getIntent().getStringExtra("EXTRA_CONTENT");
            mContentHint = getIntent().getStringExtra("EXTRA_CONTENT_HINT");
            // Read before the view setup below, which depends on all five values.
            mContentMaxLength = getIntent().getIntExtra("EXTRA_CONTENT_MAX_LENGTH", -1);
        }

        // 设置标题
        if(!TextUtils.isEmpty(mTitle))
        {
            mTitleTxtView.setText(mTitle);
        }

        if(INFO_TYPE_TEXT == mType || INFO_TYPE_NUMBER == mType || INFO_TYPE_CHARACTER == mType)
        {
            mStringEditText.setVisibility(View.VISIBLE);
            mFixedPhoneLayout.setVisibility(View.GONE);

            if(INFO_TYPE_NUMBER == mType)
            {
                // Digits-only keyboard; the text type keeps whatever input type the layout
                // declares.
                mStringEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else if(INFO_TYPE_CHARACTER == mType)
            {
                mStringEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            }

            if(!TextUtils.isEmpty(mContent))
            {
                mStringEditText.setText(mContent);
            }

            // Falls back to the shared input_hint string when no hint was passed.
            mStringEditText.setHint(TextUtils.isEmpty(mContentHint) ? getString(R.string.input_hint) : mContentHint);
            if(mContentMaxLength > 0)
            {
                // Replaces any filters the view already had with a single length limit.
                mStringEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mContentMaxLength)});
            }
        }
        else if(INFO_TYPE_FIXED_PHONE == mType)
        {
            mStringEditText.setVisibility(View.GONE);
            mFixedPhoneLayout.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(mContent))
            {
                // Expects mContent to be a JSON object string such as onClick produces. Each key
                // is optional, and empty values leave the box blank.
                JsonObject infoJsonObject = new JsonParser().parse(mContent).getAsJsonObject();
                if(infoJsonObject.has("areaCode"))
                {
                    String areaCode = infoJsonObject.get("areaCode").getAsString();
                    if(!TextUtils.isEmpty(areaCode))
                        mAreaCodeEditText.setText(areaCode);
                }

                if(infoJsonObject.has("telephone"))
                {
                    String phoneNumber = infoJsonObject.get("telephone").getAsString();
                    if(!TextUtils.isEmpty(phoneNumber))
                        mPhoneNumberEditText.setText(phoneNumber);
                }
            }
        }
    }
}
