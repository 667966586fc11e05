/*
 * Shows a row of import slots, each holding an imported photo path or an empty string, with a
 * placeholder image taken by index from a parallel list. The selected slot is never set directly:
 * updateSelectedPosition picks the first empty slot and runs again whenever setImportedPhotoList
 * or setPhotoPath changes the slots. setPhotoPath fills or clears one slot, rebinds that slot and
 * the old and new selected slots, then hands the list to the OnPhotoImportListener. The delete
 * button on a filled slot calls setPhotoPath with an empty string. The number of slots changes
 * only through setImportedPhotoList.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoImportListAdpater extends RecyclerView.Adapter<PhotoImportListAdpater.ViewHolder> {
    // 添加到导入列表的图片URL列表
    private List<String> mImportedPhotoList;
    /**
     * Placeholder paths matched to slots by index; the list may be shorter than the slot list.
     */
    private List<String> mPlaceholdPhotoList;
    private OnPhotoImportListener mPhotoImportListener;
    // 选中的位置必须是一个没有图片的位置
    private int mSelectedPosition = -1;

    /**
     * 0 or less means the 70 dp default is used.
     */
    private int mItemViewWidth = 0;

    /**
     * Resets to -1 first, so a list with no empty slot, or no list at all, ends with nothing
     * selected. For ["a", "", ""] the result is 1; TextUtils.isEmpty treats a null path as empty
     * too.
     */
    private void updateSelectedPosition() {
        mSelectedPosition = -1;
        if (mImportedPhotoList == null || mImportedPhotoList.isEmpty()) {
            return;
        }

        for (int i = 0; i < mImportedPhotoList.size(); i++) {

            if (TextUtils.isEmpty(mImportedPhotoList.get(i))) {
                mSelectedPosition = i;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mImportedPhotoList == null ? 0 : mImportedPhotoList.size();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Copies the paths into the adapter's own list; null leaves no slots. The selection is
     * recomputed before the full rebind so every slot draws its box against the new value.
     */
    public void setImportedPhotoList(List<String> photoList) {
        if (mImportedPhotoList == null) {
            mImportedPhotoList = new ArrayList<>();
        }

        mImportedPhotoList.clear();
        if (photoList != null) {
            mImportedPhotoList.addAll(photoList);
        }
        updateSelectedPosition();

        notifyDataSetChanged();
    }

    public void setItemViewWidth(int itemWidth) {
        mItemViewWidth = itemWidth;
        notifyDataSetChanged();
    }

    public void setOnPhotoImportListener(OnPhotoImportListener listener) {
        mPhotoImportListener = listener;
    }

    public void setPhotoPath(int index, String path) {
        if (mImportedPhotoList == null) {
            return;
        }

        // Out-of-range indexes are ignored with no rebind and no callback.
        if (0 <= index && index < mImportedPhotoList.size()) {
            mImportedPhotoList.set(index, path);
            notifyItemChanged(index);
            // The old selection is saved before recomputing so both boxes can be redrawn. For
            // slots ["", "", ""] with 0 selected, setPhotoPath(0, "p") selects 1 and rebinds slots
            // 0 and 1.
            int oldSelectedPosition = mSelectedPosition;
            updateSelectedPosition();

            if (-1 != oldSelectedPosition) {
                notifyItemChanged(oldSelectedPosition);
            }

            if (-1 != mSelectedPosition) {
                notifyItemChanged(mSelectedPosition);
            }

            if (mPhotoImportListener != null) {
                // The listener receives the adapter's own list object, not a copy.
                mPhotoImportListener.onPhotoImportedListChanged(mImportedPhotoList);
            }
        }
    }

    public void setPlaceholdPhotoList(List<String> photoList) {
        // Keeps the caller's list object itself.
        mPlaceholdPhotoList = photoList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mImportedPhotoList == null || position >= mImportedPhotoList.size()) {
            return;
        }

        // 导入图片占位的图片
        String placeholdImgUrl = "";
        // A slot with no placeholder entry gets an empty string, which makes bindData clear the
        // placeholder image.
        if (mPlaceholdPhotoList != null && position < mPlaceholdPhotoList.size()) {
            placeholdImgUrl = mPlaceholdPhotoList.get(position);
        }
        holder.bindData(mImportedPhotoList.get(position), placeholdImgUrl);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_import, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mPhotoContentLayout;
        private FrameLayout mPlaceholdContentLayout;
        private ImageView mPlaceholdImgView;
        private ImageView mPhotoImgView;
        private View mSelectBoxView;
        private TextView mNumberTxtView;

        private ImageView mDeleteImgView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPhotoContentLayout = itemView.findViewById(R.id.flayout_photo_content);
            mPlaceholdContentLayout = itemView.findViewById(R.id.flayout_placehold_content);
            mPlaceholdImgView = itemView.findViewById(R.id.imgv_placehold);
            mPhotoImgView = itemView.findViewById(R.id.imgv_photo);
            mSelectBoxView = itemView.findViewById(R.id.view_photo_select_box);
            mNumberTxtView = itemView.findViewById(R.id.txt_photo_number);
            mDeleteImgView = itemView.findViewById(R.id.imgv_photo_delete);
        }

        public void bindData(String photoImgUrl, String placeholdImgUrl) {
            // Only the photo frame is resized, not the whole item view.
            ViewGroup.LayoutParams layoutParams = mPhotoContentLayout.getLayoutParams();
            int itemWidth;
            if (mItemViewWidth > 0) {
                itemWidth = mItemViewWidth;
            } else {
                itemWidth = ScreenUtil.dp2px(70);
            }
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            mPhotoContentLayout.setLayoutParams(layoutParams);

            // Slot numbers are shown starting at 1.
            mNumberTxtView.setText(String.valueOf(getAdapterPosition() + 1));

            if (!TextUtils.isEmpty(placeholdImgUrl)) {
                RequestOptions options = new RequestOptions();
                Glide.with(itemView)
                        .load(placeholdImgUrl)
                        .apply(options.centerCrop())
                        .into(mPlaceholdImgView);
            } else {
                Glide.with(itemView).clear(mPlaceholdImgView);
            }

            // A filled slot shows its photo and the delete button and hides the placeholder; an
            // empty slot does the reverse.
            if (!TextUtils.isEmpty(photoImgUrl)) {
                mPhotoImgView.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                Glide.with(itemView)
                        .load(photoImgUrl)
                        .apply(options.centerCrop())
                        .into(mPhotoImgView);

                mDeleteImgView.setVisibility(View.VISIBLE);
                mPlaceholdContentLayout.setVisibility(View.GONE);
            } else {
                mPhotoImgView.setVisibility(View.GONE);
                mDeleteImgView.setVisibility(View.GONE);
                mPlaceholdContentLayout.setVisibility(View.VISIBLE);
            }

            mSelectBoxView.setVisibility(getAdapterPosition() == mSelectedPosition ? View.VISIBLE : View.GONE);

            mDeleteImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, so it follows the
                    // holder if rows have moved.
                    int position = getAdapterPosition();
                    if (mImportedPhotoList != null && position >= 0 && position < mImportedPhotoList.size()) {
                        setPhotoPath(position, "");
                    }
                }
            });
        }
    }

    public interface OnPhotoImportListener {
        void onPhotoImportedListChanged(List<String> photoList);
    }
}
