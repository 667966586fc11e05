/*
 * Lists search history entries and keyword suggestions in one adapter, styled by an item type
 * fixed when it is built. The header type gives white rows with grey text, and any other type
 * gives dark rows with white text. Suggestion entries (SearchKeyWordResponse.ListBean) show a
 * search icon and no delete button. Other entries show a delete button: when the entry is a
 * LitePalSupport record, it is deleted from storage, removed from the list and the list is
 * redrawn. After that, a "delete" action is reported through onItemAction.
 */
package com.elrebex.design.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrebex.design.R;
import com.elrebex.design.adapter.viewholder.BaseViewHolder;
import com.elrebex.design.db.history.SearchHistory;
import com.elrebex.design.response.SearchKeyWordResponse;
import com.elrebex.design.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * 搜索历史记录
 */
public final class SearchHistoryAdapter extends BaseRecyclerAdapter<SearchHistoryAdapter.StickySearchHistoryViewHolder> {
    /**
     * Shared instance that callers use to get the two row-type constants without touching the
     * private fields.
     */
    public static final Companion Companion = new Companion();

    public static final int getHeaderType() {
        return TYPE_HEADER;
    }

    public static final int getNormalType() {
        return TYPE_NORMAL;
    }

    /**
     * Compared against itemType in bindData to choose the light header styling.
     */
    private static final int TYPE_HEADER = 0;

    private static final int TYPE_NORMAL = 1;
    private final ArrayList<SearchHistory> items = new ArrayList<>();

    /**
     * Set once in the constructor and used for every row, so one adapter never mixes the two
     * stylings.
     */
    private final int itemType;

    /**
     * Returns null for any position outside the list, whereas getItem throws for out-of-range
     * positions other than -1.
     */
    public final SearchHistory getHistoryItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public final int getItemType() {
        return itemType;
    }

    public SearchHistoryAdapter(int itemType) {
        super();
        this.itemType = itemType;
    }

    @Override
    public final Object getItem(int position) {
        // -1 is RecyclerView's NO_POSITION and gives null. Any other out-of-range value throws
        // IndexOutOfBoundsException.
        return position == -1 ? null : items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public StickySearchHistoryViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_key_words, parent, false);
        return new StickySearchHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickySearchHistoryViewHolder holder, int position) {
        SearchHistory data = items.get(position);
        holder.bindData(data);
    }

    /**
     * Replaces all entries and redraws the whole list. data must not be null, because addAll would
     * throw.
     */
    public final void setData(List<? extends SearchHistory> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public static final class Companion {
        private Companion() {
        }

        public final int getDefaultItemType() {
            return getNormalType();
        }

        public final int getDefaultHeaderType() {
            return getHeaderType();
        }
    }

    public final class StickySearchHistoryViewHolder extends BaseViewHolder {

        public final void bindData(SearchHistory history) {
            ((ImageView) itemView.findViewById(R.id.ivDeleteHistory)).setImageResource(R.drawable.ic_search_history_delete_2);

            // The colours are set again on every bind because holders are reused. The white
            // background here is replaced below by the itemType branch.
            itemView.findViewById(R.id.line).setBackgroundColor(ColorUtils.parseHexColor("#EEEEEE"));
            itemView.setBackgroundColor(ColorUtils.parseHexColor("#ffffff"));
            // Suggestion entries cannot be deleted, so their delete button is hidden. Every other
            // entry shows it again in case this holder last showed a suggestion.
            if (history instanceof SearchKeyWordResponse.ListBean) {
                ((ImageView) itemView.findViewById(R.id.ivHistoryIcon)).setImageResource(R.drawable.ic_search);
                itemView.findViewById(R.id.ivDeleteHistory).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.ivDeleteHistory).setVisibility(View.VISIBLE);
                ((ImageView) itemView.findViewById(R.id.ivHistoryIcon)).setImageResource(R.drawable.search_history_1);
            }
            if (getItemType() == Companion.getDefaultHeaderType()) {
                itemView.setBackgroundColor(ColorUtils.parseHexColor("#ffffff"));
                ((TextView) itemView.findViewById(R.id.tvSearchHistory)).setTextColor(ColorUtils.parseHexColor("#999999"));
            } else {
                ((TextView) itemView.findViewById(R.id.tvSearchHistory)).setTextColor(ColorUtils.parseHexColor("#FFFFFF"));
                itemView.setBackgroundColor(ColorUtils.parseHexColor("#FF1F1F1E"));
            }
            TextView textView = itemView.findViewById(R.id.tvSearchHistory);
            textView.setText(history.getHistory());

            ImageView imageView = itemView.findViewById(R.id.ivDeleteHistory);
            // The click listener captures the history entry from this bind, and binding again
            // replaces the listener.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SearchHistory item = history;
                    if (item instanceof SearchHistory) {
                        // Only entries backed by LitePalSupport are deleted from storage and
                        // removed from the list. Any other entry stays listed, but the action is
                        // still reported.
                        if (item instanceof LitePalSupport) {
                            ((LitePalSupport)item).delete();
                            items.remove((SearchHistory)history);
                            notifyDataSetChanged();
                        }
                    }

                    // When a deletion has just called notifyDataSetChanged, the position passed
                    // here may be NO_POSITION (-1), which getItem turns into null.
                    onItemAction(StickySearchHistoryViewHolder.this,
                            "delete", it, history, StickySearchHistoryViewHolder.this.getAdapterPosition());
                }
            });
        }

        public StickySearchHistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
