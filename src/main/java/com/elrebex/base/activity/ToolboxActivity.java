/*
 * Shows a grid of tool cards. Each tap runs the chosen function through FunctionManager, saves
 * that tool's type string and broadcasts that the recently used tools changed. On creation it
 * wires every card to one shared click handler and uses AppConfigManager flags to show or hide the
 * AI section and the AI writing card. It also receives the single-photo pick result and passes the
 * first picked path, with its extra data string, to FunctionManager for handling.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;

/**
 * One instance serves as the click listener for every card. The whole tool dispatch therefore runs
 * through onClick, and double taps are filtered by a single shared timestamp.
 */
public class ToolboxActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Time in milliseconds of the most recent tap on any card, including taps that were rejected.
     * It starts at 0, so the first tap always passes the check.
     */
    private long mLastClickTime;
    private TextView mAITitleTxtView;
    private LinearLayout mAIContentLayout;
    private CardView mAIWritingCardView;
    private CardView mPlaceHolderCardView;



    /**
     * Returns false when less than 1000 ms have passed since the previous call. Every call moves
     * the timestamp forward, even a rejected one. Taps at 0, 600 and 1300 ms reject the last two:
     * 600 is 600 ms after 0, and 1300 is only 700 ms after 600.
     */
    private boolean checkClickValid()
    {
        long currentTime = System.currentTimeMillis();
        // The difference is kept as a float and compared against 1000f. Milliseconds since the
        // epoch lose precision as a float, but the check is only a coarse threshold.
        float timeDiff = currentTime - mLastClickTime;
        mLastClickTime = currentTime;
        if(timeDiff < 1000f)
        {
            return false;
        }
        return true;
    }

    /**
     * Starts this screen from any Context with an explicit intent and no extras.
     */
    public static void launchActivity(Context context)
    {
        final Intent intent = new Intent(context,ToolboxActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reacts only to the single-photo request code. A cancelled or any other result code falls
     * through and does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Const.REQUEST_CODE_GET_SINGLE_PHOTO == requestCode)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                {
                    // Only the first entry of the returned path list is used. The EXTRA_DATAS
                    // string is passed on to FunctionManager unchanged, alongside the path.
                    ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                    String datas = data.getStringExtra("EXTRA_DATAS");
                    String photoPath = "";
                    if(pathList != null && !pathList.isEmpty())
                    {
                        photoPath = pathList.get(0);
                    }
                    // A missing list, an empty list, an empty path or a path whose file no longer
                    // exists all end in the same "image not exist" toast.
                    if(!TextUtils.isEmpty(photoPath) && FileUtil.isFileExist(photoPath))
                    {
                        FunctionManager.getInstance().handlePhoto(this, datas, photoPath);
                    }
                    else
                    {
                        ToastUtil.showShort(R.string.image_not_exist);
                    }
                    break;
                }
                case Activity.RESULT_CANCELED:
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The debounce applies before the id is checked, so a rejected tap on any card does
        // nothing at all.
        if(checkClickValid())
        {
            if(R.id.cardv_material_collect == id)
            {
                // 启动素材提取
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_EXTRACT_MATERIAL);
                // Each branch pairs a FunctionManager function constant with the type string saved
                // to preferences. Adding a new card needs a new branch here, plus a click listener
                // registered in onCreate.
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_EXTRACT_MATERIAL");
            }
            else if(R.id.cardv_daily_signin == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_DAILY_SIGNIN);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_DAILY_SIGNIN");
            }
            else if(R.id.cardv_ai_painting == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_AI_PAINTING);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_AI_PAINTING");
            }
            else if(R.id.cardv_ai_writing == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_AI_WRITING);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_AI_WRITING");
            }
            else if(R.id.cardv_ps_photo == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_PSPHOTO);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_PSPHOTO");
            }
            else if(R.id.cardv_ai_matting == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_MATTING);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_AIMATTING");
            }
            else if(R.id.cardv_watermark == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_WATERMARK);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_WATERMARK");
            }
            else if(R.id.cardv_eliminate == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_ELIMINATE);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_ELIMINATE");
            }
            else if(R.id.cardv_hd == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_HD);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_HD");
            }
            else if(R.id.cardv_text == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_TEXT);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_TEXT");
            }
            else if(R.id.cardv_idphoto == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_IDPHOTO);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_IDPHOTO");
            }
            else if(R.id.cardv_mark == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_MARK);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_MARK");
            }
            else if(R.id.cardv_picture_puzzle == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_PICTURE_PUZZLE);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_PICTURE_PUZZLE");
            }
            else if(R.id.cardv_frame == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_FRAME);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_FRAME");
            }
            else if(R.id.cardv_crop == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_CROP);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_CROP");
            }
            else if(R.id.cardv_modify_dimension == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_MODIFY_DIMENSION);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_MODIFY_DIMENSION");
            }
            else if(R.id.cardv_format_convert == id)
            {
                FunctionManager.getInstance().executeFunction(this, FunctionManager.FUNCTION_TYPE_FORMAT_CONVERT);
                FunctionManager.getInstance().saveToolTypeToPref("TOOL_TYPE_FORMAT_CONVERT");
            }
            // Sent after every tap that passes the debounce, even when the view id matches none of
            // the branches above. Listeners then refresh their recently used tool list from
            // whatever was last saved.
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_UPDATE_RECENT_USED_TOOL);
        }
    }

    @Override
    protected int getStateBarColor()
    {
        // Tells the base activity to paint the status bar white; it only takes effect because
        // isHandleStateBar returns true.
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    /**
     * Binds the layout, registers this activity as the listener on each tool card and then applies
     * the two AI config flags. The listeners are set before the visibility changes, so a card
     * hidden here still has its listener attached.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbox);
        mAITitleTxtView = findViewById(R.id.txt_ai_title);
        mAIContentLayout = findViewById(R.id.llayout_ai_content);
        // The writing card and the placeholder are kept as fields because they swap visibility
        // below. The writing card's listener is attached through this field rather than by a fresh
        // lookup.
        mAIWritingCardView = findViewById(R.id.cardv_ai_writing);
        mPlaceHolderCardView = findViewById(R.id.cardv_placeholder);
        findViewById(R.id.cardv_material_collect).setOnClickListener(this);
        findViewById(R.id.cardv_daily_signin).setOnClickListener(this);
        findViewById(R.id.cardv_ai_painting).setOnClickListener(this);
        mAIWritingCardView.setOnClickListener(this);
        findViewById(R.id.cardv_ps_photo).setOnClickListener(this);
        findViewById(R.id.cardv_ai_matting).setOnClickListener(this);
        findViewById(R.id.cardv_watermark).setOnClickListener(this);
        findViewById(R.id.cardv_eliminate).setOnClickListener(this);
        findViewById(R.id.cardv_hd).setOnClickListener(this);
        findViewById(R.id.cardv_text).setOnClickListener(this);
        findViewById(R.id.cardv_idphoto).setOnClickListener(this);
        findViewById(R.id.cardv_mark).setOnClickListener(this);
        findViewById(R.id.cardv_picture_puzzle).setOnClickListener(this);
        findViewById(R.id.cardv_frame).setOnClickListener(this);
        findViewById(R.id.cardv_crop).setOnClickListener(this);
        findViewById(R.id.cardv_modify_dimension).setOnClickListener(this);
        findViewById(R.id.cardv_format_convert).setOnClickListener(this);

        boolean enableAI = AppConfigManager.getInstance().enableAI();
        // When AI is disabled, the AI title and content area collapse entirely, whatever the
        // writing flag below says.
        mAITitleTxtView.setVisibility(enableAI ? View.VISIBLE : View.GONE);
        mAIContentLayout.setVisibility(enableAI ? View.VISIBLE : View.GONE);

        // 判断是否可以使用AI写作
        boolean enableAIWriting = AppConfigManager.getInstance().enableAIWriting();
        if(enableAIWriting)
        {
            mAIWritingCardView.setVisibility(View.VISIBLE);
            mPlaceHolderCardView.setVisibility(View.GONE);
        }
        else
        {
            mAIWritingCardView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout. The slot
            // left by the hidden writing card stays occupied, so the neighbouring cards keep their
            // positions.
            mPlaceHolderCardView.setVisibility(View.INVISIBLE);
        }
    }
}
