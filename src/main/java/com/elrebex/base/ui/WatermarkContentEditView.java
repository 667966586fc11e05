/*
 * Lets the user manage the text entries of a watermark. It shows a vertical list of items, each
 * with a selection toggle, an icon, editable text and a delete button, plus an add-more button
 * that opens a popup at the bottom of the parent activity. Selected items mirror the content
 * entries held by WatermarkEditManager. Each add, remove or text change of a selected item goes to
 * the listener with the item's rank among selected items, not its list row. Missing typefaces for
 * the edit stage must be downloaded before an item can be selected or edited: directly for foreign
 * locales, through a dialog otherwise.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.WatermarkEditManager;
import com.elrebex.base.ui.dialog.DownloadTypefaceDialog;
import com.elrebex.base.ui.popupWindow.WatermarkAddContentWindow;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印内容编辑视图
 */
public class WatermarkContentEditView extends FrameLayout implements View.OnClickListener, WatermarkAddContentWindow.OnAddContentListener
{
    /**
     * Shows mContentList; its adapter is the WatermarkContentItemAdatper set in the constructor.
     */
    RecyclerView mContentRecyView = null;
    /**
     * Anchor for the add-content popup and source of the window token used to hide the keyboard.
     * While null, the add-more button builds the popup but never shows it, so setParentActivity
     * must be called first.
     */
    private Activity mParentActivity = null;
    /**
     * Created lazily by onAddWatermarkContent or setContentList, and the adapter treats null as an
     * empty list. Holds every item, selected or not, in display order.
     */
    private List<WatermarkContentItem> mContentList = null;
    /**
     * Built on the first add-more click and then reused, with this view registered as its
     * listener.
     */
    private WatermarkAddContentWindow mAddContentWindow = null;

    /**
     * May be null; every callback checks it before calling.
     */
    private OnWatermarkContentEditListener mListener = null;

    public WatermarkContentEditView(@NonNull Context context)
    {
        this(context, null);
    }

    public WatermarkContentEditView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WatermarkContentEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so the lookups below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.view_watermark_content_edit, this);
        mContentRecyView = (RecyclerView) findViewById(R.id.recyv_watermark_content_list);
        findViewById(R.id.txt_watermark_content_addmore).setOnClickListener(this);

        mContentRecyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mContentRecyView.setAdapter(new WatermarkContentItemAdatper());
        // Spacing decoration built from 6 dp values.
        mContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, ScreenUtil.dp2px(6), 0, ScreenUtil.dp2px(6)));
    }

    /**
     * Downloads the current edit stage's typefaces without a dialog. Returns at once, without
     * calling complete, when there is no edit element or stage.
     */
    private void downloadTypefaceDirectly(DesignCallback.OnComplete0 complete)
    {
        CanvasEditElementGroup elementGroup = WatermarkEditManager.getInstance().getEditElement();
        if (elementGroup == null || elementGroup.getEditStage() == null)
        {
            return;
        }

        if (complete != null)
        {
            // complete runs here, before the download is started, so callers go on (for example
            // enabling editing) without waiting for the result.
            complete.onComplete();
        }

        DesignsManager.downloadTypefacesByCanvasModel(elementGroup.getEditStage().getCanvasModel(), elementGroup.getEditStage().getImageUrlPrefix(),
                new DesignsManager.DownloadTypefaceListCallback()
                {
                    @Override
                    public void onDownloadTypefaceProgress(float progress)
                    {
                    }

                    @Override
                    public void onDownloadTypefaceCallback(boolean result, String message)
                    {
                        if (!result)
                        {
                            // A failure only shows a toast; the stage is still updated below.
                            ToastUtil.showShort(R.string.edit_font_download_failed_prompt);
                        }

                        // Applied whether the download succeeded or not. The full rebind then
                        // re-runs isNeedDownloadTypeface for each row, so text fields become
                        // focusable once nothing is missing.
                        DesignsManager.setFullTypeface(elementGroup.getEditStage());
                        if (null != mContentRecyView && null != mContentRecyView.getAdapter())
                        {
                            mContentRecyView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    private boolean isNeedDownloadTypeface()
    {
        CanvasEditElementGroup elementGroup = WatermarkEditManager.getInstance().getEditElement();
        // False when nothing is being edited; otherwise DesignsManager decides whether typefaces
        // are missing.
        return (elementGroup != null ? DesignsManager.checkNeedDownloadTypeface(elementGroup) : false);
    }

    /**
     * Download path for non-foreign locales. The tapped action is not carried out afterwards; the
     * user must tap again once the download completes.
     */
    private void showDownloadTypefaceDialog()
    {
        CanvasEditElementGroup elementGroup = WatermarkEditManager.getInstance().getEditElement();
        if (elementGroup == null || elementGroup.getEditStage() == null)
        {
            return;
        }

        DownloadTypefaceDialog downloadTypefaceDialog = new DownloadTypefaceDialog(getContext(), elementGroup.getEditStage().getCanvasModel(), elementGroup.getEditStage().getImageUrlPrefix());
        downloadTypefaceDialog.show();
        // Success or failure, the stage's typefaces are applied and the list rebound, the same as
        // in downloadTypefaceDirectly.
        downloadTypefaceDialog.setOnDownloadCompleteListener(isSuccess -> {
            DesignsManager.setFullTypeface(elementGroup.getEditStage());
            if (null != mContentRecyView && null != mContentRecyView.getAdapter())
            {
                mContentRecyView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Callback from the add-content popup. Appends the new item unselected, so it is only listed
     * and not yet sent to the listener. For example, with 3 items it is inserted at row 3 and the
     * list scrolls there.
     */
    @Override
    public void onAddWatermarkContent(String text, Bitmap icon)
    {
        if (null == mContentList)
        {
            mContentList = new ArrayList<>();
        }

        int position = mContentList.size();
        WatermarkContentItem item = new WatermarkContentItem();
        item.text = text;
        item.icon = icon;
        item.selected = false;
        mContentList.add(item);
        if (null != mContentRecyView && null != mContentRecyView.getAdapter())
        {
            mContentRecyView.getAdapter().notifyItemInserted(position);
            mContentRecyView.scrollToPosition(position);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Only the add-more button is handled here.
        if (R.id.txt_watermark_content_addmore == id)
        {
            if (null == mAddContentWindow)
            {
                mAddContentWindow = new WatermarkAddContentWindow(getContext());
                mAddContentWindow.setOnAddContentListener(this);
            }

            if (null != mParentActivity)
            {
                mAddContentWindow.showAtLocation(mParentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Called when this view or an ancestor changes visibility. When the view is no longer visible,
     * it closes the popup and hides the soft keyboard so neither stays on screen over the hidden
     * editor.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (View.VISIBLE != visibility)
        {
            if (null != mAddContentWindow && mAddContentWindow.isShowing())
            {
                mAddContentWindow.dismiss();
            }
            if (null != mParentActivity)
            {
                InputMethodManager imm = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mParentActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void setContentEditListener(OnWatermarkContentEditListener listener)
    {
        mListener = listener;
    }

    /**
     * Replaces the items in place. The internal list object stays the same but now holds the given
     * item objects, so later edits change those objects.
     */
    public void setContentList(List<WatermarkContentItem> contentList)
    {
        if (null == mContentList)
        {
            mContentList = new ArrayList<>();
        }
        mContentList.clear();
        mContentList.addAll(contentList);
        if (null != mContentRecyView && null != mContentRecyView.getAdapter())
        {
            mContentRecyView.getAdapter().notifyDataSetChanged();
        }
    }

    public void setParentActivity(Activity parentActivity)
    {
        mParentActivity = parentActivity;
    }

    /**
     * Data for one row. A null icon shows the default text icon. selected is true while the item
     * has been reported to the listener as added and not yet removed.
     */
    public static class WatermarkContentItem
    {
        public String text = "";
        public Bitmap icon = null;
        public boolean selected = false;
    }

    /**
     * position in each callback is the item's rank among selected items (the number of selected
     * rows above it), not its row in the list.
     */
    public interface OnWatermarkContentEditListener
    {
        void onAddWatermarkContent(int position, String content, Bitmap icon);
        void onRemoveWatermarkContent(int position);
        void onModifyWatermarkContent(int position, String content);
    }

    class WatermarkContentItemAdatper extends RecyclerView.Adapter<WatermarkContentItemAdatper.ViewHolder>
    {
        WatermarkContentItemAdatper()
        {
        }

        /**
         * Reports that an item was selected while keeping the maximum from getContentMinMaxNum
         * (index 1). Below the maximum it simply adds. At the maximum it adds, then removes one
         * entry and unselects the last selected row, so the count stays at the maximum. Above the
         * maximum it only shows a toast.
         */
        private void notifyAddWatermarkItemImpl(int position, WatermarkContentItem watermarkContentItem)
        {
            int[] minMax = WatermarkEditManager.getInstance().getContentMinMaxNum();
            int size = WatermarkEditManager.getInstance().getContentEntryList().size();
            if (size < minMax[1])
            {
                if (null != mListener)
                {
                    mListener.onAddWatermarkContent(position, watermarkContentItem.text, watermarkContentItem.icon);
                }
            } else if (size == minMax[1])
            {
                if (null != mListener)
                {
                    int removeIndex = -1;
                    // Example with a maximum of 3 and 3 entries: rank 1 inserts at index 1, which
                    // pushes the old last entry to index 3, and index 3 is removed. Rank 3 appends
                    // at index 3, so the old last entry at index 2 is removed. Either way the
                    // dropped entry belongs to the last selected row.
                    int replaceIndex = WatermarkEditManager.getInstance().getContentEntryList().size();
                    if (position <= (replaceIndex - 1))
                    {
                        removeIndex = replaceIndex;
                    } else if (position == replaceIndex)
                    {
                        removeIndex = replaceIndex - 1;
                    }

                    mListener.onAddWatermarkContent(position, watermarkContentItem.text, watermarkContentItem.icon);
                    if (removeIndex >= 0)
                    {
                        // Runs before the caller marks the new row as selected, so scanning from
                        // the end finds the row whose entry was dropped and clears its flag.
                        for (int i = mContentList.size() - 1; i >= 0; i--)
                        {
                            if (mContentList.get(i).selected)
                            {
                                mContentList.get(i).selected = false;
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        mListener.onRemoveWatermarkContent(removeIndex);
                    }
                }
            } else
            {
                ToastUtil.showShort(R.string.too_many);
            }
        }

        @Override
        public int getItemCount()
        {
            return mContentList == null ? 0 : mContentList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            // Guards against stale positions and a list not yet set.
            if (null == mContentList || position >= mContentList.size())
            {
                return;
            }

            WatermarkContentItem contentItem = mContentList.get(position);
            holder.mSelectImgView.setSelected(contentItem.selected);
            if (null != contentItem.icon)
            {
                int maxSize = 60; // 图标最大尺寸
                // Fits the icon into a 60 by 60 pixel box while keeping its aspect ratio. A 120x40
                // icon gives scale min(0.5, 1.5) = 0.5, so 60x20. Smaller icons are enlarged. The
                // result is then tinted gray.
                float scale = Math.min(maxSize / (float) contentItem.icon.getWidth(), maxSize / (float) contentItem.icon.getHeight());
                Bitmap scaledBmp = ImageUtil.scaleBitmap(contentItem.icon, scale, scale);
                scaledBmp = ImageUtil.setSolidColor(scaledBmp, Color.parseColor("#999999"));
                holder.mIconImgView.setImageBitmap(scaledBmp);
            } else
            {
                holder.mIconImgView.setImageResource(R.drawable.ic_text_grey);
            }
            holder.mContentEditText.setText(contentItem.text);

            // Checked on every bind, so the rebind after a download makes the text editable.
            boolean needDownload = isNeedDownloadTypeface();

            // 编辑内容文字时，要提前下载字体
            boolean editable = !needDownload;
            holder.mContentEditText.setFocusable(editable);
            holder.mContentEditText.setFocusableInTouchMode(editable);

            // Does nothing once the typefaces are present. While they are missing, the
            // foreign-locale path makes this field focusable and opens the keyboard, and the other
            // path shows the download dialog.
            holder.mContentEditText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isNeedDownloadTypeface())
                    {
                        if (AppUtil.isForeignLocale())
                        {
                            downloadTypefaceDirectly(() -> {
                                holder.mContentEditText.setFocusable(true);
                                holder.mContentEditText.setFocusableInTouchMode(true);
                                InputMethodUtils.showKeyBoard(holder.mContentEditText);
                            });
                        } else
                        {
                            showDownloadTypefaceDialog();
                        }
                    }
                }
            });

            // Holders are reused across rows, so the watcher from the previous bind is detached
            // before a new one is added, keeping one per holder.
            if (null != holder.mTextWatcher)
            {
                holder.mContentEditText.removeTextChangedListener(holder.mTextWatcher);
            }
            holder.mTextWatcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Reads the row at the holder's current layout position, so it follows the row
                    // after inserts or removals above it.
                    WatermarkContentItem item = mContentList.get(holder.getLayoutPosition());
                    // Unchanged text is skipped. Only selected rows are reported, using their rank
                    // among selected rows.
                    if (!TextUtils.equals(item.text, s.toString()))
                    {
                        item.text = s.toString();
                        if (item.selected)
                        {
                            int index = 0;
                            for (int i = 0; i < holder.getLayoutPosition(); i++)
                            {
                                if (mContentList.get(i).selected)
                                {
                                    index++;
                                }
                            }
                            if (null != mListener)
                            {
                                mListener.onModifyWatermarkContent(index, item.text);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            };
            holder.mContentEditText.addTextChangedListener(holder.mTextWatcher);
            holder.mSelectImgView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The rank is computed before any change: the count of selected rows above
                    // this one, which is the entry index used for both add and remove.
                    WatermarkContentItem currentItem = mContentList.get(holder.getLayoutPosition());
                    int index = 0;
                    for (int i = 0; i < holder.getLayoutPosition(); i++)
                    {
                        if (mContentList.get(i).selected)
                        {
                            index++;
                        }
                    }
                    if (!currentItem.selected)
                    {
                        // 重新生成样式之前判断字体有没有下载
                        if (isNeedDownloadTypeface())
                        {
                            if (AppUtil.isForeignLocale())
                            {
                                int finalIndex = index;
                                downloadTypefaceDirectly(() -> {
                                    notifyAddWatermarkItemImpl(finalIndex, currentItem);
                                    holder.mSelectImgView.setSelected(!holder.mSelectImgView.isSelected());
                                    currentItem.selected = holder.mSelectImgView.isSelected();
                                });
                            } else
                            {
                                showDownloadTypefaceDialog();
                            }
                            return;
                        } else
                        {
                            notifyAddWatermarkItemImpl(index, currentItem);
                        }
                    } else
                    {
                        int[] minMax = WatermarkEditManager.getInstance().getContentMinMaxNum();
                        // Index 0 is the minimum. Deselecting is refused once the entry count is
                        // at or below it, for example a minimum of 1 with one entry.
                        if (WatermarkEditManager.getInstance().getContentEntryList().size() <= minMax[0])
                        {
                            ToastUtil.showShort(R.string.keep_some);
                            return;
                        }

                        if (null != mListener)
                        {
                            mListener.onRemoveWatermarkContent(index);
                        }
                    }
                    // Flips the view state and copies it into the item, so the flag and the toggle
                    // stay equal.
                    holder.mSelectImgView.setSelected(!holder.mSelectImgView.isSelected());
                    currentItem.selected = holder.mSelectImgView.isSelected();
                }
            });
            holder.mDeleteImgView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    WatermarkContentItem item = mContentList.get(holder.getLayoutPosition());
                    // Unselected rows can always be deleted. A selected row can only be deleted
                    // while the entry count is above the minimum.
                    if (item.selected)
                    {
                        int[] minMax = WatermarkEditManager.getInstance().getContentMinMaxNum();
                        if (WatermarkEditManager.getInstance().getContentEntryList().size() <= minMax[0])
                        {
                            ToastUtil.showShort(R.string.keep_some);
                            return;
                        }
                    }
                    int position = holder.getLayoutPosition();
                    // The rank is taken before the removal, while the list still contains the row.
                    int index = 0;
                    for (int i = 0; i < position; i++)
                    {
                        if (mContentList.get(i).selected)
                        {
                            index++;
                        }
                    }
                    // The row leaves both the list and the adapter even when unselected, but the
                    // listener is told only about selected rows.
                    mContentList.remove(position);
                    notifyItemRemoved(position);

                    if (item.selected && null != mListener)
                    {
                        mListener.onRemoveWatermarkContent(index);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watermark_content, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * Row views. mTextWatcher keeps the watcher attached by the last bind so the next bind can
         * remove it.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView mSelectImgView = null;
            ImageView mIconImgView = null;
            EditText mContentEditText = null;
            ImageView mDeleteImgView = null;

            TextWatcher mTextWatcher = null;

            public ViewHolder(View itemView)
            {
                super(itemView);

                mSelectImgView = (ImageView) itemView.findViewById(R.id.imgv_content_item_select);
                mIconImgView = (ImageView) itemView.findViewById(R.id.imgv_content_item_icon);
                mContentEditText = (EditText) itemView.findViewById(R.id.et_content_item_edit);
                mDeleteImgView = (ImageView) itemView.findViewById(R.id.imgv_content_item_delete);

                // Text starts non-editable until a bind confirms that no typeface download is
                // needed.
                mContentEditText.setFocusable(false);
                mContentEditText.setFocusableInTouchMode(false);
            }
        }
    }
}
