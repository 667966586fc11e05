/*
 * Lets the user frame a reference bitmap inside a chosen aspect ratio and reports the framing back
 * to the caller. The caller passes the bitmap through the AIPaintingManager singleton and the
 * starting transform through intent extras. onCreate rebuilds a matrix and the ratio list from
 * these. Picking a ratio changes the frame's aspect, and confirming decomposes the view's matrix
 * into translation, scale and rotation extras under the same keys the caller sends, plus
 * EXTRA_TRANSFORM_SCALE_Y. The caller re-applies those numbers to its own copy of the bitmap.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIPaintingRatioListAdapter;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.util.MathUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives ratio-item clicks from the horizontal ratio list it owns.
 */
public class AIPaintingPhotoTransformActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingRatioListAdapter.OnAIPaintingRatioClickListener {
    // 照片变换区域View
    private PhotoTransformView mPhotoTransformView = null;
    // 比例列表控件
    private RecyclerView mRatioListRecyView;
    // 比例列表适配器
    private AIPaintingRatioListAdapter mRatioListAdapter;

    // 选中比例
    private AIPaintingRatioDetail mSelectedRatio;
    /**
     * Null when no bitmap was handed over; onCreate then stops early and confirm does nothing.
     */
    private Bitmap mBitmap = null;
    /**
     * Frame width over height; e.g. 0.75 for a 3:4 frame.
     */
    private float mInitAreaRatio = 1.0f;
    private float mInitTransX = 0;
    private float mInitTransY = 0;
    private float mInitScale = 1.0f;
    private float mInitRotate = 0;
    /**
     * Id of the selected ratio item; it is returned as EXTRA_DATAS so the caller can restore the
     * same selection.
     */
    private int mCurrentRatioId;

    /**
     * A null bitmap starts nothing. ratioId, areaRatio and the transform values set the initial
     * framing, and they use the same extra keys as the result.
     */
    public static void launchActivityForResult(Activity activity, int requestCode, Bitmap bitmap, int ratioId, float areaRatio, float transX, float transY, float scaleX, float rotate) {
        if (bitmap == null) {
            return;
        }
        // 通过AIPaintingManager传递中间的Bitmap数据
        AIPaintingManager.getInstance().setReadyReferenceBitmap(bitmap);

        Intent intent = new Intent(activity, AIPaintingPhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", ratioId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_photo_transform);

        mPhotoTransformView = findViewById(R.id.customv_photo_transform);
        mRatioListRecyView = findViewById(R.id.recyv_painting_ratio);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        // 初始化比例列表
        mRatioListRecyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRatioListAdapter = new AIPaintingRatioListAdapter();
        mRatioListAdapter.setOnAIPaintingRatioClickListener(this);
        mRatioListRecyView.setAdapter(mRatioListAdapter);
        mRatioListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 7dp of horizontal spacing on each side of every ratio item.
                outRect.set(ScreenUtil.dp2px(7), 0, ScreenUtil.dp2px(7), 0);
            }
        });

        // 通过AIPaintingManager拿到中间的Bitmap数据
        mBitmap = AIPaintingManager.getInstance().getReadyReferenceBitmap();
        if (mBitmap == null) {
            return;
        }

        // 初始化数据
        mPhotoTransformView.setBitmap(mBitmap);
        mPhotoTransformView.setNeedCorrect(true);
        mCurrentRatioId = AIPaintingRatioDetail.ORIGIN_RATIO_ID;
        // These values are defaults for when the activity has no intent; the aspect defaults to
        // the bitmap's own, e.g. 1200x800 gives 1.5.
        mInitAreaRatio = mBitmap.getWidth() / (float) mBitmap.getHeight();
        mInitTransX = 0;
        mInitTransY = 0;
        mInitScale = 1.0f;
        mInitRotate = 0;
        if (getIntent() != null) {
            mInitAreaRatio = getIntent().getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", mBitmap.getWidth() / (float) mBitmap.getHeight());
            mInitTransX = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
            mInitTransY = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
            mInitScale = getIntent().getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
            mInitRotate = getIntent().getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);
            mCurrentRatioId = getIntent().getIntExtra("EXTRA_DATAS", AIPaintingRatioDetail.ORIGIN_RATIO_ID);
        }
        mPhotoTransformView.setAreaRatio(mInitAreaRatio);
        // The post calls apply scale first, then rotation about the origin, then translation; e.g.
        // scale 2, rotate 90 and translate (10,0) send the point (1,0) to (2,0), then to (0,2),
        // then to (10,2).
        Matrix matrix = new Matrix();
        matrix.postScale(mInitScale, mInitScale);
        matrix.postRotate(mInitRotate);
        matrix.postTranslate(mInitTransX, mInitTransY);
        mPhotoTransformView.setMatrix(matrix);

        List<AIPaintingRatioDetail> ratioItemList = new ArrayList<>();
        // The original-ratio entry uses the bitmap's own aspect; the others are fixed width/height
        // ratios, e.g. 3:4 gives 0.75.
        ratioItemList.add(new AIPaintingRatioDetail(AIPaintingRatioDetail.ORIGIN_RATIO_ID, mBitmap.getWidth() / (float)mBitmap.getHeight(), getString(R.string.origin_image), BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image2)));
        ratioItemList.add(new AIPaintingRatioDetail(1, 1.0f, "1:1", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_1x1)));
        ratioItemList.add(new AIPaintingRatioDetail(2, 3/4.0f, "3:4", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_3x4)));
        ratioItemList.add(new AIPaintingRatioDetail(3, 4/3.0f, "4:3", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_4x3)));
        ratioItemList.add(new AIPaintingRatioDetail(4, 9/16.0f, "9:16", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_9x16)));
        ratioItemList.add(new AIPaintingRatioDetail(5, 16/9.0f, "16:9", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_16x9)));
        mRatioListAdapter.setRatioList(ratioItemList);
        // The first item whose id matches the incoming ratio id is selected and scrolled into
        // view; with no match, no item is selected.
        for (int i = 0; i < ratioItemList.size(); ++i) {
            if (mCurrentRatioId == ratioItemList.get(i).id) {
                mRatioListAdapter.setSelectedPosition(i);
                mRatioListRecyView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (R.id.txt_confirm == viewId) {
            onConfirmClick();
        }
    }

    /**
     * Reads the current frame aspect and the decomposed view matrix. The array is read as
     * translation X, translation Y, scale X, scale Y and rotation, in that order. Each value is
     * returned under the extra keys the launcher uses, and the activity then finishes with
     * RESULT_OK.
     */
    public void onConfirmClick() {
        if (mBitmap == null || mPhotoTransformView == null) {
            return;
        }

        Matrix matrix = mPhotoTransformView.getMatrix();
        if (matrix == null) {
            return;
        }

        float[] scaleTranslateXY = MathUtil.getTransformFromMatrix(matrix);
        float areaRatio = mPhotoTransformView.getAreaRatio();
        float transX = scaleTranslateXY[0];
        float transY = scaleTranslateXY[1];
        float scaleX = scaleTranslateXY[2];
        float scaleY = scaleTranslateXY[3];
        float rotate = scaleTranslateXY[4];
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_Y", scaleY);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", mCurrentRatioId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAIPaintingRatioItemClick(AIPaintingRatioDetail ratioDetail) {
        if (ratioDetail == null) {
            return;
        }

        mCurrentRatioId = ratioDetail.id;
        mPhotoTransformView.setAreaRatio(ratioDetail.aspect);
    }
}
