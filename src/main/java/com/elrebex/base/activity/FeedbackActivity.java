/*
 * Lets the user write a feedback message, attach up to nine existing image files and give a phone
 * number or email address, then uploads it all. The photo grid is held by the adapter as one list.
 * While it has fewer than nine photos, its last entry is an add-photo placeholder, which onCreate,
 * onActivityResult and the delete callback each rebuild or restore. Tapping the placeholder opens
 * the photo picker, whose result comes back to onActivityResult under REQUEST_CODE_ADD_PHOTOS. On
 * send, feedbackImpl checks the input, compresses each image into a temporary directory for this
 * submission, zips that directory and passes the zip path to the feedback API. It deletes the
 * temporary files once a response or an error arrives.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.FeedbackPhotoListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.model.FeedbackPhotoContent;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.elrebex.base.util.ZipUtil;
import com.elrebex.base.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener, FeedbackPhotoListAdapter.OnFeedbackPhotoListener
{
    /**
     * Request code passed to the photo picker and matched in onActivityResult to pick out the
     * picker's result.
     */
    private static final int REQUEST_CODE_ADD_PHOTOS = 3012;
    private ConstraintLayout mTopBarLayout;
    // 常见问题布局
    private LinearLayout mCommonQuestionsLayout;
    private EditText mFeedbackDescEt;
    // 问题反馈图片列表
    private RecyclerView mFeedbackPhotoListRecyView;
    /**
     * Owns the photo list shown in the grid; every read and change of the selection in this class
     * goes through it.
     */
    private FeedbackPhotoListAdapter mFeedbackPhotoListAdapter;
    private EditText mContactInfoEt;

    /**
     * Counter appended to the temporary directory path to give each compressed copy its own name,
     * such as 0.jpg then 1.png. It is read and advanced under a lock on this activity because each
     * image is compressed on its own io thread.
     */
    private int mIndex = 0;

    /**
     * 启动反馈Activity
     */
    public static void launchActivity(Context context)
    {
        // Opens the screen with no prefilled text and no attached photos.
        launchActivity(context, "", null);
    }


    /**
     * Extras are added only when non-empty, so onCreate gets null for EXTRA_CONTENT or
     * EXTRA_PHOTO_PATH_LIST when the caller had nothing to pass.
     */
    public static void launchActivity(Context context, String content, ArrayList<String> imageList)
    {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if(!TextUtils.isEmpty(content))
        {
            intent.putExtra("EXTRA_CONTENT", content);
        }

        if(imageList != null && !imageList.isEmpty())
        {
            intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", imageList);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUEST_CODE_ADD_PHOTOS == requestCode && Activity.RESULT_OK == resultCode)
        {
            // The picker returns its selection under the same extra key that launchActivity uses
            // for prefilled photos.
            ArrayList<String> selectImagePathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            // 选取图片为空
            if(selectImagePathList == null || selectImagePathList.isEmpty())
            {
                return;
            }

            // Rebuilds the whole list: it keeps the current real photos in order, drops the
            // trailing placeholder, appends the picked paths and re-adds the placeholder if there
            // is room. Example: 7 photos plus the placeholder and 4 picked files that all exist; 2
            // of them reach the cap of 9, the other 2 are dropped and no placeholder is added.
            List<FeedbackPhotoContent> feedbackPhotoContentList = mFeedbackPhotoListAdapter.getFeedbackPhotoList();
            // 先移除图片添加项
            List<FeedbackPhotoContent> removeAddPhotoContentList = new ArrayList<>();
            for(FeedbackPhotoContent feedbackPhotoContent : feedbackPhotoContentList)
            {
                if(!feedbackPhotoContent.mIsAddPhotoItem)
                {
                    removeAddPhotoContentList.add(feedbackPhotoContent);
                }
            }

            // 添加选取的图片
            for(String path : selectImagePathList)
            {
                // 当图片总数等于9时终止添加图片
                if(removeAddPhotoContentList.size() >= 9)
                {
                    break;
                }

                // A picked path whose file is missing is skipped and takes no slot toward the cap.
                if(FileUtil.isFileExist(path))
                {
                    removeAddPhotoContentList.add(new FeedbackPhotoContent(path, false));
                }
            }

            // 小于9张时添加
            if(removeAddPhotoContentList.size() < 9)
            {
                // 添加项
                removeAddPhotoContentList.add(new FeedbackPhotoContent("", true));
            }
            // Replaces the adapter's list instead of appending to it, so the old placeholder
            // cannot remain next to the new one.
            mFeedbackPhotoListAdapter.setFeedbackPhotoList(removeAddPhotoContentList);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_back == id)
        {
            finish();
        } else if (R.id.txt_question == id)
        {
            WebViewActivity.launchActivity(this, getString(R.string.common_question), UrlUtil.getQuestionUrl());
        } else if (R.id.txt_send_feedback == id)
        {
            // Input checks and the whole upload chain start here.
            feedbackImpl();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mCommonQuestionsLayout = findViewById(R.id.llayout_common_questions);
        mFeedbackDescEt = findViewById(R.id.et_feedback_desc);
        mFeedbackPhotoListRecyView = findViewById(R.id.recyv_feedback_photo_list);
        mContactInfoEt = findViewById(R.id.et_contact_info);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_question).setOnClickListener(this);
        findViewById(R.id.txt_send_feedback).setOnClickListener(this);

        // Gives the top bar a 2 dp elevation so it casts a shadow over the content.
        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));

        // 国际化处理
        if(AppUtil.isForeignLocale())
        {
            mCommonQuestionsLayout.setVisibility(View.GONE);
        }

        // Three columns, so the nine-photo cap fills at most three rows.
        mFeedbackPhotoListRecyView.setLayoutManager(new GridLayoutManager(this, 3));
        mFeedbackPhotoListAdapter = new FeedbackPhotoListAdapter();
        mFeedbackPhotoListAdapter.setOnFeedbackPhotoListener(this);
        mFeedbackPhotoListRecyView.setAdapter(mFeedbackPhotoListAdapter);
        mFeedbackPhotoListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // A 3 dp inset on every side of each cell gives 6 dp between neighbouring photos
                // and 3 dp at the grid's outer edge.
                int padding = ScreenUtil.dp2px(3);
                outRect.set(padding, padding, padding, padding);
            }
        });

        String content = "";
        // 获取传递进来的内容
        List<FeedbackPhotoContent> imageContentList = new ArrayList<>();
        if(getIntent() != null)
        {
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default.
            content = getIntent().getStringExtra("EXTRA_CONTENT");
            List<String> photoPathList = getIntent().getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if(photoPathList != null && !photoPathList.isEmpty())
            {
                for(String path : photoPathList)
                {
                    // Prefilled paths whose file no longer exists are dropped. Unlike
                    // onActivityResult, this loop has no cap of nine, and the placeholder below is
                    // added only while the list has fewer than nine entries.
                    if(FileUtil.isFileExist(path))
                    {
                        imageContentList.add(new FeedbackPhotoContent(path, false));
                    }
                }
            }
        }

        // 添加项
        if(imageContentList.size() < 9)
        {
            // 添加项
            imageContentList.add(new FeedbackPhotoContent("", true));
        }

        mFeedbackDescEt.setText(content);
        mFeedbackPhotoListAdapter.setFeedbackPhotoList(imageContentList);
    }

    @Override
    public void onFeedbackPhotoItemClick(int position, FeedbackPhotoContent feedbackPhotoContent)
    {
        // Only the placeholder cell reacts to a tap; tapping a real photo does nothing here.
        // onActivityResult trims the result to nine photos in total, however many are picked.
        if(feedbackPhotoContent != null && feedbackPhotoContent.mIsAddPhotoItem)
        {
            PhotoPickerActivity.launchActivityForResult(this, REQUEST_CODE_ADD_PHOTOS, true, 9, "");
        }
    }

    @Override
    public void onFeedbackPhotoItemDelete(int position, FeedbackPhotoContent feedbackPhotoContent)
    {
        // If the list was full with nine photos and no placeholder, the last item after removal is
        // still a photo, so a placeholder is appended to let the user add images again.
        mFeedbackPhotoListAdapter.removeFeedbackPhotoByPosition(position);
        // 若不存在最后添加按钮的item就添加到末尾
        List<FeedbackPhotoContent> feedbackPhotoList = mFeedbackPhotoListAdapter.getFeedbackPhotoList();
        FeedbackPhotoContent endPhotoContent = feedbackPhotoList.get(feedbackPhotoList.size() - 1);
        if(!endPhotoContent.mIsAddPhotoItem)
        {
            mFeedbackPhotoListAdapter.addFeedbackPhoto(new FeedbackPhotoContent("", true));
        }
    }

    /**
     * Collects the text and the real photo paths from the adapter, leaving out the placeholder.
     * Sending needs at least some text or one photo, plus a valid contact.
     */
    private void feedbackImpl()
    {
        // 文本内容
        String content = mFeedbackDescEt.getText().toString().trim();
        List<FeedbackPhotoContent> feedbackPhotoContentList = mFeedbackPhotoListAdapter.getFeedbackPhotoList();
        // 图片列表
        List<String> imagePathList = new ArrayList<>();
        for(FeedbackPhotoContent photoContent : feedbackPhotoContentList)
        {
            // 移除添加图片项
            if(photoContent.mIsAddPhotoItem)
            {
                continue;
            }
            imagePathList.add(photoContent.mPhotoPath);
        }

        // 文本内容和图片列表全为空
        if(TextUtils.isEmpty(content) && imagePathList.isEmpty())
        {
            ToastUtil.showShort(R.string.add_text_or_image);
            return;
        }

        String contactInfo = mContactInfoEt.getText().toString().trim();
        // The contact field must pass at least one of the phone-number check or the email-address
        // check before anything is sent.
        if(!LoginUtil.checkIsPhoneNumber(contactInfo) && !LoginUtil.checkIsEmailAddress(contactInfo))
        {
            ToastUtil.showShort(R.string.input_correct_phone_or_email_please);
            return;
        }
        ProgressUtils.showLoadingDialog(FeedbackActivity.this, getString(R.string.uploading), LoadingDialog.BG_MODE_WHITE);
        // A new UUID for each submission keys both the temporary image directory and the zip path,
        // so the subscriber can rebuild the same zip path for cleanup.
        String uuid = UUID.randomUUID().toString();

        // 1. 先检测图片文件是否存在
        // 2. 将图片压缩到临时目录
        // 3. 将文件夹压缩成Zip
        // 4. 进行反馈接口的请求
        String tempImageDirPath = PathUtil.getImageTempPath(uuid);
        // Each path is filtered, compressed on an io thread and then gathered by toList, so the
        // zip step runs once, after every compression has finished. Because of the observeOn
        // calls, the filter and the zip step run on the main thread.
        Observable.from(imagePathList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 移除文件不存在的path
                .filter(path -> {
                    if (TextUtils.isEmpty(path))
                    {
                        return Boolean.FALSE;
                    }
                    return new File(path).exists();
                })
                // 压缩图片到临时目录
                .flatMap(imagePathStr -> Observable.create((Emitter<String> emitter) ->
                {
                    // Any path not ending in lowercase .png gets a .jpg copy name. For example,
                    // a.png becomes 0.png and b.jpeg becomes 1.jpg.
                    String imageFileSuffix = imagePathStr.endsWith(".png") ? ".png" : ".jpg";
                    String copyDstPath;
                    // The lock keeps two io workers from reading the same mIndex and writing to
                    // the same copy path.
                    synchronized (FeedbackActivity.this)
                    {
                        copyDstPath = tempImageDirPath + mIndex + imageFileSuffix;
                        mIndex++;
                    }
                    ImageUtil.compressImageFileToPath(imagePathStr, copyDstPath, 720, 90);
                    emitter.onNext(copyDstPath);
                    emitter.onCompleted();

                }, Emitter.BackpressureMode.NONE).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                // 将临时目录的图片压缩成Zip文件
                .map(copyImageList ->
                {
                    // With no images, the zip step is skipped and null moves on as the zip path,
                    // so feedBack receives a null zip path.
                    if (copyImageList != null && !copyImageList.isEmpty())
                    {
                        // 压缩文件路径
                        String zipPath = PathUtil.getZipTempPath(uuid);
                        try
                        {
                            // Zips everything under tempImageDirPath, not just the list it
                            // receives.
                            ZipUtil.zipDirectoryContent(tempImageDirPath, zipPath, true);

                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            // Rethrowing as an unchecked exception sends the IO failure to
                            // onError, which hides the dialog and removes the temporary files.
                            throw new RuntimeException(e);
                        }
                        return zipPath;
                    }
                    return null;
                })
                // 上传意见反馈
                .flatMap(zipPath -> Api.getInstance().feedBack(content, contactInfo, zipPath))
                .subscribe(new Subscriber<ResponseBody>()
                {
                    @Override
                    public void onCompleted()
                    {
                    }

                    // On failure no toast is shown and the screen stays open, so the text and
                    // photos are still there to send again.
                    @Override
                    public void onError(Throwable e)
                    {
                        // 关闭加载框
                        ProgressUtils.dismissLoadingDialog();
                        // 删除Zip文件
                        FileUtil.deleteDirOrFile(PathUtil.getZipTempPath(uuid));
                        // 删除临时图片目录
                        FileUtil.deleteDirOrFile(tempImageDirPath);
                    }

                    // Any response body counts as success. Its content is not checked before the
                    // user is thanked and the screen closes.
                    @Override
                    public void onNext(ResponseBody responseBody)
                    {
                        // 关闭加载框
                        ProgressUtils.dismissLoadingDialog();
                        // 删除Zip文件
                        FileUtil.deleteDirOrFile(PathUtil.getZipTempPath(uuid));
                        // 删除临时图片目录
                        FileUtil.deleteDirOrFile(tempImageDirPath);

                        // 反馈成功
                        ToastUtil.showShort(getString(R.string.toast_thanks_your_feedback));
                        finish();
                    }
                });
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }
}
