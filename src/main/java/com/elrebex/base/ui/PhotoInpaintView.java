/*
 * Keeps a linear undo list over a first picture: mSteps holds every step and mStepCount tells how
 * many are in effect, so undo and redo only move that count and pushStep drops the undone tail.
 * The last picture step below the count decides the shown picture, and the mark steps after it
 * make up the mask, which renderMask replays at picture size or at the fit scale. Marks are stored
 * in picture pixels; toBitmapPoint maps touches there through the fit scale, the centring and the
 * pinch zoom. Every change goes through onStepsChanged, which refreshes the picture or the mask
 * and tells the listener what undo, redo and compare can do.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elrebex.base.R;
import com.elrebex.base.model.AIInstanceSegmentContent;
import com.elrebex.base.model.AITextSegmentContent;
import com.elrebex.base.util.ScreenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 图片修复（消除）视图: shows the picture fitted to the view and records what the user marks on it
 * as the inpaint mask: brush strokes, eraser strokes, and objects found by segmentation (tapped one
 * by one or all at once). Each mark and each new picture is one undoable step; a new picture starts
 * an empty mask. Earlier pictures are kept as files under the root path. Two fingers zoom and pan.
 */
public class PhotoInpaintView extends View
{
    /**
     * Brush and eraser draw strokes; person, item and text pick from the matching segment list;
     * any other value has no list, so it marks nothing.
     */
    public static final int SCRIBBLE_MODE_BRUSH = 1;
    public static final int SCRIBBLE_MODE_PERSON = 3;
    public static final int SCRIBBLE_MODE_ITEM = 4;
    public static final int SCRIBBLE_MODE_TEXT = 5;
    public static final int SCRIBBLE_MODE_ERASER = 100;

    /**
     * What the current gesture does, chosen on ACTION_DOWN or ACTION_POINTER_DOWN and reset to
     * TOUCH_NONE when a finger lifts.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAW = 1;
    private static final int TOUCH_ZOOM = 2;
    private static final int TOUCH_LOGO = 3;

    /**
     * Called after each step change with whether undo, redo and compare can be used, and when a
     * tap starts on the watermark label.
     */
    public interface OnPhotoInpaintListener
    {
        void onInpaintUndoEnabled(boolean inpaintUndoEnabled);

        void onInpaintRedoEnabled(boolean inpaintRedoEnabled);

        void onInpaintCompareEnabled(boolean inpaintCompareEnabled);

        void onInpaintWatermarkLogoClicked();
    }

    /**
     * An object found by segmentation: its outline, in pixels of the picture that was segmented.
     */
    public static class SegmentInfo
    {
        /**
         * Compared with the ids held by steps to tell which objects are marked or already taken
         * away by a picture.
         */
        public String id;
        public Path path = new Path();

        SegmentInfo(String id, float[][] polygon)
        {
            this.id = id;
            // A null polygon leaves the path empty, so contains finds no point in it.
            if (polygon == null)
            {
                return;
            }
            for (int i = 0; i < polygon.length; i++)
            {
                if (i == 0)
                {
                    path.moveTo(polygon[i][0], polygon[i][1]);
                }
                else
                {
                    path.lineTo(polygon[i][0], polygon[i][1]);
                }
            }
            path.close();
        }

        boolean contains(float x, float y)
        {
            // Region.setPath needs a clip; the path's bounds, widened outward to whole pixels,
            // keep the outline inside it. The point is truncated to whole pixels, so a hit is
            // judged by the pixel it falls in.
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Region region = new Region();
            region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
            return region.contains((int) x, (int) y);
        }
    }

    /**
     * One undoable step: a stroke or objects added to the mask (or taken off it with erase), or a
     * new picture with the objects that were marked when it came.
     */
    private static class Step
    {
        /**
         * path and width are in picture pixels. segmentIds is null for brush and eraser strokes;
         * on a picture step it holds the objects that were marked when the picture came.
         */
        Path path;
        float width;
        boolean fill;
        boolean erase;
        List<String> segmentIds;
        String bitmapPath;
        Bitmap bitmap;

        boolean isPicture()
        {
            return bitmapPath != null || bitmap != null;
        }
    }

    private OnPhotoInpaintListener mListener;
    /**
     * Folder for the files of later pictures; when unset they go to the app cache folder.
     */
    private String mRootPath;

    /**
     * mOriginBitmap is shown only in compare state, mInitBitmap is the first picture and where
     * undo ends, and mBitmap is the picture of the step in effect.
     */
    private Bitmap mOriginBitmap;
    private Bitmap mInitBitmap;
    private Bitmap mBitmap;
    // Index of the step whose picture mBitmap is, -1 for the first picture.
    private int mBitmapStep = -1;
    /**
     * mShowBitmap and mOriginShowBitmap are scaled by mShowScale to fit the view and
     * mMaskShowBitmap is the mask at that size; mZoomMatrix adds the pinch zoom on top, in view
     * pixels.
     */
    private Bitmap mShowBitmap;
    private Bitmap mOriginShowBitmap;
    private Bitmap mMaskShowBitmap;
    private float mShowScale = 1.0f;
    private final Matrix mZoomMatrix = new Matrix();

    /**
     * Steps from index mStepCount on are undone but kept for redo until a new step is pushed.
     */
    private final List<Step> mSteps = new ArrayList<>();
    private int mStepCount = 0;
    /**
     * Cached by onStepsChanged so hasScribbleBitmap need not replay the steps.
     */
    private boolean mHasScribble = false;

    private int mShowState = 0;
    private boolean mTouchable = true;
    private boolean mScribbleEnable = false;
    private int mScribbleMode = SCRIBBLE_MODE_BRUSH;
    private int mScribbleThickness;
    private boolean mWatermarkLogoEnable = false;
    /**
     * Set in onDraw each frame in the coordinates drawn under the zoom, and hit-tested in those
     * same coordinates on ACTION_DOWN.
     */
    private final RectF mLogoRect = new RectF();

    private List<SegmentInfo> mPersonSegmentList;
    private List<SegmentInfo> mItemSegmentList;
    private List<SegmentInfo> mTextSegmentList;

    private int mTouchMode = TOUCH_NONE;
    private Path mCurrentPath;
    private float mDownX;
    private float mDownY;
    /**
     * Zoom matrix, finger spacing and midpoint at ACTION_POINTER_DOWN; each move rebuilds the zoom
     * from these.
     */
    private final Matrix mSavedZoomMatrix = new Matrix();
    private float mStartDistance;
    private float mStartMidX;
    private float mStartMidY;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLogoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhotoInpaintView(Context context)
    {
        this(context, null);
    }

    public PhotoInpaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The mask is white; on screen it is tinted with a translucent red.
        mMaskPaint.setColorFilter(new PorterDuffColorFilter(0x99FF4D4D, PorterDuff.Mode.SRC_IN));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.WHITE);
        mLogoPaint.setTextSize(ScreenUtil.dp2px(context, 12));
        // Default brush width in screen pixels until setScribbleThickness changes it.
        mScribbleThickness = ScreenUtil.dp2px(context, 20);
    }

    public void setOnPhotoInpaintListener(OnPhotoInpaintListener listener)
    {
        mListener = listener;
    }

    public void setRootPath(String rootPath)
    {
        mRootPath = rootPath;
    }

    public String getRootPath()
    {
        return mRootPath;
    }

    public void setOriginBitmap(Bitmap bitmap)
    {
        mOriginBitmap = bitmap;
        // It is scaled to the current picture's show size, so the compare picture lines up with it
        // even when their pixel sizes differ.
        updateShowBitmaps();
    }

    /**
     * The first picture is where undo stops. Each later one (an inpaint or watermark-removal
     * result) is a new step that clears the mask.
     */
    public void setBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }
        // Only the first non-null picture lands here; it is never a step, so undo cannot take it
        // away.
        if (mInitBitmap == null)
        {
            mInitBitmap = bitmap;
            mBitmap = bitmap;
            updateShowBitmaps();
            return;
        }

        Step step = new Step();
        // The objects marked now go with the picture, so getInpaintedSegmentList counts them as
        // done while this step is in effect, and the mask after it starts empty.
        step.segmentIds = new ArrayList<>(getSelectedSegmentIds());
        // The picture is written to a PNG file and only kept in memory when that fails.
        step.bitmapPath = saveBitmap(bitmap);
        if (step.bitmapPath == null)
        {
            step.bitmap = bitmap;
        }
        pushStep(step);
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * The picture as shown: fitted to the view, before any zoom.
     */
    public Bitmap getShowBitmap()
    {
        return mShowBitmap;
    }

    public boolean hasScribbleBitmap()
    {
        return mHasScribble;
    }

    /**
     * The mask at the picture's size: white where marked, black elsewhere; null when nothing is
     * marked.
     */
    public Bitmap getScribbleBitmap()
    {
        if (!mHasScribble || mBitmap == null)
        {
            return null;
        }
        // Rendered at scale 1 so the marks land on the picture's own pixels, then laid on black so
        // unmarked pixels are opaque black instead of transparent.
        Bitmap mask = renderMask(1.0f, mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(mask, 0, 0, null);
        return result;
    }

    public void setScribbleEnable(boolean enable)
    {
        mScribbleEnable = enable;
    }

    public void setScribbleMode(int mode)
    {
        mScribbleMode = mode;
        invalidate();
    }

    public int getScribbleMode()
    {
        return mScribbleMode;
    }

    /**
     * Brush width in screen pixels.
     */
    public void setScribbleThickness(int thickness)
    {
        mScribbleThickness = thickness;
    }

    public void setTouchable(boolean touchable)
    {
        mTouchable = touchable;
    }

    /**
     * 0 shows the current picture with its mask, 1 the origin picture (held to compare).
     */
    public void setShowState(int showState)
    {
        mShowState = showState;
        invalidate();
    }

    public void setWatermarkLogoEnable(boolean enable)
    {
        mWatermarkLogoEnable = enable;
        invalidate();
    }

    public void resumeShowSize()
    {
        // Drops only the pinch zoom; the fit scale stays.
        mZoomMatrix.reset();
        invalidate();
    }

    public void setPersonSegmentList(List<AIInstanceSegmentContent> list)
    {
        mPersonSegmentList = toInstanceSegments("person", list);
    }

    public void setItemSegmentList(List<AIInstanceSegmentContent> list)
    {
        mItemSegmentList = toInstanceSegments("item", list);
    }

    public void setTextSegmentList(List<AITextSegmentContent> list)
    {
        mTextSegmentList = new ArrayList<>();
        // A null list gives an empty list, so text mode then outlines and marks nothing. Ids are
        // text0, text1 and so on by position.
        for (int i = 0; list != null && i < list.size(); i++)
        {
            mTextSegmentList.add(new SegmentInfo("text" + i, list.get(i).polygon));
        }
    }

    public List<SegmentInfo> getPersonSegmentList()
    {
        return mPersonSegmentList;
    }

    public List<SegmentInfo> getItemSegmentList()
    {
        return mItemSegmentList;
    }

    public List<SegmentInfo> getTextSegmentList()
    {
        return mTextSegmentList;
    }

    /**
     * Ids of the objects that were marked when a later picture came, up to the current step.
     */
    public List<String> getInpaintedSegmentList()
    {
        List<String> ids = new ArrayList<>();
        // Only picture steps in effect count, so undoing a picture step makes its objects markable
        // again.
        for (int i = 0; i < mStepCount; i++)
        {
            if (mSteps.get(i).isPicture())
            {
                ids.addAll(mSteps.get(i).segmentIds);
            }
        }
        return ids;
    }

    /**
     * Marks every object of the current mode's list that is not marked or inpainted yet, as one
     * step.
     */
    public void scribbleAllSegmentsAndInvalidate()
    {
        List<SegmentInfo> segments = getModeSegmentList();
        if (segments == null)
        {
            return;
        }
        // Objects already marked or already taken away by a picture are skipped; the rest go into
        // one filled path, so a single undo removes them all, and if every object was skipped no
        // step is pushed.
        Set<String> skipped = new LinkedHashSet<>(getSelectedSegmentIds());
        skipped.addAll(getInpaintedSegmentList());
        Step step = new Step();
        step.path = new Path();
        step.fill = true;
        step.segmentIds = new ArrayList<>();
        for (SegmentInfo segment : segments)
        {
            if (!skipped.contains(segment.id))
            {
                step.path.addPath(segment.path);
                step.segmentIds.add(segment.id);
            }
        }
        if (!step.segmentIds.isEmpty())
        {
            pushStep(step);
        }
    }

    public void undoInpaint()
    {
        // Only the count moves; the step stays in mSteps for redo.
        if (mStepCount > 0)
        {
            mStepCount--;
            onStepsChanged();
        }
    }

    public void redoInpaint()
    {
        if (mStepCount < mSteps.size())
        {
            mStepCount++;
            onStepsChanged();
        }
    }

    private List<SegmentInfo> toInstanceSegments(String prefix, List<AIInstanceSegmentContent> list)
    {
        List<SegmentInfo> segments = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++)
        {
            // Ids are the prefix plus the position in the list, such as person0 or item2; a null
            // list gives an empty list, not null.
            segments.add(new SegmentInfo(prefix + i, list.get(i).polygon));
        }
        return segments;
    }

    /**
     * Brush, eraser and unknown modes return null, which callers read as no objects to outline or
     * mark.
     */
    private List<SegmentInfo> getModeSegmentList()
    {
        if (SCRIBBLE_MODE_PERSON == mScribbleMode)
        {
            return mPersonSegmentList;
        }
        else if (SCRIBBLE_MODE_ITEM == mScribbleMode)
        {
            return mItemSegmentList;
        }
        else if (SCRIBBLE_MODE_TEXT == mScribbleMode)
        {
            return mTextSegmentList;
        }
        return null;
    }

    private int getPictureStepIndex()
    {
        // Searches down from the last step in effect, so the latest picture wins; -1 means the
        // first picture is shown.
        for (int i = mStepCount - 1; i >= 0; i--)
        {
            if (mSteps.get(i).isPicture())
            {
                return i;
            }
        }
        return -1;
    }

    private Set<String> getSelectedSegmentIds()
    {
        Set<String> ids = new LinkedHashSet<>();
        // Replays the object steps after the latest picture in order: a mark adds its ids and an
        // erase removes them. Example: tapping person0, then item1, then person0 again leaves just
        // item1.
        for (int i = getPictureStepIndex() + 1; i < mStepCount; i++)
        {
            Step step = mSteps.get(i);
            if (step.segmentIds != null)
            {
                if (step.erase)
                {
                    ids.removeAll(step.segmentIds);
                }
                else
                {
                    ids.addAll(step.segmentIds);
                }
            }
        }
        return ids;
    }

    private void pushStep(Step step)
    {
        // A new step drops the steps that were undone.
        while (mSteps.size() > mStepCount)
        {
            // Removed from the end back to mStepCount; each dropped picture step's file is
            // deleted, since no step can reach it any more.
            Step dropped = mSteps.remove(mSteps.size() - 1);
            if (dropped.bitmapPath != null)
            {
                new File(dropped.bitmapPath).delete();
            }
        }
        mSteps.add(step);
        // After a new step nothing is left to redo.
        mStepCount = mSteps.size();
        onStepsChanged();
    }

    private void onStepsChanged()
    {
        int pictureStep = getPictureStepIndex();
        mHasScribble = !getSelectedSegmentIds().isEmpty();
        // Any brush stroke since the latest picture also counts as a mark; an eraser stroke does
        // not.
        for (int i = pictureStep + 1; i < mStepCount; i++)
        {
            mHasScribble |= mSteps.get(i).segmentIds == null && !mSteps.get(i).erase;
        }
        // The picture is reloaded, from memory or from its file, only when the step holding it
        // changes; otherwise only the mask is redrawn at the show scale.
        if (pictureStep != mBitmapStep)
        {
            mBitmapStep = pictureStep;
            Step step = pictureStep < 0 ? null : mSteps.get(pictureStep);
            mBitmap = step == null ? mInitBitmap : (step.bitmap != null ? step.bitmap : loadBitmap(step.bitmapPath));
            updateShowBitmaps();
        }
        else if (mShowBitmap != null)
        {
            mMaskShowBitmap = renderMask(mShowScale, mShowBitmap.getWidth(), mShowBitmap.getHeight());
            invalidate();
        }

        if (mListener != null)
        {
            // Compare is enabled only while a picture after the first is in effect.
            mListener.onInpaintUndoEnabled(mStepCount > 0);
            mListener.onInpaintRedoEnabled(mStepCount < mSteps.size());
            mListener.onInpaintCompareEnabled(pictureStep >= 0);
        }
    }

    /**
     * Draws the mask of the current picture at the given scale: white marks on transparent.
     */
    private Bitmap renderMask(float scale, int width, int height)
    {
        // Sizes are kept at least 1 because Bitmap.createBitmap throws on a zero size.
        Bitmap mask = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        // Steps are in picture pixels, so scaling the canvas lets the same paths serve both the
        // show size and the full picture size.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Steps are drawn in order, so an eraser step with CLEAR cuts marks made before it but not
        // those after. Only mark steps lie in this range, so each has a path.
        for (int i = getPictureStepIndex() + 1; i < mStepCount; i++)
        {
            Step step = mSteps.get(i);
            paint.setStyle(step.fill ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(step.width);
            paint.setXfermode(step.erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            canvas.drawPath(step.path, paint);
        }
        return mask;
    }

    private void updateShowBitmaps()
    {
        // Before layout the view has no size, so the work waits for onSizeChanged.
        if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0)
        {
            return;
        }
        // Fit inside: a 2000x1000 picture in a 1000x1000 view is shown at 1000x500.
        mShowScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        int showWidth = Math.max(1, Math.round(mBitmap.getWidth() * mShowScale));
        int showHeight = Math.max(1, Math.round(mBitmap.getHeight() * mShowScale));
        mShowBitmap = Bitmap.createScaledBitmap(mBitmap, showWidth, showHeight, true);
        mOriginShowBitmap = mOriginBitmap == null ? null : Bitmap.createScaledBitmap(mOriginBitmap, showWidth, showHeight, true);
        mMaskShowBitmap = renderMask(mShowScale, showWidth, showHeight);
        invalidate();
    }

    private String saveBitmap(Bitmap bitmap)
    {
        // The folder is created if missing, and a random name keeps the files of different steps
        // apart.
        File dir = new File(mRootPath != null ? mRootPath : getContext().getCacheDir().getPath());
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID().toString() + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        }
        catch (IOException e)
        {
            // Null tells setBitmap to keep the picture in memory instead.
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap loadBitmap(String path)
    {
        try (FileInputStream in = new FileInputStream(path))
        {
            return BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private float getShowLeft()
    {
        // Centres the fitted picture; since the fit fills one side, one of the two offsets is
        // about 0.
        return (getWidth() - mShowBitmap.getWidth()) / 2.0f;
    }

    private float getShowTop()
    {
        return (getHeight() - mShowBitmap.getHeight()) / 2.0f;
    }

    /**
     * Maps a touch on the view to picture pixels, through the zoom, the centring and the fit scale.
     */
    private float[] toBitmapPoint(float x, float y)
    {
        // Builds the chain onDraw uses (fit scale, centring, then zoom) and inverts it. Example: a
        // 2000x1000 picture at scale 0.5 in a 1000x1000 view sits at top 250; with no zoom a touch
        // at (500, 500) maps to (1000, 500).
        Matrix matrix = new Matrix();
        matrix.setScale(mShowScale, mShowScale);
        matrix.postTranslate(getShowLeft(), getShowTop());
        matrix.postConcat(mZoomMatrix);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = new float[]{x, y};
        inverse.mapPoints(pt);
        return pt;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the fit for the new size; a picture set before layout first appears here.
        updateShowBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mShowBitmap == null)
        {
            return;
        }

        float left = getShowLeft();
        float top = getShowTop();
        canvas.save();
        // Everything drawn before the matching restore at the end follows the pinch zoom, the
        // label included.
        canvas.concat(mZoomMatrix);
        // Compare state shows only the origin picture: no mask, outlines, stroke or label.
        if (1 == mShowState && mOriginShowBitmap != null)
        {
            canvas.drawBitmap(mOriginShowBitmap, left, top, mBitmapPaint);
            canvas.restore();
            return;
        }

        canvas.drawBitmap(mShowBitmap, left, top, mBitmapPaint);
        if (mMaskShowBitmap != null)
        {
            // mMaskPaint tints the white marks; the transparent parts of the mask stay clear.
            canvas.drawBitmap(mMaskShowBitmap, left, top, mMaskPaint);
        }

        canvas.save();
        canvas.translate(left, top);
        // From here the canvas is in picture pixels, matching the stored paths.
        canvas.scale(mShowScale, mShowScale);
        // The objects that can still be marked are outlined.
        List<SegmentInfo> segments = getModeSegmentList();
        if (segments != null)
        {
            // Objects already taken away by a picture are not outlined.
            List<String> inpainted = getInpaintedSegmentList();
            // Divided by the fit scale so outlines are 1.5 dp wide before zoom.
            mOutlinePaint.setStrokeWidth(ScreenUtil.dp2px(getContext(), 1.5f) / mShowScale);
            for (SegmentInfo segment : segments)
            {
                if (!inpainted.contains(segment.id))
                {
                    canvas.drawPath(segment.path, mOutlinePaint);
                }
            }
        }
        if (mCurrentPath != null)
        {
            // The stroke in progress, translucent white for the eraser and translucent red
            // otherwise, drawn at the width it would be saved with.
            mStrokePaint.setColor(SCRIBBLE_MODE_ERASER == mScribbleMode ? 0x99FFFFFF : 0x99FF4D4D);
            mStrokePaint.setStrokeWidth(getStrokeWidth());
            canvas.drawPath(mCurrentPath, mStrokePaint);
        }
        canvas.restore();

        if (mWatermarkLogoEnable)
        {
            // A label in the picture's bottom right corner; tapping it reports a click.
            String logo = getResources().getString(R.string.app_name);
            float padding = ScreenUtil.dp2px(getContext(), 6);
            float textWidth = mLogoPaint.measureText(logo);
            float textHeight = mLogoPaint.getTextSize();
            // The box ends one padding in from the picture's bottom right edges and holds the text
            // with one padding around it on each side.
            mLogoRect.set(left + mShowBitmap.getWidth() - textWidth - padding * 3, top + mShowBitmap.getHeight() - textHeight - padding * 3,
                    left + mShowBitmap.getWidth() - padding, top + mShowBitmap.getHeight() - padding);
            mLogoPaint.setColor(0x80000000);
            canvas.drawRoundRect(mLogoRect, padding, padding, mLogoPaint);
            mLogoPaint.setColor(Color.WHITE);
            // The baseline sits one padding above the box bottom, lifted by the descent so letters
            // with tails stay inside.
            canvas.drawText(logo, mLogoRect.left + padding, mLogoRect.bottom - padding - mLogoPaint.descent(), mLogoPaint);
        }
        canvas.restore();
    }

    private boolean isStrokeMode()
    {
        return SCRIBBLE_MODE_BRUSH == mScribbleMode || SCRIBBLE_MODE_ERASER == mScribbleMode;
    }

    private float getStrokeWidth()
    {
        // The brush keeps its screen width whatever the fit scale and zoom.
        return mScribbleThickness / (mShowScale * mZoomMatrix.mapRadius(1.0f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With touch off or no picture yet, events are still consumed, so they go no further.
        if (!mTouchable || mShowBitmap == null)
        {
            return true;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                mTouchMode = TOUCH_NONE;
                mDownX = x;
                mDownY = y;
                // The label box is in zoomed canvas coordinates, so the touch is taken back
                // through the zoom before the hit test.
                Matrix inverseZoom = new Matrix();
                mZoomMatrix.invert(inverseZoom);
                float[] pt = new float[]{x, y};
                inverseZoom.mapPoints(pt);
                // The label takes the touch before drawing does.
                if (mWatermarkLogoEnable && mLogoRect.contains(pt[0], pt[1]))
                {
                    mTouchMode = TOUCH_LOGO;
                }
                else if (mScribbleEnable && 0 == mShowState)
                {
                    // Drawing needs scribbling enabled and the current picture shown; the path
                    // starts in picture pixels. In object modes it only holds the tap point.
                    mTouchMode = TOUCH_DRAW;
                    float[] bitmapPt = toBitmapPoint(x, y);
                    mCurrentPath = new Path();
                    mCurrentPath.moveTo(bitmapPt[0], bitmapPt[1]);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // A second finger turns the gesture into zoom and drops the stroke begun.
                mCurrentPath = null;
                mTouchMode = TOUCH_ZOOM;
                mSavedZoomMatrix.set(mZoomMatrix);
                // Clamped to 1 so the scale factor on later moves never divides by zero.
                mStartDistance = Math.max(1.0f, (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));
                mStartMidX = (event.getX(0) + event.getX(1)) / 2;
                mStartMidY = (event.getY(0) + event.getY(1)) / 2;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Only brush and eraser extend the path; in object modes moves are ignored and the
                // tap is judged on UP.
                if (TOUCH_DRAW == mTouchMode && mCurrentPath != null && isStrokeMode())
                {
                    float[] bitmapPt = toBitmapPoint(x, y);
                    mCurrentPath.lineTo(bitmapPt[0], bitmapPt[1]);
                    invalidate();
                }
                else if (TOUCH_ZOOM == mTouchMode && event.getPointerCount() > 1)
                {
                    float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Rebuilt from the saved matrix each time, so the factor is not compounded.
                    // Example: fingers 200 px apart moving to 300 px scale the view 1.5 times
                    // about their starting midpoint, then follow the midpoint's move.
                    mZoomMatrix.set(mSavedZoomMatrix);
                    mZoomMatrix.postScale(distance / mStartDistance, distance / mStartDistance, mStartMidX, mStartMidY);
                    mZoomMatrix.postTranslate(midX - mStartMidX, midY - mStartMidY);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (TOUCH_LOGO == mTouchMode)
                {
                    if (mListener != null)
                    {
                        mListener.onInpaintWatermarkLogoClicked();
                    }
                }
                else if (TOUCH_DRAW == mTouchMode && mCurrentPath != null)
                {
                    // The lift point ends the stroke or, in object modes, picks the object.
                    finishScribble(x, y);
                }
                mCurrentPath = null;
                mTouchMode = TOUCH_NONE;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Lifting either finger of a zoom ends the gesture until the next ACTION_DOWN.
                mCurrentPath = null;
                mTouchMode = TOUCH_NONE;
                invalidate();
                break;
            }
        }
        return true;
    }

    private void finishScribble(float x, float y)
    {
        // The lift point in picture pixels, used as the stroke end or the tapped spot.
        float[] bitmapPt = toBitmapPoint(x, y);
        if (isStrokeMode())
        {
            // The tiny last segment makes a tap leave a round dot.
            mCurrentPath.lineTo(bitmapPt[0] + 0.1f, bitmapPt[1]);
            Step step = new Step();
            step.path = mCurrentPath;
            // The width is fixed in picture pixels from the zoom at lift time.
            step.width = getStrokeWidth();
            step.erase = SCRIBBLE_MODE_ERASER == mScribbleMode;
            pushStep(step);
            return;
        }

        // Object modes: a tap marks the object under it, or unmarks it if it is marked.
        List<SegmentInfo> segments = getModeSegmentList();
        // A tap must end within the touch slop of where it began, measured in view pixels; a
        // longer move marks nothing.
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (segments == null || Math.hypot(x - mDownX, y - mDownY) > touchSlop)
        {
            return;
        }
        List<String> inpainted = getInpaintedSegmentList();
        // Where objects overlap, the first in list order under the tap wins; objects already taken
        // away by a picture cannot be picked.
        for (SegmentInfo segment : segments)
        {
            if (!inpainted.contains(segment.id) && segment.contains(bitmapPt[0], bitmapPt[1]))
            {
                Step step = new Step();
                step.path = segment.path;
                step.fill = true;
                // An erase step clears the object's filled shape in the mask and removes its id in
                // getSelectedSegmentIds.
                step.erase = getSelectedSegmentIds().contains(segment.id);
                step.segmentIds = new ArrayList<>();
                step.segmentIds.add(segment.id);
                pushStep(step);
                return;
            }
        }
    }
}
