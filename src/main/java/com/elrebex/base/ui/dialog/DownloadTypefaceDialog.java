/*
 * Bottom dialog that asks before downloading the typefaces a canvas model's text needs, then shows
 * the download's progress. The constructor starts a work-thread pass that sums the remote sizes of
 * missing typefaces into fileSize and then posts the formatted total to the UI thread. initData
 * also shows the total if it is already known, and loads the format string that the posted update
 * uses. Pressing start calls DesignsManager and turns the start button into a progress bar; the
 * final callback informs the listener and dismisses.
 */
package com.elrebex.base.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.response.ICommon.ITemplateModel;
import com.elrebex.base.ui.widget.DownloadProgressView;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadTypefaceDialog extends BaseBottomDialog implements View.OnClickListener {

    private TextView tvContent;
    private DownloadProgressView downloadProgressView;
    private Button btnCancel;
    private Button btnStartDownload;

    private DownloadCompleteListener downloadCompleteListener;
    /**
     * Total bytes still to fetch, written on a work thread and read on the UI thread, hence
     * volatile; it stays 0 until the sum is done.
     */
    private volatile int fileSize = 0;
    private ITemplateModel data;
    private String content;
    private String urlPrefix;
    /**
     * Highest progress shown so far, starting at 0.
     */
    private float oldProgress;
    private CanvasModel canvasModel;

    public DownloadTypefaceDialog(Context context, CanvasModel canvasModel, String urlPrefix) {
        super(context);
        this.canvasModel = canvasModel;
        this.urlPrefix = urlPrefix;
        getTypefaceSize();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_download_typeface;
    }

    @Override
    protected void initData() {
        content = getContext().getResources().getString(R.string.download_typeface_size_format);
        if (fileSize != 0) {
            // Bytes are shown as megabytes with two decimals: 5,242,880 / 1024 = 5120, and 5120 /
            // 1024.0 = 5.00.
            tvContent.setText(String.format(content, String.format("%.2f", fileSize / 1024 / 1024.0f)));
        }
    }

    @Override
    protected void initView() {
        tvContent = (TextView) findViewById(R.id.tvContent);
        downloadProgressView = (DownloadProgressView) findViewById(R.id.downloadProgressView);
        btnStartDownload = (Button) findViewById(R.id.btnStartDownload);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(this);
        btnStartDownload.setOnClickListener(this);

        //避免点击外面和后退键取消
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {

        // Pressing start hides its own button through setProgress, so it cannot be pressed twice.
        if (v == btnCancel) {
            cancel();
        }
        if (v == btnStartDownload) {
            downloadTypeface();
            setProgress(0);
        }

    }

    public void setOnDownloadCompleteListener(DownloadCompleteListener downloadCompleteListener) {
        this.downloadCompleteListener = downloadCompleteListener;
    }

    public void setProgress(int progress) {
        btnStartDownload.setVisibility(View.INVISIBLE);
        downloadProgressView.setVisibility(View.VISIBLE);
        downloadProgressView.setProgress(progress);
    }

    private void downloadTypeface() {
        DesignsManager.downloadTypefacesByCanvasModel(canvasModel, urlPrefix, new DesignsManager.DownloadTypefaceListCallback() {
            @Override
            public void onDownloadTypefaceProgress(float progress) {
                // A progress value lower than one already shown is dropped, so the bar never moves
                // backwards; the value is scaled by 100, e.g. 0.42 shows 42.
                if (progress >= oldProgress) {
                    oldProgress = progress;
                    int value = (int) (progress * 100);
                    setProgress(value);
                }
            }

            @Override
            public void onDownloadTypefaceCallback(boolean isSuccess, String msg) {
                // A failure shows a toast, but the listener is told either way and the dialog
                // closes in both cases.
                if (!isSuccess) {
                    ToastUtil.showShort(R.string.edit_font_download_failed_prompt);
                }

                if (downloadCompleteListener != null) {
                    downloadCompleteListener.downloadComplete(isSuccess);
                }
                dismiss();
            }
        });
    }

    private void getTypefaceSize() {
        BaseApplication.getDefaultApplication().executeRunnableOnWorkThread(() -> {
            if (canvasModel == null) {
                return;
            }

            // Text contents are gathered from the top level and from the direct members of groups;
            // content nested deeper is not scanned.
            List<CanvasContent> contentList = canvasModel.data.contents;
            List<String> typefaceList = new ArrayList();
            List<CanvasTextContent> textContentList = new ArrayList();
            for (CanvasContent item : contentList) {
                if ("text".equals(item.type)) {
                    //文字类型
                    textContentList.add((CanvasTextContent) item);
                } else if ("group".equals(item.type)) {
                    //群组类型
                    CanvasGroupContent groupContent = (CanvasGroupContent) item;
                    for (CanvasContent canvasContent : groupContent.members) {
                        if ("text".equals(canvasContent.type)) {
                            textContentList.add((CanvasTextContent) canvasContent);
                        }
                    }
                }
            }
            String url;
            int total = 0;
            for (CanvasTextContent textContent : textContentList) {
                String typefaceName = textContent.textTypeface;
                // A typeface is counted only when it has a name, is not present locally and has
                // not been counted yet; e.g. texts using Foo, Foo and an empty name lead to one
                // size lookup for Foo.ttf.
                if (DesignsManager.checkTypefaceExist(typefaceName)) {
                    //本地已存在直接跳过
                    continue;
                }

                if (TextUtils.isEmpty(typefaceName)) {
                    //字体名称为空，不需要下载直接跳过
                    continue;
                }

                if (typefaceList.contains(typefaceName)) {
                    //已经存入列表不需要下载重复的字体
                    continue;
                }

                typefaceList.add(typefaceName);

                // The name gets a .ttf suffix when it lacks one, before its size is fetched from
                // the remote address.
                if (!typefaceName.endsWith(".ttf")) {
                    typefaceName = typefaceName + ".ttf";
                }

                url = "https://cdn.fontstore.example/" + typefaceName;
                total += DownloadUtils.getFileSize(url);

            }
            fileSize = total;
            BaseApplication.getDefaultApplication().executeRunnableOnUiThread(() -> {
                tvContent.setText(String.format(content, String.format("%.2f", fileSize / 1024 / 1024.0f)));
            });
        });
    }

    public interface DownloadCompleteListener {
        void downloadComplete(boolean isSuccess);
    }
}
