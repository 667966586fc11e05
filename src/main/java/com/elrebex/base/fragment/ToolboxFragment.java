/*
 * Shows a panel of tool entries and routes each click, by view id, to a handler for that tool. If
 * the shared one-second throttle allows, the handler asks FunctionManager to run the matching
 * function and then reports the click with a tool-type label. All handlers share one timestamp, so
 * a tap on any entry within a second of the previous tap is ignored.
 */
package com.elrebex.base.fragment;

import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.util.ReportUtil;

public class ToolboxFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Wall-clock time of the last tap in milliseconds; it starts at 0, so the first tap always
     * passes.
     */
    private long mLastClickTime;

    @Override
    public int layoutResID() {
        return R.layout.fragment_toolbox;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Each of these 13 views uses this fragment as its listener, and each id needs a matching
        // branch in onClick.
        mContentView.findViewById(R.id.imgv_image_edit).setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_image_matting).setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_image_splice).setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_image_removewmk).setOnClickListener(this);
        mContentView.findViewById(R.id.cardv_material_collect).setOnClickListener(this);
        mContentView.findViewById(R.id.cardv_daily_signin).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_effect_text).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_mark).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_addwmk).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_frame).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_crop).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_modify_dimension).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_format_convert).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no matching branch are ignored.
        int resId = v.getId();
        if (R.id.imgv_image_edit == resId) {
            onImageEditClick();
        } else if (R.id.imgv_image_matting == resId) {
            onImageMattingClick();
        } else if (R.id.imgv_image_splice == resId) {
            onImageSpliceClick();
        } else if (R.id.imgv_image_removewmk == resId) {
            onImageRemoveWmkClick();
        } else if (R.id.cardv_material_collect == resId) {
            onMaterialCollectClick();
        } else if (R.id.cardv_daily_signin == resId) {
            onDailySigninClick();
        } else if (R.id.txt_effect_text == resId) {
            onTextClick();
        } else if (R.id.txt_mark == resId) {
            onMarkClick();
        } else if (R.id.txt_addwmk == resId) {
            onAddWmkClick();
        } else if (R.id.txt_frame == resId) {
            onFrameClick();
        } else if (R.id.txt_crop == resId) {
            onCropClick();
        } else if (R.id.txt_modify_dimension == resId) {
            onModifyDimensionClick();
        } else if (R.id.txt_format_convert == resId) {
            onFormatConvertClick();
        }
    }

    /**
     * The timestamp is updated even when a tap is rejected, so rapid tapping keeps extending the
     * block. For example, taps at 0, 800 and 1600 ms: the second is rejected (800 < 1000) and so
     * is the third (1600 - 800 = 800). A backward clock change also gives a difference below 1000
     * and is rejected.
     */
    private boolean checkClickValid() {
        long time = System.currentTimeMillis();
        float difTime = time - mLastClickTime;
        mLastClickTime = time;
        if (difTime < 1000) {
            return false;
        }

        return true;
    }

    /**
     * These handlers are public and each checks the throttle itself, so calls from outside onClick
     * share the same one-second window.
     */
    public void onImageEditClick() {
        if (checkClickValid()) {
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_PSPHOTO);
            // The report runs only after executeFunction returns, and only for taps that passed
            // the throttle.
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_PSPHOTO");
        }
    }

    public void onImageMattingClick() {
        if (checkClickValid()) {
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_MATTING);
            // The report label differs from the function constant's name here, and both are passed
            // as they stand.
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_AIMATTING");
        }
    }

    public void onImageSpliceClick() {
        if (checkClickValid()) {
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_PICTURE_PUZZLE);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_PICTURE_PUZZLE");
        }
    }

    public void onImageRemoveWmkClick() {
        if (checkClickValid()) {
            // The remove-watermark entry runs the eliminate function.
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_ELIMINATE);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_ELIMINATE");
        }
    }

    public void onMaterialCollectClick() {
        if (checkClickValid()) {
            // The material-collect card runs the extract-material function.
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_EXTRACT_MATERIAL);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_EXTRACT_MATERIAL");
        }
    }

    public void onDailySigninClick() {
        if (checkClickValid()) {
            // The daily sign-in card goes through the same throttle and reporting as the image
            // tools.
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_DAILY_SIGNIN);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_DAILY_SIGNIN");
        }
    }

    public void onTextClick() {
        if (checkClickValid()) {
            // The effect-text entry runs the text function.
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_TEXT);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_TEXT");
        }
    }

    public void onMarkClick() {
        if (checkClickValid()) {
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_MARK);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_MARK");
        }
    }

    public void onAddWmkClick() {
        if (checkClickValid()) {
            // The add-watermark entry runs the watermark function, separate from the eliminate
            // function used for removal.
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_WATERMARK);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_WATERMARK");
        }
    }

    public void onFrameClick() {
        if (checkClickValid()) {
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_FRAME);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_FRAME");
        }
    }

    public void onCropClick() {
        if (checkClickValid()) {
            // The crop, modify-dimension and format-convert entries each map to their own function
            // type and report label.
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_CROP);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_CROP");
        }
    }

    public void onModifyDimensionClick() {
        if (checkClickValid()) {
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_MODIFY_DIMENSION);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_MODIFY_DIMENSION");
        }
    }

    public void onFormatConvertClick() {
        if (checkClickValid()) {
            // The last mapping; a new entry needs a view listener in initView, a branch in onClick
            // and a handler like these.
            FunctionManager.getInstance().executeFunction(getLifecycleActivity(), FunctionManager.FUNCTION_TYPE_FORMAT_CONVERT);
            ReportUtil.reportClickToolboxContent("TOOL_TYPE_FORMAT_CONVERT");
        }
    }
}
