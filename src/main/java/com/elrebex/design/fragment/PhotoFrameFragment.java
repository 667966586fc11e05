/*
 * Drives a photo-effect panel for one Element on a Stage: a horizontal list of effects fetched
 * from the API and a horizontal list of the element's colours. bind stores the stage and element,
 * captures the current effect style and starts the request. onResponse fills the effect list,
 * picks the selected item and refreshes the colours. The two inner click listeners apply the
 * chosen effect or open a colour dialog, and both then call refreshColorList. Views are looked up
 * through getCachedView, whose cache is emptied in onDestroyView.
 */
package com.elrebex.design.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.adapter.ColorSelectedListAdapter;
import com.elrebex.design.adapter.EffectListAdapter;
import com.elrebex.design.api.ApiCallHelper;
import com.elrebex.design.api.ApiClient;
import com.elrebex.design.edit.Element;
import com.elrebex.design.edit.Stage;
import com.elrebex.design.manager.CustomEffectManager;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.util.DisplayUtil;
import com.elrebex.design.util.JsonLoader;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.model.EditColorInfoModel;
import com.elrebex.design.model.EditElementCustomData;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.EffectModelResponse;
import com.elrebex.design.ui.dialog.PhotoEffectSelectColorDialogFragment;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;

import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class PhotoFrameFragment extends BaseFragment implements ApiCallHelper.ApiCallback {
  /**
   * A single adapter instance is attached by both initView and updateColorList, so colour updates
   * reach whichever RecyclerView currently shows it.
   */
  private final ColorSelectedListAdapter colorAdapter = new ColorSelectedListAdapter();
  private final EffectListAdapter effectAdapter;
  /**
   * Style string read from the stage at bind time; applyEffectStyle passes it alongside the
   * current string, so the recorded change spans from bind to apply.
   */
  private String effectStyle;
  private Call<BaseListResponse<EffectModelResponse>> requestCall;
  private Element element;
  private Stage stage;

  /**
   * Raw map from view id (boxed int) to the View found under the fragment's root; it may hold null
   * values.
   */
  private HashMap viewCache;

  public PhotoFrameFragment() {
    super();

    this.effectAdapter = new EffectListAdapter(EffectListAdapter.Companion.getPhotoType());
    this.effectStyle = "";
  }

  /**
   * These static accessors are how the inner listener classes reach the fragment's private state.
   */
  public static final EffectListAdapter getEffectAdapter(PhotoFrameFragment fragment) {
    return fragment.effectAdapter;
  }

  public static final Element getElement(PhotoFrameFragment fragment) {
    return fragment.element;
  }

  public static final Stage getStage(PhotoFrameFragment fragment) {
    return fragment.stage;
  }

  public static final void refreshColorList(PhotoFrameFragment fragment) {
    fragment.updateColorList();
  }

  private final void requestEffectList() {
    ApiClient apiClient = ApiClient.getInstance();
    // The call is kept in requestCall so onResponse can tell this request's callback apart from
    // any other call reported to the same ApiCallback.
    this.requestCall = apiClient.getApiService().getEffectList(1, 1, 40);
    ApiCallHelper.enqueue(this.requestCall, this);
  }

  private final void updateColorList() {
    Stage stage = this.stage;
    // Throws if bind has not run yet; initView also reaches this method, so bind must precede view
    // creation.
    Objects.requireNonNull(stage);
    List<EditColorInfoModel> colors = EditColorInfoModel.convert(stage.getElementColorList(this.element));
    int margin = DisplayUtil.dp2px(17.0F);
    // 9个33dp色块排满屏宽(两侧各留边距)后的间距
    int spacing = (DisplayUtil.getScreenWidth(this.getContext()) - margin * 2 - DisplayUtil.dp2px(33.0F) * 9) / 8;
    int rvColorListSelected = R.id.rvColorListSelected;
    RecyclerView recyclerView = (RecyclerView) this.getCachedView(rvColorListSelected);
    // Skipped when the view is not created (getCachedView returns null) or already decorated. The
    // list data is still updated below, and the decoration is added only once per RecyclerView.
    if (recyclerView != null && recyclerView.getItemDecorationCount() == 0) {
      recyclerView = (RecyclerView) this.getCachedView(rvColorListSelected);
      recyclerView.setAdapter(this.colorAdapter);
      recyclerView = (RecyclerView) this.getCachedView(rvColorListSelected);
      RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
      decoration.setSpacing(spacing);
      recyclerView.addItemDecoration(decoration);
    }
    this.colorAdapter.setColorList(colors);
  }

  private final void applyEffectStyle() {
    Stage stage = this.stage;
    Objects.requireNonNull(stage);
    // Reads the stage's current style, so the change recorded below goes from the bind-time string
    // to the current one.
    String dataStr = stage.getElementEffectStyleString(this.element);
    stage = this.stage;
    Objects.requireNonNull(stage);
    stage.recordEffectStyleChange(this.element, this.effectStyle, dataStr);
  }

  public final void applyEffect() {
    this.applyEffectStyle();
  }

  /**
   * Order matters: stage and element are set before requestEffectList, because the response
   * handler and updateColorList require them to be non-null.
   */
  public final void bind(Stage stage, Element element) {
    this.stage = stage;
    this.element = element;
    this.effectStyle = stage.getElementEffectStyleString(element);
    this.requestEffectList();
  }

  @Override
  public void onFailure(Call<Object> call, Throwable t, Object extra) {
    Objects.equals(call, this.requestCall);
  }

  @Override
  public void onResponse(Call<Object> call, Response<Object> response, Object data, Object extra) {
    // Responses to calls other than the stored request are ignored.
    if (Objects.equals(call, this.requestCall)) {
      // Two synthetic entries are put in front of the server list: type 0 at index 0 and type -1
      // at index 1. OnEffectListItemClickListener treats -1 as removing the effect and 0 as
      // restoring the custom style saved in CustomEffectManager.
      EffectModelResponse noneItem = new EffectModelResponse();
      noneItem.setEffectType(0);
      EffectModelResponse noItem = new EffectModelResponse();
      noItem.setEffectType(-1);
      // The list is modified in place, so the adapter receives the server items shifted by two
      // positions.
      BaseListResponse.ResultListBean resultList = (BaseListResponse.ResultListBean) data;
      List effectResponseModelList = resultList.getList();
      effectResponseModelList.add(0, noneItem);
      effectResponseModelList.add(1, noItem);
      this.effectAdapter.setEffectList(effectResponseModelList);
      Stage stage = this.stage;
      Objects.requireNonNull(stage);
      // With no effect style on the element, the type -1 entry at index 1 is marked selected;
      // otherwise the adapter picks its selection from the stage and element.
      if (TextUtils.isEmpty(stage.getElementEffectStyleString(this.element))) {
        this.effectAdapter.setSelected((EffectModelResponse) effectResponseModelList.get(1));
      } else {
        stage = this.stage;
        Objects.requireNonNull(stage);
        Element element = this.element;
        Objects.requireNonNull(element);
        this.effectAdapter.setSelectedByElement(stage, element);
      }

      this.updateColorList();
    }

  }

  @Override
  public void initData() {
  }

  @Override
  public void initView() {
    int rvColorListSelected = R.id.rvColorListSelected;
    RecyclerView recyclerView = (RecyclerView) this.getCachedView(rvColorListSelected);
    // Orientation 0 is LinearLayoutManager.HORIZONTAL, so both lists scroll sideways.
    recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext(), 0, false));
    recyclerView = (RecyclerView) this.getCachedView(rvColorListSelected);
    recyclerView.setAdapter(this.colorAdapter);
    ((RecyclerView) this.getCachedView(rvColorListSelected)).addOnItemTouchListener(new OnEffectColorItemClickListener((RecyclerView) this.getCachedView(rvColorListSelected)));
    int rvStrokeEffect = R.id.rvStrokeEffect;
    recyclerView = (RecyclerView) this.getCachedView(rvStrokeEffect);
    recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext(), 0, false));
    ((RecyclerView) this.getCachedView(rvStrokeEffect)).addOnItemTouchListener(new OnEffectListItemClickListener((RecyclerView) this.getCachedView(rvStrokeEffect)));
    recyclerView = (RecyclerView) this.getCachedView(rvStrokeEffect);
    // The count check keeps a repeated initView on the same view from stacking a second 9dp
    // spacing decoration.
    if (recyclerView.getItemDecorationCount() == 0) {
      recyclerView = (RecyclerView) this.getCachedView(rvStrokeEffect);
      RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
      decoration.setSpacing(DisplayUtil.dp2px(9.0F));
      recyclerView.addItemDecoration(decoration);
    }

    recyclerView = (RecyclerView) this.getCachedView(rvStrokeEffect);
    recyclerView.setAdapter(this.effectAdapter);
    // Fills the colour list straight away from the bound stage; this throws if bind has not run.
    this.updateColorList();
  }

  @Override
  public int getLayoutId() {
    return 2131427434;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The cache is emptied with the view so that views from the destroyed hierarchy are not handed
    // out after the view is recreated.
    this.clearViewCache();
  }

  public void clearViewCache() {
    HashMap cache = this.viewCache;
    if (cache != null) {
      cache.clear();
    }

  }

  /**
   * Lazily creates the cache, then finds and stores the view by id under the current root. It
   * returns null when the fragment has no view. A cached null counts as a miss, so the lookup is
   * retried on the next call.
   */
  public View getCachedView(int i) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(i);
    if (view == null) {
      View root = this.getView();
      if (root == null) {
        return null;
      }

      view = root.findViewById(i);
      this.viewCache.put(i, view);
    }

    return view;
  }

  public final class OnEffectColorItemClickListener extends OnRecyclerViewItemClickListener {
    public OnEffectColorItemClickListener(RecyclerView recyclerView) {
      super(recyclerView);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh) {
      // The adapter position is passed to the dialog as the index of the colour being edited;
      // confirming the dialog rebuilds the colour list from the stage.
      int position = vh.getAdapterPosition();
      PhotoEffectSelectColorDialogFragment dialog = new PhotoEffectSelectColorDialogFragment();
      FragmentManager fragmentManager = PhotoFrameFragment.this.getChildFragmentManager();
      Stage stage = PhotoFrameFragment.getStage(PhotoFrameFragment.this);
      Objects.requireNonNull(stage);
      Element element = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
      Objects.requireNonNull(element);
      dialog.showDialog(fragmentManager, "", stage, element, position);
      dialog.setOnConfirmClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          PhotoFrameFragment.refreshColorList(PhotoFrameFragment.this);
        }
      });
    }
  }

  public final class OnEffectListItemClickListener extends OnRecyclerViewItemClickListener {
    public OnEffectListItemClickListener(RecyclerView recyclerView) {
      super(recyclerView);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh) {
      int position = vh.getAdapterPosition();
      // Types -1 and 0 come from the synthetic entries added in onResponse, and type 1 loads its
      // style asynchronously. Any other type only updates the selection below.
      EffectModelResponse effect = PhotoFrameFragment.getEffectAdapter(PhotoFrameFragment.this).getItem(position);
      EditElementCustomData customData;
      EditElementCustomData.PhotoEffectInfo customInfo;
      Element element;
      switch (effect.getEffectType()) {
        case -1:
          // Removes the effect from the stage, then writes PHOTO_EFFECT custom data with template
          // id -1, keeping any other fields that EditElementCustomData.create keeps from the
          // element's existing data.
          Objects.requireNonNull(PhotoFrameFragment.getStage(PhotoFrameFragment.this)).removeElementEffect(PhotoFrameFragment.getElement(PhotoFrameFragment.this));
          element = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
          customData = EditElementCustomData.create(element != null ? element.getCustomData() : null);
          customInfo = new EditElementCustomData.PhotoEffectInfo();
          customInfo.setWordTemplateId(-1L);
          customData.setCustomType(EditElementCustomData.PHOTO_EFFECT);
          customData.setData(customInfo);
          element = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
          if (element != null) {
            element.setCustomData(customData.toJson());
          }
          break;
        case 0:
          // Restores the style saved for this element in CustomEffectManager. An empty saved style
          // falls back to removing the effect, the same as type -1.
          String savedStyleString = CustomEffectManager.getInstance().getEffectStyle(PhotoFrameFragment.getElement(PhotoFrameFragment.this));
          if (TextUtils.isEmpty(savedStyleString)) {
            Objects.requireNonNull(PhotoFrameFragment.getStage(PhotoFrameFragment.this)).removeElementEffect(PhotoFrameFragment.getElement(PhotoFrameFragment.this));
          } else {
            Objects.requireNonNull(PhotoFrameFragment.getStage(PhotoFrameFragment.this)).setElementEffectStyle(PhotoFrameFragment.getElement(PhotoFrameFragment.this), savedStyleString);
          }

          element = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
          customData = EditElementCustomData.create(element != null ? element.getCustomData() : null);
          customInfo = new EditElementCustomData.PhotoEffectInfo();
          customInfo.setWordTemplateId(-1L);
          customData.setCustomType(EditElementCustomData.PHOTO_EFFECT);
          customData.setData(customInfo);
          element = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
          if (element != null) {
            element.setCustomData(customData.toJson());
          }
          break;
        case 1:
          // The style is delivered later through the callback. Until it arrives the element keeps
          // its old style, and on failure nothing is changed.
          effect.getJsonData(new JsonLoader.JsonCallback() {
                    @Override
                    public final void onResult(boolean success, String strokeStyle) {
                      if (success) {
                        Element target = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
                        EditElementCustomData customData = EditElementCustomData.create(target != null ? target.getCustomData() : null);
                        target = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
                        if (target != null) {
                          target.setCustomData(customData.toJson());
                        }
                        EditElementCustomData.PhotoEffectInfo customInfo = new EditElementCustomData.PhotoEffectInfo();
                        // The element's custom data records this effect's word template id, unlike
                        // the -1 stored for the synthetic entries.
                        customInfo.setWordTemplateId(effect.getWordTemplateId());
                        customData.setData(customInfo);
                        customData.setCustomType(EditElementCustomData.PHOTO_EFFECT);
                        target = PhotoFrameFragment.getElement(PhotoFrameFragment.this);
                        if (target != null) {
                          target.setCustomData(customData.toJson());
                        }
                        Objects.requireNonNull(PhotoFrameFragment.getStage(PhotoFrameFragment.this)).setElementEffectStyle(PhotoFrameFragment.getElement(PhotoFrameFragment.this), strokeStyle);
                        // Refreshes the colours again because the colour list derives from the
                        // newly applied style, and this callback can land after the refresh at the
                        // end of onItemClick.
                        PhotoFrameFragment.refreshColorList(PhotoFrameFragment.this);
                      }

                    }
                  });
      }

      // Runs right after the switch for every type, so for type 1 the selection and colour refresh
      // happen before the asynchronous style has been applied.
      PhotoFrameFragment.getEffectAdapter(PhotoFrameFragment.this).setSelected(effect);
      PhotoFrameFragment.refreshColorList(PhotoFrameFragment.this);
    }
  }
}
