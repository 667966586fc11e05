/*
 * Shows an app update prompt built from an AppUpdateModel. A tap on its progress-bar button
 * downloads the APK into the app's files directory and launches the system installer. The
 * isDownloading flag blocks a second download while one runs, and the download's success or error
 * callback resets it. Progress is drawn on the bar and also passed to an optional OnClickDown
 * listener. The dialog is not cancellable; its close button dismisses it and ends the process when
 * the model marks the upgrade as forced. When built with isMainShow true, a tap also calls
 * Api.AppUpdateConfirm.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiDownloadListener;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.AppUpdateProgressBar;

import java.io.File;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class AppUpdateDialog extends Dialog {

    TextView mContentTextView;
    TextView versionName;
    private Context context;

    /**
     * Optional; receives the same 0 to 100 progress that is drawn on the bar.
     */
    public void setOnDownListener(OnClickDown onDownListener) {
        this.onDownListener = onDownListener;
    }

    private OnClickDown onDownListener;
    private AppUpdateProgressBar progressBar;
    private TextView tv_title;
    private AppUpdateModel app;
      private File apkFile;
    /**
     * Set by the three-argument constructor; when true, a download tap also sends the upgrade
     * confirmation.
     */
    private boolean isMainShow=false;

    public interface OnClickDown {
        void setNotify(int progress);
    }

    /**
     * Exceptions from the framework dismissal are caught and printed, so callers need not guard
     * the call.
     */
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from showing are swallowed without logging.
     */
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }
    /**
     * True between a download tap and that download's success or error callback.
     */
    private boolean isDownloading=false;
    /**
     * Downloads into files/apk/new_version.apk, replacing any earlier file, and drives the
     * progress bar from the download callbacks.
     */
    private void donwload() {
        progressBar.setProgress(0);
        String rootpath=getContext().getFilesDir().getPath() + "/apk/";
        File apkDir = new File(rootpath);
        if (!apkDir.exists()) {
              // mkdir creates only this one level, which is enough because the files directory
              // already exists.
              apkDir.mkdir();
        }
        apkFile = new File(rootpath+"new_version.apk");
        // A file left from an earlier run is removed so the download starts fresh.
        if(apkFile.exists()){
             apkFile.delete();
        }
        Api.getInstance().downLoadFile(app.getApkUrl(), new ApiDownloadListener(rootpath + "new_version.apk") {
            @Override
            public void error(String s) {
                Log.v("qwe", "error =" );
                // Clearing the flag and restoring the button text lets the user tap again to
                // retry; the error message is shown as a toast.
                isDownloading=false;
                progressBar.setState(AppUpdateProgressBar.STATE_DEFAULT);
                progressBar.setProgress(100);
                progressBar.setText(app.getBtnText());
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void progress(float progress, long total, boolean done) {
                // progress is scaled by 100, so 0.42f shows as 42.
                progressBar.setProgress((int) (progress * 100));
                if (AppUpdateDialog.this.onDownListener != null) {
                    AppUpdateDialog.this.onDownListener.setNotify((int) (progress * 100));
                }
            }

            @Override
            public void success() {
                progressBar.setProgress(100);
                // The dialog is dismissed before the installer starts; the returned intent is not
                // used here.
                AppUpdateDialog.this.dismiss();
                getInstallAppIntent(context,apkFile);

                isDownloading=false;
            }
        });
    }
    /**
     * Starts the package installer for the file and returns the intent, or returns null if any
     * step throws.
     */
    public static Intent getInstallAppIntent(Context context, File appFile) {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7.0, file URIs cannot be handed to other apps, so a FileProvider
            // content URI with a read grant is used. The authority must match a provider declared
            // in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否大于等于7.0
                Uri contentUri;
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider.PhotoFileProvider", appFile);

                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {//版本小于7.0
                // Below 7.0, a plain file URI is passed to the installer.
                install.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
            }
            context.startActivity(install);
            return install;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("qwe", "e = " + e.toString() + "  appFile = " + appFile.toString());
        }

        return null;
    }

    /**
     * isMainShow decides whether a download tap also confirms the upgrade with the server.
     */
    public AppUpdateDialog(Context context, AppUpdateModel app,boolean isMainShow) {
        super(context);
        this.context=context;
        this.app=app;
        this.isMainShow=isMainShow;
        init();
    }
    /**
     * Uses a fresh model; wherever its getters return null, init leaves the layout's own texts in
     * place.
     */
    public AppUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
        this.app=new AppUpdateModel();
        init();
    }
    private void init() {
        View view = getLayoutInflater().inflate(R.layout.fragment_update_app_dialog,null,false);//初始化view
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        setContentView(view);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);// 显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is 88 percent of the screen, e.g. 1080 px gives 950 px after truncation; the
        // background behind is dimmed at 0.8.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.88f); // 宽度
        lp.dimAmount = 0.8f; // 背景透明度
        dialogWindow.setAttributes(lp);

        mContentTextView=view.findViewById(R.id.tv_update_info);
        versionName=view.findViewById(R.id.tv_version_name);
        progressBar = view.findViewById(R.id.progress_bar);
        tv_title = view.findViewById(R.id.tv_title);
        progressBar.setState(AppUpdateProgressBar.STATE_DEFAULT);
        // The bar starts full in its default state, so it reads as a button showing the model's
        // button text.
        progressBar.setProgress(100);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   dismiss();
                   // A forced upgrade (value 1) ends the process, so the old version cannot be
                   // used past this prompt.
                   if (app.getForceUpgrade()==1){
                       System.exit(0);
                   }
            }
        });
        if (app.getVersionName() != null) {
            this.versionName.setText(app.getVersionName());
        }
        if (app.getRemark() != null) {
            this.mContentTextView.setText(app.getRemark());
        }
        if (app.getTitle() != null) {
            this.tv_title.setText(app.getTitle());
        }
        if (app.getBtnText() != null) {
            this.progressBar.setText(app.getBtnText());
        }
        progressBar.setOnClickListener(new View.OnClickListener() {
            // RequiresApi only affects lint checks; it does not stop this handler from running on
            // older devices.
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View v) {
                // Ignores taps while a download is running.
                if(isDownloading==true){
                    return;
                }
                isDownloading=true;
                donwload();//普通下载
                // Set after donwload, which has already reset the progress to 0.
                progressBar.setState(AppUpdateProgressBar.STATE_DOWNLOADING);
                // The response to the confirmation call is only logged.
                if (isMainShow){
                     CompositeSubscription compositeSubscription = new CompositeSubscription();
                /* 确认升级 */
                compositeSubscription.add(Api.getInstance().AppUpdateConfirm(context.getPackageName(), app.getChannel(),app.getVersionCode())
                        .subscribe(new Subscriber<BaseResponseAppUpdate<Integer>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.v("123","error e = "+throwable.toString());}

                            @Override
                            public void onNext(BaseResponseAppUpdate<Integer> data) {
                                Log.v("123","s = "+data.getData());
                            }
                        }));
                }

            }
        });
         // Back press and outside touch cannot close the dialog; only the close button or a
         // finished download does.
         setCancelable(false);
    }

}
