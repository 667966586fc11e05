/*
 * Lets the user place one template image inside its edit area and swap that image for another
 * picture. initView reads the edit index from the arguments, finds the matching asset and image
 * entries in the current template config, and calls initEditInfos. That step either loads a
 * background bitmap with Glide and maps the asset's frame rectangle through a fit-and-centre
 * matrix, or falls back to fitting the asset's w and h inside a fixed container. Both paths end in
 * the eight-argument initEditInfos, which stores mEditAreaRect and arranges the gesture control,
 * mask, frame, replace button, animation mask and description around it. The getters read the
 * control's current state back, and getTranslate converts the offset into asset units using
 * mEditAreaRect.
 */
package com.elrebex.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.activity.VideoPhotoReplaceActivity;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.GestureImageView;
import com.elrebex.base.ui.InnerAlphaView;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class VideoImageEditFragment extends BaseFragment
{
    private GestureImageView mEditImageCtrl = null;
    private InnerAlphaView mEditMaskCtrl = null;
    private ImageView mEditBgImgView = null;
    private View mEditFrameView = null;
    private ImageView mEditReplaceImgView = null;
    private View mAnimMaskView = null;
    private TextView mEditDescTxtView = null;

    /**
     * Index into both the template's assets list and its imageParam list; it stays -1 until the
     * arguments are read, and each lookup checks it against the list size before use.
     */
    private int mEditImageIndex = -1;
    /**
     * Edit area in view coordinates, set only by the eight-argument initEditInfos; it stays null
     * until the posted layout work runs, and getTranslate returns the raw offset while it is null
     * or empty.
     */
    private RectF mEditAreaRect = null;

    /**
     * Built once in initView and started on the animation mask each time an edit area is laid out.
     */
    private AlphaAnimation mAlphaAnimation = null;

    public static VideoImageEditFragment createInstance(int index)
    {
        Bundle args = new Bundle();
        // The int is boxed to an Integer under this key, which is what the getInt call in initView
        // reads back.
        args.putSerializable("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", index);
        VideoImageEditFragment fragment = new VideoImageEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public void initView()
    {
        super.initView();

        mEditImageCtrl = mContentView.findViewById(R.id.ctrl_image_edit_content);
        mEditMaskCtrl = mContentView.findViewById(R.id.ctrl_image_edit_mask);
        mEditBgImgView = mContentView.findViewById(R.id.imgv_image_edit_background);
        mEditFrameView = mContentView.findViewById(R.id.view_image_edit_frame);
        mEditReplaceImgView = mContentView.findViewById(R.id.imgv_image_edit_replace);
        mAnimMaskView = mContentView.findViewById(R.id.view_image_edit_anim_mask);
        mEditDescTxtView = mContentView.findViewById(R.id.txt_image_edit_desc);

        mContentView.findViewById(R.id.imgv_image_edit_replace).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 替换照片
                Intent intent = new Intent(getLifecycleActivity(), VideoPhotoReplaceActivity.class);
                // The chosen picture comes back through onActivityResult under this same request
                // code.
                startActivityForResult(intent, Const.REQUEST_CODE_REPLACE_EDIT_IMAGE);
            }
        });

        // When there are no arguments or no current template, or either list lacks an entry at the
        // index, initEditInfos is skipped and no edit area is built.
        Bundle bundle = getArguments();
        if (null != bundle)
        {
            mEditImageIndex = bundle.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX");
            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            if (null != videoTemplateConfig)
            {
                VideoTemplateConfig.AssetBean assetBean = null;
                if (videoTemplateConfig.assets != null && mEditImageIndex >= 0 && mEditImageIndex < videoTemplateConfig.assets.size())
                {
                    assetBean = videoTemplateConfig.assets.get(mEditImageIndex);
                }

                VideoTemplateConfig.ImageBean imageBean = null;
                if (videoTemplateConfig.imageParam != null && mEditImageIndex >= 0 && mEditImageIndex < videoTemplateConfig.imageParam.size())
                {
                    imageBean = videoTemplateConfig.imageParam.get(mEditImageIndex);
                }

                if (assetBean != null && imageBean != null)
                {
                    initEditInfos(assetBean, imageBean);
                }
            }
        }

        // 示例动画
        mAlphaAnimation = new AlphaAnimation(0.6f, 0);
        // Fades from alpha 0.6 to 0 over 500 ms and repeats twice in reverse, so it runs three
        // passes (0.6→0, 0→0.6, 0.6→0) over 1500 ms; fillAfter keeps the final alpha of 0.
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setRepeatCount(2);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setFillAfter(true);

    }

    @Override
    public int layoutResID()
    {
        return R.layout.fragment_video_image_edit;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful replace result that carries data is handled; any other result leaves
        // the current image unchanged.
        if (Const.REQUEST_CODE_REPLACE_EDIT_IMAGE == requestCode && Activity.RESULT_OK == resultCode && null != data)
        {
            String newImagePath = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");
            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            if (null == videoTemplateConfig)
            {
                return;
            }

            // Returns without change when the index has no image entry in the current template.
            if (videoTemplateConfig.imageParam == null || mEditImageIndex < 0 || mEditImageIndex >= videoTemplateConfig.imageParam.size())
            {
                return;
            }

            VideoTemplateConfig.ImageBean imageBean = videoTemplateConfig.imageParam.get(mEditImageIndex);
            // Compared against the image currently shown, so picking that same image again
            // changes nothing. The new image starts with zero offset and rotation and scale 1.
            if (null == imageBean || TextUtils.equals(mEditImageCtrl.getImagePath(), newImagePath))
            {
                return;
            }

            // 更新编辑内容
            mEditImageCtrl.setImageInfo(newImagePath, 0, 0, 0, 1);
        }
    }

    /**
     * 初始化编辑信息
     *
     * @param assetBean
     */
    private void initEditInfos(VideoTemplateConfig.AssetBean assetBean, VideoTemplateConfig.ImageBean imageBean)
    {
        // 先设置背景图
        if (!assetBean.hasBgImage || TextUtils.isEmpty(assetBean.bgImgUrl))
        {
            // With no background, or an empty background URL, the asset's own w and h size the
            // edit area through the three-argument overload.
            mEditBgImgView.setVisibility(View.GONE);
            initEditInfos(assetBean.w, assetBean.h, imageBean);
            return;
        }

        mEditBgImgView.setVisibility(View.VISIBLE);
        // The edit area is built only after the bitmap arrives, so until then mEditAreaRect stays
        // null and the edit views keep their layout state.
        Glide.with(this).asBitmap().load(assetBean.bgImgUrl).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
            {
                mEditBgImgView.setImageBitmap(resource);
                // Posted so the view has been measured before its width and height are used to
                // build the matrix.
                mEditBgImgView.post(() ->
                {
                    mEditBgImgView.setScaleType(ImageView.ScaleType.MATRIX);
                    // Fits the bitmap inside the view: a 1000×500 view and a 500×500 bitmap give a
                    // width scale of 2, but 2×500 = 1000 exceeds 500, so the scale drops to 1, and
                    // then dx = (1000−500)/2 = 250 and dy = 0.
                    float scale = (float) mEditBgImgView.getWidth() / (float) resource.getWidth();
                    if (scale * resource.getHeight() > mEditBgImgView.getHeight())
                    {
                        scale = (float) mEditBgImgView.getHeight() / (float) resource.getHeight();
                    }
                    float dx = (mEditBgImgView.getWidth() - scale * resource.getWidth()) / 2f;
                    float dy = (mEditBgImgView.getHeight() - scale * resource.getHeight()) / 2f;

                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                    mEditBgImgView.setImageMatrix(matrix);

                    // frameRect gives a centre, a size and a rotation in bitmap pixels; mapRect
                    // moves its corners into view coordinates with the same scale and offset as
                    // the displayed bitmap.
                    if (assetBean.frameRect != null)
                    {
                        RectF rect = new RectF();
                        rect.left = assetBean.frameRect.centerX - assetBean.frameRect.width / 2f;
                        rect.top = assetBean.frameRect.centerY - assetBean.frameRect.height / 2f;
                        rect.right = assetBean.frameRect.centerX + assetBean.frameRect.width / 2f;
                        rect.bottom = assetBean.frameRect.centerY + assetBean.frameRect.height / 2f;
                        matrix.mapRect(rect);
                        // The stored x and y are scaled by the mapped rect's size over the asset's
                        // w and h; for example, a rect 540 wide with w 1080 turns an x of 40 into
                        // 20. This path passes true for isHorizontal.
                        initEditInfos(rect, assetBean.frameRect.rotate, true,
                                imageBean.fileName, rect.width() / (float) assetBean.w * imageBean.x, rect.height() / (float) assetBean.h * imageBean.y,
                                imageBean.rotate, imageBean.scale);
                    }
                    else
                    {
                        // Without a frame rectangle the background stays visible, but the area is
                        // sized from w and h, as it is when there is no background.
                        initEditInfos(assetBean.w, assetBean.h, imageBean);
                    }
                });
            }
        });
    }

    public Bitmap getImageBitmap()
    {
        // This getter and the three that follow read live from the gesture control, so they return
        // the user's current edits rather than the template values.
        return mEditImageCtrl.getImageBitmap();
    }

    public String getImagePath()
    {
        return mEditImageCtrl.getImagePath();
    }

    public float getRotation()
    {
        return mEditImageCtrl.getRotation();
    }

    public float getScale()
    {
        return mEditImageCtrl.getScale();
    }

    /**
     * Converts the control's offset back to asset units, the inverse of the scaling used at setup.
     * With asset w 1080 and an area 540 px wide, an offset of 10 becomes 20. The x axis uses the
     * width ratio and the y axis the height ratio.
     */
    public PointF getTranslate()
    {
        PointF picturePoint = mEditImageCtrl.getTranslate();

        VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        if (videoTemplateConfig.assets == null)
        {
            return picturePoint;
        }

        if (mEditImageIndex < 0 || mEditImageIndex >= videoTemplateConfig.assets.size())
        {
            return picturePoint;
        }

        VideoTemplateConfig.AssetBean assetBean = videoTemplateConfig.assets.get(mEditImageIndex);
        if (assetBean == null)
        {
            return picturePoint;
        }

        // Before an edit area has been laid out, the offset is returned unscaled, in the control's
        // own units.
        if (mEditAreaRect == null || mEditAreaRect.isEmpty())
        {
            return picturePoint;
        }

        float rate = (float) assetBean.w / mEditAreaRect.width();
        picturePoint.x = picturePoint.x * rate;
        picturePoint.y = picturePoint.y * ((float) assetBean.h / mEditAreaRect.height());
        return picturePoint;
    }

    private void initEditInfos(int width, int height, VideoTemplateConfig.ImageBean imageBean)
    {
        // Posted so that mEditMaskCtrl has a measured width and height when the area is computed.
        mEditMaskCtrl.post(new Runnable()
        {
            @Override
            public void run()
            {
                // 放大至容器区域
                int containerWidth = ScreenUtil.dp2px(321);
                int containerHeight = ScreenUtil.dp2px(376);
                // Fits w×h inside the container: if the container came to 963×1128 and the asset
                // is 1080×1920, then 963/1080 ≈ 0.892 gives a height of about 1712, which is over
                // 1128, so the scale becomes 1128/1920 = 0.5875 and the area is about 634.5×1128.
                float scale = (float) containerWidth / (float) width;
                if (scale * height > containerHeight)
                {
                    scale = (float) containerHeight / (float) height;
                }
                float scaledWidth = scale * width;
                float scaledHeight = scale * height;
                // The area starts as the mask's full size and is centred on an axis only where the
                // scaled size is smaller; on an axis where the scaled size is larger, the area
                // keeps the mask's full extent.
                RectF editAreaRect = new RectF();
                editAreaRect.left = 0;
                editAreaRect.right = mEditMaskCtrl.getWidth();
                editAreaRect.top = 0;
                editAreaRect.bottom = mEditMaskCtrl.getHeight();
                if (scaledWidth < mEditMaskCtrl.getWidth())
                {
                    editAreaRect.left = (mEditMaskCtrl.getWidth() - scaledWidth) / 2f;
                    editAreaRect.right = editAreaRect.left + scaledWidth;
                }

                if (scaledHeight < mEditMaskCtrl.getHeight())
                {
                    editAreaRect.top = (mEditMaskCtrl.getHeight() - scaledHeight) / 2f;
                    editAreaRect.bottom = editAreaRect.top + scaledHeight;
                }

                // Passes a rotation of 0 and false for isHorizontal; the image offset is scaled by
                // the area's size over w and h, as on the background path.
                initEditInfos(editAreaRect, 0, false, imageBean.fileName, editAreaRect.width() / width * imageBean.x, editAreaRect.height() / height * imageBean.y, imageBean.rotate, imageBean.scale);
            }
        });
    }

    private void initEditInfos(RectF rect, float rotation, boolean isHorizontal, String imagePath, float x, float y, float rotate, float scale)
    {
        // The float rect is kept for getTranslate, while the gesture control receives it truncated
        // to whole pixels.
        mEditAreaRect = rect;
        mEditImageCtrl.setEditArea(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom), isHorizontal);
        mEditImageCtrl.setImageInfo(imagePath, x, y, rotate, scale);

        Path path = new Path();
        // The mask's alpha area is exactly the edit rectangle.
        path.addRect(rect, Path.Direction.CW);
        mEditMaskCtrl.setAlphaAreaPath(path);

        // 编辑区域
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mEditFrameView.getLayoutParams();
        params.width = (int) rect.width();
        params.height = (int) rect.height();
        // The frame is sized to the rect through its layout params and then placed at the rect's
        // top-left corner with setX and setY.
        mEditFrameView.setX(rect.left);
        mEditFrameView.setY(rect.top);
        mEditFrameView.setLayoutParams(params);
        mEditFrameView.setVisibility(View.VISIBLE);

        // 设置替换照片按钮的位置
        mEditReplaceImgView.post(() ->
        {
            mEditReplaceImgView.setX(rect.centerX() - mEditReplaceImgView.getWidth() / 2f);
            mEditReplaceImgView.setY(rect.centerY() - mEditReplaceImgView.getHeight() / 2f);
            mContentView.findViewById(R.id.txt_image_edit_replace).setX(mEditReplaceImgView.getX());
            mContentView.findViewById(R.id.txt_image_edit_replace).setY(mEditReplaceImgView.getY());
        });

        // 显示动画遮罩
        ConstraintLayout.LayoutParams animMaskParams = (ConstraintLayout.LayoutParams) mAnimMaskView.getLayoutParams();
        animMaskParams.width = (int) rect.width();
        animMaskParams.height = (int) rect.height();
        mAnimMaskView.setX(rect.left);
        mAnimMaskView.setY(rect.top);
        mAnimMaskView.setLayoutParams(animMaskParams);
        mAnimMaskView.setVisibility(View.VISIBLE);
        // Starting the shared animation again restarts the three-pass fade each time an area is
        // laid out.
        mAnimMaskView.startAnimation(mAlphaAnimation);

        // 显示文字说明
        ConstraintLayout.LayoutParams descParams = (ConstraintLayout.LayoutParams) mEditDescTxtView.getLayoutParams();
        // The description's top margin is the rect's bottom plus ScreenUtil.dp2px(24), so it moves
        // down as the edit area grows.
        descParams.topMargin = (int) rect.bottom + ScreenUtil.dp2px(24);
        mEditDescTxtView.setLayoutParams(descParams);
        mEditDescTxtView.setVisibility(View.VISIBLE);
    }
}
