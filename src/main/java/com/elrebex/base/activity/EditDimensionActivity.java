/*
 * Lets the user pick a new canvas size for a single subject photo and hands the chosen size and
 * subject placement back to the caller. The launcher caches the bitmap, its rectangle, its
 * rotation and the original-image info in the EditAssistManager singleton, and passes only the
 * starting width and height in the intent. onCreate builds a transparent edit stage once layout
 * has run, and onEditLayoutInitCompleted then adds the subject photo element. Size items from the
 * server list, plus ten built-in entries, call dimensionChangeImpl, which resizes the stage and
 * re-fits the subject. Confirm writes the stage size and subject rectangle back into
 * EditAssistManager rather than into the result intent.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.adapter.CanvasSizeListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.manager.AIBackgroundManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.DesignCustomSizeDialog;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ScreenUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class EditDimensionActivity extends BaseFragmentActivity implements View.OnClickListener, CanvasEditListener, DesignCustomSizeDialog.OnDesignCustomSizeListener
{
    private ConstraintLayout mTopBarLayout;
    private TextView mConfirmTxtView;
    private TextView mCanvasSizeTxtView;
    private CanvasEditLayout mEditLayout;
    private RecyclerView mCanvasSizeListRecyView;
    private CanvasSizeListAdapter mCanvasSizeListAdapter;

    private CanvasEditStage mEditStage;
    private CanvasEditPhotoElement mSubjectPhotoElement;

    private final int EDIT_DIMENSION_USERID = -101;
    private final int EDIT_DIMENSION_WORKSID = -101;
    private final int EDIT_DIMENSION_DESIGNID = -101;

    /**
     * Starting canvas size from the intent extras, used by the default size entry; falls back to
     * 1200x1200 when the extras are absent.
     */
    private int mOriginWidth;
    private int mOriginHeight;
    /**
     * Size currently applied to the stage; starts equal to the origin size and is the base the
     * custom-size dialog opens with.
     */
    private int mSelectedWidth;
    private int mSelectedHeight;
    private Bitmap mSubjectBitmap;
    private EditAssistManager.EditDiminsionOriginalImageInfo mOriginalImageInfo;

    /**
     * 尺寸变化的实现
     * @param width
     * @param height
     */
    private void dimensionChangeImpl(int width, int height, boolean isOriginal)
    {
        // Choosing the size already in use does nothing, so tapping the default entry before any
        // change is a no-op because the selected size starts equal to the origin size.
        if (mSelectedWidth == width && mSelectedHeight == height)
        {
            return;
        }

        mSelectedWidth = width;
        mSelectedHeight = height;

        mCanvasSizeTxtView.setText(width + "x" + height + "px");

        // 变换舞台尺寸
        mEditStage.adjustSize(1, 100, width, height, false);

        // 调整主体位置对齐画布
        if (mSubjectPhotoElement != null && mSubjectBitmap != null)
        {
            Rect subjectRt = null;
            if(isOriginal)
            {
                if (mOriginalImageInfo != null)
                {
                    subjectRt = mOriginalImageInfo.cropArea;
                }
            }
            else
            {
                boolean alignBottom = false;
                // Snaps the subject to the bottom when the original crop area ends less than 10px
                // above the image bottom, e.g. height 1000 and crop bottom 995 give a remainder of
                // 5, so alignBottom is true.
                if (mOriginalImageInfo != null && mOriginalImageInfo.cropArea != null && !mOriginalImageInfo.cropArea.isEmpty())
                {
                    int remainHeight = mOriginalImageInfo.height - mOriginalImageInfo.cropArea.bottom;
                    if (remainHeight < 10)
                    {
                        alignBottom = true;
                    }
                }
                subjectRt = AIBackgroundManager.getInstance().generateAIBackgroundSubjectRt(width, height, mSubjectBitmap.getWidth(), mSubjectBitmap.getHeight(), alignBottom);
            }
            // Scale is the target rectangle size over the bitmap size, e.g. a 400px-wide rectangle
            // for an 800px-wide bitmap gives scaleX 0.5; rotation is reset because the rectangle
            // is axis-aligned.
            if (subjectRt != null && !subjectRt.isEmpty())
            {
                mSubjectPhotoElement.setPosition(subjectRt.left, subjectRt.top);
                mSubjectPhotoElement.setScale((float)subjectRt.width() / (float)mSubjectBitmap.getWidth(), (float)subjectRt.height() / (float)mSubjectBitmap.getHeight());
                mSubjectPhotoElement.setRotation(0.0f);
            }
        }
    }

    /**
     * 启动该Activity
     * @param activity
     * @param requestCode
     * @param subjectBitmap
     */
    public static void launchActivityForResult(Activity activity, int requestCode, int originWidth, int originHeight, Bitmap subjectBitmap, boolean hasAlpha, Rect subjectRt, float subjectRotate, EditAssistManager.EditDiminsionOriginalImageInfo originalImageInfo)
    {
        if (originWidth <= 0 || originHeight <= 0 || subjectBitmap == null || subjectRt == null || subjectRt.isEmpty())
        {
            return;
        }

        // 缓存数据到EditAssist
        EditAssistManager.getInstance().setEditDimensionSubjectBitmap(subjectBitmap, hasAlpha, subjectRt, subjectRotate);
        EditAssistManager.getInstance().setEditDimensionOriginalImageInfo(originalImageInfo);

        Intent intent = new Intent(activity, EditDimensionActivity.class);
        intent.putExtra("EXTRA_WIDTH", originWidth);
        intent.putExtra("EXTRA_HEIGHT", originHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 请求尺寸列表数据
     */
    private void requestCanvasSizeList()
    {
        Api.getInstance().getTemplateDimensionList(1, 50, "AI_BG").subscribe(new ApiListener<BaseListResponse<DesignTemplateDimension>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateDimension> response)
            {
                if (response == null || !response.isSucceed())
                {
                    return;
                }

                List<DesignTemplateDimension> dimensionList = response.getResultList().getList();
                if (dimensionList != null)
                {
                    // 补充默认尺寸
                    DesignTemplateDimension dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = 0;
                    // The inserts run in index order 0 to 9, so each built-in entry ends up at the
                    // index it is given, ahead of the server entries.
                    dimensionList.add(0, dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -1;
                    dimensionList.add(1, dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -2;
                    dimensionList.add(2, dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -3;
                    dimension.width = 800;
                    dimension.height = 800;
                    dimensionList.add(3, dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -4;
                    dimension.width = 1200;
                    dimension.height = 800;
                    dimensionList.add(4, dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -5;
                    dimension.width = 800;
                    dimension.height = 1200;
                    dimensionList.add(5, dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -6;
                    dimension.width = 1000;
                    dimension.height = 750;
                    dimensionList.add(6,dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -7;
                    dimension.width = 750;
                    dimension.height = 1000;
                    dimensionList.add(7,dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -8;
                    dimension.width = 1600;
                    dimension.height = 900;
                    dimensionList.add(8,dimension);

                    dimension = new DesignTemplateDimension();
                    dimension.templateCommonId = -9;
                    dimension.width = 900;
                    dimension.height = 1600;
                    dimensionList.add(9,dimension);
                    if(mCanvasSizeListAdapter != null)
                    {
                        mCanvasSizeListAdapter.setDimensionList(dimensionList);
                    }

                }
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId)
        {
            finish();
        }
        else if(R.id.txt_confirm == viewId)
        {
            // The stage and subject are created asynchronously, so confirming before they exist
            // does nothing.
            if (mEditStage == null || mSubjectPhotoElement == null)
            {
                return;
            }

            Size size = new Size(mEditStage.getStageWidth(), mEditStage.getStageHeight());

            CanvasTransform transform = mSubjectPhotoElement.getContentData().transform;
            // Rebuilds the subject's on-canvas bounds from its transform, e.g. left 100, width 800
            // and scaleX 0.5 give right 500; the values are truncated to int.
            Rect rt = new Rect((int)transform.left, (int)transform.top, (int)(transform.left + transform.width * transform.scaleX), (int)(transform.top + transform.height * transform.scaleY));
            float rotate = transform.rotate;
            EditAssistManager.getInstance().setEditDimensionResultInfo(size, rt, rotate);

            // The result intent carries no data; the caller reads the size, rectangle and rotation
            // from EditAssistManager.
            setResult(Activity.RESULT_OK);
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

        setContentView(R.layout.activity_edit_dimension);

        mTopBarLayout = (ConstraintLayout) findViewById(R.id.clayout_topbar);
        mConfirmTxtView = (TextView) findViewById(R.id.txt_confirm);
        mEditLayout = (CanvasEditLayout) findViewById(R.id.customv_edit_layout);
        mCanvasSizeTxtView = (TextView) findViewById(R.id.txt_canvas_size);
        mCanvasSizeListRecyView = (RecyclerView) findViewById(R.id.recyv_size_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mConfirmTxtView.setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));

        // 获取参数
        mOriginWidth = 1200;
        mOriginHeight = 1200;
        if (getIntent() != null)
        {
            mOriginWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            mOriginHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
        }

        mOriginalImageInfo = EditAssistManager.getInstance().getEditDimensionOriginalImageInfo();
        mSelectedWidth = mOriginWidth;
        mSelectedHeight = mOriginHeight;
        mCanvasSizeTxtView.setText(mSelectedWidth + "x" + mSelectedHeight + "px");

        // 初始化画布
        mEditLayout.post(() ->
        {
            CanvasModel canvasModelDimension = new CanvasModel();
            canvasModelDimension.data = new CanvasModel.CanvasData();
            canvasModelDimension.data.width = mOriginWidth;
            canvasModelDimension.data.height = mOriginHeight;
            canvasModelDimension.data.background = new CanvasBackground();
            canvasModelDimension.data.background.colour = new CanvasColour();
            canvasModelDimension.data.background.colour.type = "solid";
            canvasModelDimension.data.background.colour.colors = Arrays.asList("#00000000");

            // Working directory for the stage's files; onDestroy deletes the stage's user design
            // root and releases the stage.
            String userDesignRoot = Const.FILE_ROOT_PATH + "edit_dimension/";
            File file = new File(userDesignRoot);
            if(!file.exists())
            {
                file.mkdirs();
            }

            //创建EditStage
            mEditStage = CanvasEditManager.getInstance().createEditStage(canvasModelDimension, EDIT_DIMENSION_USERID, EDIT_DIMENSION_WORKSID, EDIT_DIMENSION_DESIGNID, userDesignRoot, "https://cdn.example/", mEditLayout, this);
        });

        // 列表初始化
        mCanvasSizeListRecyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCanvasSizeListAdapter = new CanvasSizeListAdapter();
        mCanvasSizeListRecyView.setAdapter(mCanvasSizeListAdapter);
        mCanvasSizeListRecyView.addOnItemTouchListener(new OnCanvasSizeItemTouchListener(mCanvasSizeListRecyView));
        // 首尾项加大间距
        mCanvasSizeListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(ScreenUtil.dp2px(8), 0, ScreenUtil.dp2px(8), 0);

                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == 0)
                {
                    outRect.left = ScreenUtil.dp2px(16);
                }
                else if(parent.getAdapter().getItemCount() -1 == childAdapterPosition)
                {
                    outRect.right = ScreenUtil.dp2px(16);
                }
            }
        });

        requestCanvasSizeList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mEditStage != null)
        {
            FileUtil.deleteDirOrFile(mEditStage.getUserDesignRoot());
            mEditStage.release();
        }
    }

    @Override
    public void onEditLayoutInitCompleted()
    {
        mSubjectBitmap = EditAssistManager.getInstance().getEditDimensionSubjectBitmap();
        boolean hasAlpha = EditAssistManager.getInstance().getEditDimensionSubjectBitmapHasAlpha();
        Rect subjectRt = EditAssistManager.getInstance().getEditDimensionSubjectRt();
        float subjectRotate = EditAssistManager.getInstance().getEditDimensionSubjectRotate();
        if(mEditStage == null || mEditLayout == null || mSubjectBitmap == null || mSubjectBitmap.getWidth() <= 0 || mSubjectBitmap.getHeight() <= 0)
        {
            return;
        }

        // 添加图片元素
        mSubjectPhotoElement = mEditStage.addPhotoElement(mSubjectBitmap, hasAlpha, null, false);
        if (mSubjectPhotoElement != null)
        {
            // Places the subject at the caller's rectangle with the caller's rotation, using the
            // same size-ratio scaling as dimensionChangeImpl.
            if (subjectRt != null && !subjectRt.isEmpty())
            {
                mSubjectPhotoElement.setPosition(subjectRt.left, subjectRt.top);
                mSubjectPhotoElement.setScale((float)subjectRt.width() / (float)mSubjectBitmap.getWidth(), (float)subjectRt.height() / (float)mSubjectBitmap.getHeight());
                mSubjectPhotoElement.setRotation(subjectRotate);
            }
            mSubjectPhotoElement.setMode(2);
            mSubjectPhotoElement.setRestrictTransformEnable(true);

        }

        mEditLayout.setIsShowFullFrame(false);
    }

    @Override
    public void onEditBackgroundClicked(CanvasBackground background)
    {

    }

    @Override
    public void onEditElementSelected(int index, CanvasEditElement element)
    {

    }

    @Override
    public void onEditElementDoubleClicked(int index, CanvasEditElement element)
    {

    }

    @Override
    public void onEditGroupMemberSelected(CanvasEditElementGroup elementGroup, int index, CanvasEditElement element)
    {

    }

    @Override
    public void onEditGroupMemberDoubleClicked(CanvasEditElementGroup elementGroup, int index, CanvasEditElement element)
    {

    }

    @Override
    public void onEditTextSizeChanged(CanvasEditTextElement element, float textSize)
    {

    }

    @Override
    public void onEditElementBoxSelected(List<CanvasEditElement> elementList)
    {

    }

    @Override
    public void onEditUndoEnabled(boolean enable)
    {

    }

    @Override
    public void onEditRedoEnabled(boolean enable)
    {

    }

    @Override
    public void onGetDesignCustomSize(int designType, int designWidth, int designHeight, int wordMMWidth, int wordMMHeight)
    {
        dimensionChangeImpl(designWidth, designHeight, false);
    }

    private class OnCanvasSizeItemTouchListener extends OnRecyclerViewItemClickListener
    {
        public OnCanvasSizeItemTouchListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            // The adapter position is checked against the adapter's list so a stale or removed
            // item is ignored.
            int pos = vh.getAdapterPosition();
            List<DesignTemplateDimension> dimensionList = mCanvasSizeListAdapter.getmDimensionList();
            if(dimensionList == null || pos < 0 || pos >= dimensionList.size())
            {
                return;
            }

            DesignTemplateDimension dimension = dimensionList.get(pos);
            // 判断是否为默认画布尺寸
            if (0 == dimension.templateCommonId)
            {
                dimensionChangeImpl(mOriginWidth, mOriginHeight, false);
            }
            // 判断是否为主体尺寸
            else if (-1 == dimension.templateCommonId)
            {
                // The original-image entry does nothing when no original-image info was cached.
                if (null != mOriginalImageInfo)
                {
                    dimensionChangeImpl(mOriginalImageInfo.width, mOriginalImageInfo.height, true);
                }
            }
            // 判断是否为自定义尺寸
            else if (-2 == dimension.templateCommonId)
            {
                // The dialog opens with the size currently applied, converted to millimetres by
                // EditManager; the chosen size comes back through onGetDesignCustomSize.
                int width = mSelectedWidth;
                int height = mSelectedHeight;
                // 转化为毫米
                int [] mmSize = EditManager.getInstance().convertEditSizePxToMM(width, height);
                int mmWidth = mmSize[0];
                int mmHeight = mmSize[1];
                DesignCustomSizeDialog.showDialog(getSupportFragmentManager(), 1, width, height, mmWidth, mmHeight, false, "", EditDimensionActivity.this);
            }
            else
            {
                dimensionChangeImpl(dimension.width, dimension.height, false);
            }
        }
    }
}
