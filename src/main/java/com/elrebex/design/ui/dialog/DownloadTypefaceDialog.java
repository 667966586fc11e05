/*
 * Bottom dialog that tells the user how much font data a template still needs and downloads those
 * fonts on request. Construction starts a worker-thread pass over the canvas model that adds up
 * the remote sizes of missing text typefaces into fileSize. The total reaches the screen either
 * through that pass's UI-thread post or through initData, whichever runs after the views exist.
 * The start button hands the model to DesignsManager; its progress callbacks move the progress
 * view, and its completion callback notifies the listener and closes the dialog. Every dismissal
 * pauses all FileDownloader tasks.
 */
package com.elrebex.design.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.manager.DesignsManager;
import com.elrebex.design.response.ICommon.ITemplateModel;
import com.elrebex.design.ui.widget.DownloadProgressView;
import com.elrebex.design.util.DownloadUtils;
import com.elrebex.design.util.ToastUtil;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadTypefaceDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Total bytes of typeface files still to fetch; the worker-thread pass writes it and the label
     * formatting reads it.
     */
    private int fileSize = 0;
    private ITemplateModel data;
    /**
     * Highest progress fraction shown so far, used to drop lower reports that arrive later.
     */
    private float oldProgress;

    private TextView tvContent;
    private DownloadProgressView downloadProgressView;
    private Button btnStartDownload;
    private Button btnCancel;
    private String content;
    private DownloadCompleteListener downloadCompleteListener;
    private CanvasModel canvasModel;

    public DownloadTypefaceDialog(Context context, CanvasModel canvasModel) {
        super(context);
        this.canvasModel = canvasModel;

        // Starts as soon as the dialog exists, before it is shown, so the size is often known by
        // the time the views are built.
        getTypefaceSize();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_download_typeface;
    }

    @Override
    protected void initView() {
        tvContent = findViewById(R.id.tvContent);
        downloadProgressView = findViewById(R.id.downloadProgressView);
        btnStartDownload = findViewById(R.id.btnStartDownload);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnStartDownload.setOnClickListener(this);
        // Back presses and outside touches no longer close the dialog; only the buttons or
        // download completion do.
        setCancelable(false);
    }

    @Override
    protected void initData() {
        content = getContext().getResources().getString(R.string.download_typeface_size);
        if(fileSize!=0){
            // Bytes become megabytes with integer division first: 3,670,016 / 1024 is 3584, and
            // 3584 / 1024f is 3.5, shown as "3.50". Any leftover below a whole kilobyte is
            // dropped.
            tvContent.setText(String.format(content, String.format("%.2f", (fileSize/1024/1024f))));
        }

    }

    /**
     * The first call swaps the start button for the progress view; later calls only move the bar.
     */
    public void setProgress(int progress) {
        btnStartDownload.setVisibility(View.INVISIBLE);
        downloadProgressView.setVisibility(View.VISIBLE);
        downloadProgressView.setProgress(progress);
    }

    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            // Dialog.cancel ends in dismiss, so cancelling also pauses the downloads.
            cancel();
        }
        if (view == btnStartDownload) {
            downloadTypeface();
            // Shows the bar at 0 right away, before the first progress callback arrives.
            setProgress(0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // pauseAll acts on every task of the shared FileDownloader instance, not only the ones
        // this dialog started.
        FileDownloader.getImpl().pauseAll();
    }

    private void downloadTypeface(){
        DesignsManager.downloadTypefacesByCanvasModel(canvasModel, new DesignsManager.DownloadTypefaceListCallback() {
            @Override
            public void onDownloadTypefaceCallback(boolean success, String font) {
                // On failure a toast warns that some fonts did not download; the listener gets the
                // flag either way, and then the dialog closes.
                if(!success){
                    ToastUtil.showShort("部分字体下载失败");
                }
                if(downloadCompleteListener!=null){
                    downloadCompleteListener.downloadComplete(success);
                }
                dismiss();
            }

            @Override
            public void onDownloadTypefaceProgress(float length, float progress) {
                // progress is a fraction, so 0.42 becomes 42 on the bar. Reports lower than the
                // last one shown are ignored, so the bar never moves backwards.
                if(progress>=oldProgress){
                    oldProgress = progress;
                    setProgress((int) (progress*100));
                    Log.d("downloadTypeface", "length:"+length+"   progress:"+progress);
                }

            }
        });
    }

    public interface DownloadCompleteListener{
        void downloadComplete(boolean isComplete);
    }

    /***
     * 计算模板文字中尚未下载的字体文件总大小
     */
    private void getTypefaceSize() {
        DesignApplication.getInstance().executeRunnableOnWorkThread(()-> {
            // A null model leaves fileSize at 0 and posts nothing, so the label keeps its layout
            // text.
            if(canvasModel == null){
                return;
            }
            List<CanvasContent> contents = canvasModel.data.contents;
            List<String> typefaces = new ArrayList<>();
            for (CanvasContent content : contents) {
                if ("text".equals(content.type)) {
                    // Relies on every content typed "text" being a CanvasTextContent.
                    CanvasTextContent textContent = (CanvasTextContent) content;
                    String typeface = textContent.textTypeface;
                    // Fonts already on the device are not counted.
                    if (DesignsManager.checkTypefaceExist(typeface)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(typeface)) {
                        continue;
                    }
                    // The list stores each name as written in the model, before ".ttf" is
                    // appended, so a font used by several text items is counted once.
                    if (!typefaces.contains(typeface)) {
                        typefaces.add(typeface);
                        if (!typeface.endsWith(".ttf")) {
                            typeface += ".ttf";
                        }
                        String filePath = "https://assets.example/common/typeface/" + typeface;
                        // Each distinct missing font adds the size DownloadUtils reports for its
                        // remote file.
                        fileSize += DownloadUtils.getFileSize(filePath);
                    }
                }
            }
            // Views may only be touched on the UI thread, so the total is posted back there.
            // If the views are not set up yet, initData() shows the total instead.
            DesignApplication.getInstance().executeRunnableOnUiThread(() -> {
                // Both are null until initView and initData have run; in that case initData shows
                // the total instead.
                if (tvContent != null && content != null) {
                    tvContent.setText(String.format(content, String.format("%.2f", (fileSize / 1024 / 1024f))));
                }
            });
        });
    }

    public void setOnDownloadCompleteListener(DownloadCompleteListener downloadCompleteListener) {
        this.downloadCompleteListener = downloadCompleteListener;
    }
}
