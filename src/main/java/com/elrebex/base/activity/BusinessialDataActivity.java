/*
 * Shows and edits a merchant's business profile: brand and merchant names, logo and QR code
 * images, and contact fields. A 12-slot int array passed at launch can hide any row. The screen
 * always draws from the UserCache business info object, both in onCreate and whenever the
 * ACTION_USER_BUSINESSIAL_INFO_CHANGED event arrives. Tapping a row opens an editor for a result
 * (InfoEditActivity for text, or PhotoPickerActivity and then a crop screen for images), and
 * onActivityResult turns that result into one Api.saveBusinessInfo call that carries only the
 * changed field. After confirmation, a reset button clears the whole profile on the server and in
 * the cache.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import rx.Observable;

/**
 * The activity is its own View.OnClickListener, so onClick dispatches all twelve rows plus the
 * back and reset views by view id.
 */
public class BusinessialDataActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * These tags are handed to the photo picker and read back from its result under EXTRA_DATAS,
     * telling onActivityResult which crop screen to open next. The match uses TextUtils.equals, so
     * a missing tag matches neither.
     */
    private final String LOGO = "LOGO";
    private final String QRCODE = "QRCODE";

    /**
     * These are slot positions in the launch array: a value above zero at a slot shows that row,
     * while zero or a negative value hides it with GONE. Example: {1,1,0,0,1,1,1,1,1,1,1,1} hides
     * only the logo and QR code rows.
     */
    public static final int LAYOUT_INDEX_BRANDNAME = 0;
    public static final int LAYOUT_INDEX_MERCHANTNAME = 1;
    public static final int LAYOUT_INDEX_LOGO = 2;
    public static final int LAYOUT_INDEX_QRCODE = 3;
    public static final int LAYOUT_INDEX_CONTACTNAME = 4;
    public static final int LAYOUT_INDEX_CONTACT_ADDRESS = 5;
    public static final int LAYOUT_INDEX_MOBILE_PHONE = 6;
    public static final int LAYOUT_INDEX_FIXED_PHONE = 7;
    public static final int LAYOUT_INDEX_EMAIL = 8;
    public static final int LAYOUT_INDEX_WECHAT = 9;
    public static final int LAYOUT_INDEX_QQ = 10;
    public static final int LAYOUT_INDEX_WEBSITE = 11;

    /**
     * Each row pairs a clickable LinearLayout, whose visibility comes from the launch array, with
     * the TextView or ImageView that updateBusinessialInfo fills.
     */
    private LinearLayout mBrandNameLayout;
    private TextView mBrandNameTxtView;
    private LinearLayout mMerchantNameLayout;
    private TextView mMerchantNameTxtView;
    private LinearLayout mLogoLayout;
    private ImageView mLogoImgView;
    private LinearLayout mQRCodeLayout;
    private ImageView mQRCodeImgView;
    private LinearLayout mContactPersonLayout;
    private TextView mContactNameTxtView;
    private LinearLayout mContactAddressLayout;
    private TextView mContactAddressTxtView;
    private LinearLayout mMobilePhoneLayout;
    private TextView mMobilePhoneTxtView;
    private LinearLayout mFixedPhoneLayout;
    private TextView mFixedPhoneTxtView;
    private LinearLayout mEmailLayout;
    private TextView mEmailTxtView;
    private LinearLayout mWechatLayout;
    private TextView mWechatTxtView;
    private LinearLayout mQQLayout;
    private TextView mQQTxtView;
    private LinearLayout mWebsiteLayout;
    private TextView mWebsiteTxtView;

    /**
     * Starts the screen with no visibility array, so every row keeps the visibility set in the
     * layout.
     */
    public static void launchActivity(Context context) {
        launchActivity(context, null);
    }

    /**
     * The array is attached only when it has exactly 12 entries, one per LAYOUT_INDEX slot. A null
     * or wrong-length array is dropped without notice, and the screen opens with the layout
     * defaults.
     */
    public static void launchActivity(Context context, int[] datas)
    {
        Intent intent = new Intent(context, BusinessialDataActivity.class);
        if(datas != null && 12 == datas.length)
        {
            intent.putExtra("EXTRA_DATAS", datas);
        }
        context.startActivity(intent);
    }

    /**
     * Works like launchActivity, but the caller gets a result; both the back arrow and the system
     * back key set RESULT_OK before leaving.
     */
    public static void launchActivityForResult(Activity activity, int requestCode, int[] datas) {
        Intent intent = new Intent(activity, BusinessialDataActivity.class);
        if(datas != null && 12 == datas.length)
        {
            intent.putExtra("EXTRA_DATAS", datas);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * These are base-class status bar hooks: handling is turned on and the bar color is white.
     */
    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessial_data);

        // Views are looked up before any listener or visibility call, because the steps below
        // dereference these fields.
        mBrandNameLayout = (LinearLayout)findViewById(R.id.llayout_brandname);
        mBrandNameTxtView = (TextView)findViewById(R.id.txt_brandname);
        mMerchantNameLayout = (LinearLayout)findViewById(R.id.llayout_merchantname);
        mMerchantNameTxtView = (TextView)findViewById(R.id.txt_merchantname);
        mLogoLayout = (LinearLayout)findViewById(R.id.llayout_logo);
        mLogoImgView = (ImageView)findViewById(R.id.imgv_logo);
        mQRCodeLayout = (LinearLayout)findViewById(R.id.llayout_qrcode);
        mQRCodeImgView = (ImageView)findViewById(R.id.imgv_qrcode);
        mContactPersonLayout = (LinearLayout)findViewById(R.id.llayout_contact_person);
        mContactNameTxtView = (TextView)findViewById(R.id.txt_contact_name);
        mContactAddressLayout = (LinearLayout)findViewById(R.id.llayout_contact_address);
        mContactAddressTxtView = (TextView)findViewById(R.id.txt_contact_address);
        mMobilePhoneLayout = (LinearLayout)findViewById(R.id.llayout_mobile_phone);
        mMobilePhoneTxtView = (TextView)findViewById(R.id.txt_mobile_phone);
        mFixedPhoneLayout = (LinearLayout)findViewById(R.id.llayout_fixed_phone);
        mFixedPhoneTxtView = (TextView)findViewById(R.id.txt_fixed_phone);
        mWebsiteLayout = (LinearLayout)findViewById(R.id.llayout_website);
        mWebsiteTxtView = (TextView)findViewById(R.id.txt_website);
        mEmailLayout = (LinearLayout)findViewById(R.id.llayout_email);
        mEmailTxtView = (TextView)findViewById(R.id.txt_email);
        mWechatLayout = (LinearLayout)findViewById(R.id.llayout_wechat);
        mWechatTxtView = (TextView)findViewById(R.id.txt_wechat);
        mQQLayout = (LinearLayout)findViewById(R.id.llayout_qq);
        mQQTxtView = (TextView)findViewById(R.id.txt_qq);

        // Every row routes to this activity's onClick. Rows hidden with GONE receive no touches,
        // so the launch array also limits which fields can be edited.
        mBrandNameLayout.setOnClickListener(this);
        mMerchantNameLayout.setOnClickListener(this);
        mLogoLayout.setOnClickListener(this);
        mQRCodeLayout.setOnClickListener(this);
        mContactPersonLayout.setOnClickListener(this);
        mContactAddressLayout.setOnClickListener(this);
        mMobilePhoneLayout.setOnClickListener(this);
        mFixedPhoneLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
        mQQLayout.setOnClickListener(this);
        mWebsiteLayout.setOnClickListener(this);

        // The back arrow and the reset text share the same listener, and their ids are checked
        // first in onClick.
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_reset).setOnClickListener(this);

        if(getIntent() != null)
        {
            // The length is checked again here because the intent need not come from the launch
            // helpers. All twelve index reads below rely on exactly 12 entries.
            int[] datas = getIntent().getIntArrayExtra("EXTRA_DATAS");
            if(datas != null && 12 == datas.length)
            {
                mBrandNameLayout.setVisibility(datas[LAYOUT_INDEX_BRANDNAME] > 0 ? View.VISIBLE : View.GONE);
                mMerchantNameLayout.setVisibility(datas[LAYOUT_INDEX_MERCHANTNAME] > 0 ? View.VISIBLE : View.GONE);
                mLogoLayout.setVisibility(datas[LAYOUT_INDEX_LOGO] > 0 ? View.VISIBLE : View.GONE);
                mQRCodeLayout.setVisibility(datas[LAYOUT_INDEX_QRCODE] > 0 ? View.VISIBLE : View.GONE);
                mContactPersonLayout.setVisibility(datas[LAYOUT_INDEX_CONTACTNAME] > 0 ? View.VISIBLE : View.GONE);
                mContactAddressLayout.setVisibility(datas[LAYOUT_INDEX_CONTACT_ADDRESS] > 0 ? View.VISIBLE : View.GONE);
                mMobilePhoneLayout.setVisibility(datas[LAYOUT_INDEX_MOBILE_PHONE] > 0 ? View.VISIBLE : View.GONE);
                mFixedPhoneLayout.setVisibility(datas[LAYOUT_INDEX_FIXED_PHONE] > 0 ? View.VISIBLE : View.GONE);
                mEmailLayout.setVisibility(datas[LAYOUT_INDEX_EMAIL] > 0 ? View.VISIBLE : View.GONE);
                mWechatLayout.setVisibility(datas[LAYOUT_INDEX_WECHAT] > 0 ? View.VISIBLE : View.GONE);
                mQQLayout.setVisibility(datas[LAYOUT_INDEX_QQ] > 0 ? View.VISIBLE : View.GONE);
                mWebsiteLayout.setVisibility(datas[LAYOUT_INDEX_WEBSITE] > 0 ? View.VISIBLE : View.GONE);
            }
        }

        // Draws whatever is cached right away, then asks UserCache to refresh. The views change
        // again only when ACTION_USER_BUSINESSIAL_INFO_CHANGED reaches onActivityEventReceive.
        updateBusinessialInfo();
        UserCache.getInstance().updateBusinessialInfo();
    }

    /**
     * Copies the cached UserBusinessInfo into the views field by field. A non-empty value is shown
     * in the filled-value color, and an empty or null one clears the text. With no cached object
     * at all, every text is cleared and both images are hidden.
     */
    private void updateBusinessialInfo()
    {
        UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
        if(businessInfo != null)
        {
            if(!TextUtils.isEmpty(businessInfo.brand))
            {
                mBrandNameTxtView.setText(businessInfo.brand);
                mBrandNameTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mBrandNameTxtView.setText("");
            }
            if(!TextUtils.isEmpty(businessInfo.company))
            {
                mMerchantNameTxtView.setText(businessInfo.company);
                mMerchantNameTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mMerchantNameTxtView.setText("");
            }
            // Glide loads the image string asynchronously into the ImageView. An empty value hides
            // the view so that no earlier image stays on screen.
            if(!TextUtils.isEmpty(businessInfo.logo))
            {
                mLogoImgView.setVisibility(View.VISIBLE);
                // The logo gets corners rounded by 12 dp converted to pixels, while the QR code
                // below is drawn without any transform.
                RequestOptions options=new RequestOptions().transform(new RoundedCorners(ScreenUtil.dp2px(12f)));
                Glide.with(this).load(businessInfo.logo).apply(options).into(mLogoImgView);
            }
            else
            {
                mLogoImgView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(businessInfo.qrcode))
            {
                mQRCodeImgView.setVisibility(View.VISIBLE);
                Glide.with(this).load(businessInfo.qrcode).into(mQRCodeImgView);
            }
            else
            {
                mQRCodeImgView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(businessInfo.personName))
            {
                mContactNameTxtView.setText(businessInfo.personName);
                mContactNameTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mContactNameTxtView.setText("");
            }
            if(!TextUtils.isEmpty(businessInfo.address))
            {
                mContactAddressTxtView.setText(businessInfo.address);
                mContactAddressTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mContactAddressTxtView.setText("");
            }
            if(!TextUtils.isEmpty(businessInfo.mobile))
            {
                mMobilePhoneTxtView.setText(businessInfo.mobile);
                mMobilePhoneTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mMobilePhoneTxtView.setText("");
            }
            // The fixed phone row joins two fields: area code, a dash, then the number. Examples:
            // "010" and "12345678" give "010-12345678"; only "010" gives "010-"; only "12345678"
            // gives "12345678"; both empty clears the text.
            if(!TextUtils.isEmpty(businessInfo.areaCode) || !TextUtils.isEmpty(businessInfo.telephone))
            {
                String format = "";
                if(!TextUtils.isEmpty(businessInfo.areaCode))
                {
                    format = format + (businessInfo.areaCode) + "-";
                }
                if(!TextUtils.isEmpty(businessInfo.telephone))
                {
                    format = format + (businessInfo.telephone);
                }
                mFixedPhoneTxtView.setText(format);
                mFixedPhoneTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mFixedPhoneTxtView.setText("");
            }
            if(!TextUtils.isEmpty(businessInfo.email))
            {
                mEmailTxtView.setText(businessInfo.email);
                mEmailTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mEmailTxtView.setText("");
            }
            if(!TextUtils.isEmpty(businessInfo.wechat))
            {
                mWechatTxtView.setText(businessInfo.wechat);
                mWechatTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mWechatTxtView.setText("");
            }
            if(!TextUtils.isEmpty(businessInfo.qq))
            {
                mQQTxtView.setText(businessInfo.qq);
                mQQTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mQQTxtView.setText("");
            }
            if(!TextUtils.isEmpty(businessInfo.website))
            {
                mWebsiteTxtView.setText(businessInfo.website);
                mWebsiteTxtView.setTextColor(Color.parseColor("#686868"));
            }
            else
            {
                mWebsiteTxtView.setText("");
            }
        }
        else
        {
            // With no cached profile, such as right after a successful reset, every text is
            // blanked and both images are hidden.
            mBrandNameTxtView.setText("");
            mMerchantNameTxtView.setText("");
            mLogoImgView.setVisibility(View.GONE);
            mQRCodeImgView.setVisibility(View.GONE);
            mContactNameTxtView.setText("");
            mContactAddressTxtView.setText("");
            mMobilePhoneTxtView.setText("");
            mFixedPhoneTxtView.setText("");
            mEmailTxtView.setText("");
            mWechatTxtView.setText("");
            mQQTxtView.setText("");
            mWebsiteTxtView.setText("");
        }
    }

    @Override
    public void onActivityEventReceive(int eventCode, Intent intent) {
        // The base implementation runs first. This screen reacts only to the business-info-changed
        // code, and it redraws from the cache rather than from the intent.
        super.onActivityEventReceive(eventCode, intent);
        // business info has been refreshed
        if(ReceiverAction.ACTION_USER_BUSINESSIAL_INFO_CHANGED == eventCode)
        {
            updateBusinessialInfo();
        }
    }

    /**
     * A non-OK result, such as a cancelled editor, returns without touching anything. The request
     * code then picks one of three paths: a picked photo is reworked and sent on to a crop screen,
     * a cropped image file is uploaded, or edited text is saved. The last two paths set
     * observable, which is subscribed at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK != resultCode)
        {
            return;
        }

        // observable stays null when a path ends without a save request (a photo was picked, or
        // the request code is unknown), and in that case nothing is sent.
        Observable<BaseResponse> observable = null;
        // This is set only on the image-upload path. It is used afterwards to delete the cropped
        // file once the request ends.
        String uploadPhotoPath = "";
        // 本地图片选择页
        if(Const.REQUEST_CODE_GET_SINGLE_PHOTO == requestCode)
        {
            // Only the first picked path is used. An empty or null list leaves imagePath empty,
            // which ends in the not-exist toast below.
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String photoType = data.getStringExtra("EXTRA_DATAS");
            String imagePath = "";
            if(pathList != null && !pathList.isEmpty()){
                imagePath = pathList.get(0);
            }

            if(TextUtils.isEmpty(imagePath) || !FileUtil.isFileExist(imagePath))
            {
                ToastUtil.showShort(R.string.image_not_exist);
                return;
            }

            // A file that can't be decoded returns here without any toast.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if(bitmap == null)
            {
                return;
            }

            // One matrix collects both rotation and down-scaling, so they are applied together in
            // the single createBitmap call below.
            Matrix matrix = new Matrix();
            // The returned value goes to postRotate, which takes degrees; zero skips the rotation.
            int rotate = ImageUtil.getImageExifOrientation(imagePath);
            if(0 != rotate)
            {
                matrix.postRotate(rotate);
            }
            // 压缩图片
            if(bitmap.getWidth() > 1024 || bitmap.getHeight() > 1024)
            {
                // Worked example: a 2048 x 1536 photo gives ratios 0.5 and about 0.667. The
                // smaller one, 0.5, keeps the aspect ratio and yields 1024 x 768, so neither side
                // exceeds 1024. A 1000 x 800 photo skips scaling entirely.
                float scaleWidthRatio = 1024f / bitmap.getWidth();
                float scaleHeightRatio = 1024f / bitmap.getHeight();
                // 缩放比例取最小
                float scale = Math.min(scaleWidthRatio, scaleHeightRatio);
                matrix.postScale(scale, scale);
            }
            // Passing true asks createBitmap to filter the source while transforming it. The
            // result replaces the decoded bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // 长边
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());

            // 转为正方形
            bitmap = ImageUtil.outsideBitmap(bitmap, max,max);

            // In the earlier example, max is 1024, so outsideBitmap is asked for 1024 x 1024. The
            // logo crop screen is given the picked file path, while the QR code crop screen is
            // given the square bitmap and a 512 x 512 target. A tag that matches neither ends the
            // method with nothing sent.
            if(TextUtils.equals(photoType, LOGO))
            {
                PhotoCropActivity.launchActivityForResult(this, Const.REQUEST_CODE_LOGO_EDIT, imagePath);
            }
            else if(TextUtils.equals(photoType, QRCODE))
            {
                // 裁剪大小 512 * 512
                PhotoCropActivity2.launchActivityForResult(this, Const.REQUEST_CODE_QRCODE_EDIT, bitmap, 512, 512);
            }
        }
        else if(Const.REQUEST_CODE_LOGO_EDIT == requestCode
            || Const.REQUEST_CODE_QRCODE_EDIT == requestCode)
        {
            // The cropped image path is read from EXTRA_IMAGE_URL. A missing, empty or nonexistent
            // path returns before any upload.
            String photoPath = data.getStringExtra("EXTRA_IMAGE_URL");
            if(TextUtils.isEmpty(photoPath) || !FileUtil.isFileExist(photoPath))
            {
                return;
            }

            observable = null;
            // The same path fills the logo slot (third argument) or the QR code slot (fourth
            // argument) of saveBusinessInfo, depending on which crop request came back.
            if(Const.REQUEST_CODE_LOGO_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null, photoPath, null,null, null, null,null, null,null, null,null, null);
            }
            else
            {
                observable = Api.getInstance().saveBusinessInfo(null, null, null, photoPath,null, null, null,null, null,null, null,null, null);
            }
            uploadPhotoPath = photoPath;
        }
        else
        {
            // Text editors return the new value under EXTRA_CONTENT. Only null returns early; an
            // empty string passes this check and is sent.
            String content = data.getStringExtra("EXTRA_CONTENT");
            if(content == null) {
                return;
            }
            // Each branch fills exactly one of the 13 argument slots and passes null for the rest.
            // Going by these calls, the slots run: brand, merchant name, logo, QR code, contact
            // person, address, mobile, area code, telephone, website, email, WeChat, QQ. An
            // unmatched request code leaves observable null.
            if(Const.REQUEST_CODE_BRAND_NAME_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(content, null,null, null,null, null, null,null, null,null, null,null, null);
            }
            else if(Const.REQUEST_CODE_MERCHANT_NAME_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, content,null, null,null, null, null,null, null,null, null,null, null);
            }
            else if(Const.REQUEST_CODE_CONTACT_PERSON_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,content, null, null,null, null,null, null,null, null);
            }
            else if(Const.REQUEST_CODE_CONTACT_ADDRESS_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,null, content, null,null, null,null, null,null, null);
            }
            else if(Const.REQUEST_CODE_MOBILE_PHONE_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,null, null, content,null, null,null, null,null, null);
            }
            else if(Const.REQUEST_CODE_FIXED_PHONE_EDIT == requestCode)
            {
                // Reads back the JSON shape built in onFixedPhoneClick, and an absent key leaves
                // its value null. Example: {"areaCode":"010","telephone":""} sends "010" in the
                // area code slot and an empty string in the telephone slot.
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(content).getAsJsonObject();
                String areaCode = null;
                if(jsonObject.has("areaCode"))
                {
                    areaCode = jsonObject.get("areaCode").getAsString();
                }
                String telephone = null;
                if(jsonObject.has("telephone"))
                {
                    telephone = jsonObject.get("telephone").getAsString();
                }
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,null, null, null,areaCode, telephone,null, null,null, null);
            }
            else if(Const.REQUEST_CODE_WEBSITE_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,null, null, null,null, null,content, null,null, null);
            }
            else if(Const.REQUEST_CODE_EMAIL_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,null, null, null,null, null,null, content,null, null);
            }
            else if(Const.REQUEST_CODE_WECHAT_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,null, null, null,null, null,null, null,content, null);
            }
            else if(Const.REQUEST_CODE_QQ_EDIT == requestCode)
            {
                observable = Api.getInstance().saveBusinessInfo(null, null,null, null,null, null, null,null, null,null, null,null, content);
            }
        }

        if(observable != null)
        {
            // A single loading dialog covers the request. It is dismissed in onError or
            // onCompleted, whichever ends the stream.
            ProgressUtils.showLoadingDialog(this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);
            // This copy is effectively final so the anonymous listener can capture it;
            // uploadPhotoPath itself is reassigned above and can't be captured.
            String finalUploadPhotoPath = uploadPhotoPath;
            observable.subscribe(new ApiListener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse baseResponse) {
                    // Success only asks the cache to refresh. The views are not redrawn here; they
                    // change when the business-info-changed event is received.
                    if(baseResponse != null && baseResponse.isSucceed())
                    {
                        UserCache.getInstance().updateBusinessialInfo();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ProgressUtils.dismissLoadingDialog();
                    // The temporary cropped file is deleted whether the upload failed or finished.
                    // Text saves leave the path empty, so nothing is deleted for them.
                    if(!TextUtils.isEmpty(finalUploadPhotoPath))
                    {
                        FileUtil.deleteDirOrFile(finalUploadPhotoPath);
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressUtils.dismissLoadingDialog();
                    if(!TextUtils.isEmpty(finalUploadPhotoPath))
                    {
                        FileUtil.deleteDirOrFile(finalUploadPhotoPath);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing, as the back arrow does in onClick, so a caller using
        // launchActivityForResult receives OK on either exit.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Opens the text editor seeded with the cached brand, or an empty string when nothing is
     * cached. The limit 8 appears both in the hint text and as the last argument, so both must be
     * changed together.
     */
    public void onBrandNameClick() {
        String title = getString(R.string.brand_name);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_BRAND_NAME_EDIT, InfoEditActivity.INFO_TYPE_TEXT, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().brand : "",
                String.format(getString(R.string.input_hint_format), title, 8, getString(R.string.chinese_character)), 8);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view id, one handler per row. The back arrow sets RESULT_OK and finishes,
        // which gives the same result as the back key.
        int id = view.getId();
        if(R.id.imgv_back == id)
        {
            setResult(RESULT_OK);
            finish();
        }
        else if(R.id.txt_reset == id)
        {
            onResetClick();
        }
        else if(R.id.llayout_brandname == id)
        {
            onBrandNameClick();
        }
        else if(R.id.llayout_merchantname == id)
        {
            onMerchantNameClick();
        }
        else if(R.id.llayout_logo == id)
        {
            onLogoClick();
        }
        else if(R.id.llayout_qrcode == id)
        {
            onQRCodeClick();
        }
        else if(R.id.llayout_contact_person == id)
        {
            onContactPersonClick();
        }
        else if(R.id.llayout_contact_address == id)
        {
            onContactAddressClick();
        }
        else if(R.id.llayout_mobile_phone == id)
        {
            onMobilePhoneClick();
        }
        else if(R.id.llayout_fixed_phone == id)
        {
            onFixedPhoneClick();
        }
        else if(R.id.llayout_email == id)
        {
            onEmailClick();
        }
        else if(R.id.llayout_wechat == id)
        {
            onWechatClick();
        }
        else if(R.id.llayout_qq == id)
        {
            onQQClick();
        }
        else if(R.id.llayout_website == id)
        {
            onWebsiteClick();
        }
    }

    /**
     * Address editor with a 30 limit, counted in chinese_character units in the hint and seeded
     * from the cached address.
     */
    public void onContactAddressClick() {
        String title = getString(R.string.contact_address);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_CONTACT_ADDRESS_EDIT, InfoEditActivity.INFO_TYPE_TEXT, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().address : "",
                String.format(getString(R.string.input_hint_format), title, 30, getString(R.string.chinese_character)), 30);
    }

    /**
     * Contact person editor with a limit of 6, the tightest positive limit on this screen.
     */
    public void onContactPersonClick() {
        String title = getString(R.string.contact_person);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_CONTACT_PERSON_EDIT, InfoEditActivity.INFO_TYPE_TEXT, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().personName : "",
                String.format(getString(R.string.input_hint_format), title, 6, getString(R.string.chinese_character)), 6);
    }

    /**
     * Asks for confirmation first, and only the right (confirm) button sends clearBusinessInfo. On
     * success the cache is set to null, so updateBusinessialInfo takes its empty branch and blanks
     * every row. On a failed response a toast is shown and the cache is left unchanged.
     */
    public void onResetClick()
    {
        BaseTipDialog dialog = new BaseTipDialog(BusinessialDataActivity.this);
        dialog.setText(R.string.reset_businessial_data, R.string.cancel, R.string.confirm);
        dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {}

            @Override
            public void onRightButtonClick()
            {
                // Shows an empty message on a white background, unlike the save dialog, which
                // shows the saving text on black.
                ProgressUtils.showLoadingDialog(BusinessialDataActivity.this, "", LoadingDialog.BG_MODE_WHITE);
                Api.getInstance().clearBusinessInfo().subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        if(baseResponse != null && baseResponse.isSucceed())
                        {
                            UserCache.getInstance().setBusinessInfo(null);
                            updateBusinessialInfo();
                        }
                        else
                        {
                            ToastUtil.showShort(R.string.reset_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        ProgressUtils.dismissLoadingDialog();
                    }
                });
            }
        });
        dialog.show();
    }

    public void onLogoClick() {
        // Both image rows open the same single-photo request code, so only the LOGO or QRCODE tag
        // tells them apart when the result comes back.
        PhotoPickerActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_GET_SINGLE_PHOTO, false, 0, LOGO);
    }

    public void onQRCodeClick() {
        PhotoPickerActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_GET_SINGLE_PHOTO, false, 0, QRCODE);
    }

    public void onMerchantNameClick() {
        // Merchant name editor with a limit of 15, seeded with the cached company value.
        String title = getString(R.string.merchant_name);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_MERCHANT_NAME_EDIT, InfoEditActivity.INFO_TYPE_TEXT, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().company : "",
                String.format(getString(R.string.input_hint_format), title, 15, getString(R.string.chinese_character)), 15);
    }

    public void onMobilePhoneClick() {
        // Uses the number input type with an 11 limit, counted in number units in the hint.
        String title = getString(R.string.mobile_phone);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_MOBILE_PHONE_EDIT, InfoEditActivity.INFO_TYPE_NUMBER, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().mobile : "",
                String.format(getString(R.string.input_hint_format), title, 11, getString(R.string.number)), 11);
    }

    /**
     * Packs the two cached parts into one JSON string for the fixed phone editor, with empty
     * strings in place of null or empty parts, for example
     * {"areaCode":"010","telephone":"12345678"}. With nothing cached, the content is an empty
     * string. The hint is always empty and the limit is -1.
     */
    public void onFixedPhoneClick() {
        String title = getString(R.string.fixed_phone);
        String content = "";
        if(UserCache.getInstance().getBusinessInfo() != null)
        {
            String areaCode = UserCache.getInstance().getBusinessInfo().areaCode;
            String telephone = UserCache.getInstance().getBusinessInfo().telephone;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("areaCode", TextUtils.isEmpty(areaCode) ? "" : areaCode);
            jsonObject.addProperty("telephone", TextUtils.isEmpty(telephone) ? "" : telephone);
            content = jsonObject.toString();
        }
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_FIXED_PHONE_EDIT, InfoEditActivity.INFO_TYPE_FIXED_PHONE, title, content, "", -1);
    }

    public void onEmailClick() {
        // The title "E-mail" is a literal rather than a string resource. The editor uses the
        // character input type with a 30 limit, counted in character units.
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_EMAIL_EDIT, InfoEditActivity.INFO_TYPE_CHARACTER, "E-mail",
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().email : "",
                String.format(getString(R.string.input_hint_format), "E-mail", 30, getString(R.string.character)), 30);
    }

    public void onWechatClick() {
        // WeChat and QQ share the character input type and a limit of 20.
        String title = getString(R.string.wechat);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_WECHAT_EDIT, InfoEditActivity.INFO_TYPE_CHARACTER, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().wechat : "",
                String.format(getString(R.string.input_hint_format), title, 20, getString(R.string.character)), 20);
    }

    public void onQQClick() {
        String title = getString(R.string.qq);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_QQ_EDIT, InfoEditActivity.INFO_TYPE_CHARACTER, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().qq : "",
                String.format(getString(R.string.input_hint_format), title, 20, getString(R.string.character)), 20);
    }

    public void onWebsiteClick() {
        // Website editor with the character input type and a limit of 30, seeded from the cached
        // website.
        String title = getString(R.string.website);
        InfoEditActivity.launchActivityForResult(BusinessialDataActivity.this, Const.REQUEST_CODE_WEBSITE_EDIT, InfoEditActivity.INFO_TYPE_CHARACTER, title,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().website : "",
                String.format(getString(R.string.input_hint_format), title, 30, getString(R.string.character)), 30);
    }
}
