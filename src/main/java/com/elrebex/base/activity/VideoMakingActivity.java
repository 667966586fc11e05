/*
 * Runs a one-tap video-making request and shows its progress while listing recommended templates
 * below. onCreate loads the first recommendation page, starts a 3-second timer and asks
 * VideoTemplateManager to make a video under a fresh UUID. Upload callbacks fill the first tenth
 * of the progress bar. Info callbacks store the template and video IDs, which lets the timer start
 * polling. The finish callback stops the timer and then either broadcasts the saved work ID, shows
 * the VIP dialog or shows a failure text. Receiving that saved-work broadcast opens the personal
 * space works page and closes this screen.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.ui.dialog.VipPrivilegeTipDialog;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 一键成片界面
 */
public class VideoMakingActivity extends BaseFragmentActivity implements VideoTemplateManager.OnMakeVideoListener,
        VideoTemplateManager.OnRecommendVideoCallback
{
    private ProgressBar mMakeProgressBar = null;
    private TextView mMakeTxtView = null;
    private RecyclerView mRecommendRecyView = null;
    /**
     * Grows as pages arrive and is created lazily. The adapter reads it directly, so it must hold
     * at least the items the adapter has been told about.
     */
    private List<TemplateModel.ListBean> mRecommendList = null;
    /**
     * The next page to request. It advances only after a non-empty page arrives.
     */
    private int mReqPageNumber = 1;
    /**
     * Blocks a second page request while scrolling at the bottom. It is cleared by both
     * onPageDataArrived and onFailed.
     */
    private boolean mRequestIsRunning = false;

    // 视频生成信息
    private String mMakeUUID;
    private long mMakeTemplateID;
    private long mMakeVideoID;

    // 定时器刷新查询进度
    private Timer mRefreshTimer = null;


    /**
     * The adapter is created on the first batch. Later batches are announced as an inserted range
     * starting at the old size: with 12 items held and 12 new ones, items 12 through 23 are
     * inserted.
     */
    private void appendRecommendInfos(List<TemplateModel.ListBean> list)
    {
        if(mRecommendList == null)
        {
            mRecommendList = new ArrayList<>();
        }
        int off = mRecommendList.size();
        mRecommendList.addAll(list);
        if(mRecommendRecyView.getAdapter() == null)
        {
            mRecommendRecyView.setAdapter(new RecommendItemAdatper());
        }
        else
        {
            mRecommendRecyView.getAdapter().notifyItemRangeInserted(off, list.size());
        }
    }

    private void initRecyclerView()
    {
        // Three vertical columns of staggered items. Every item gets 5 dp on each side, so
        // neighbouring items sit 10 dp apart.
        mRecommendRecyView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecommendRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(5),ScreenUtil.dp2px(5),ScreenUtil.dp2px(5),ScreenUtil.dp2px(5));
            }
        });

        mRecommendRecyView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Visible extent plus scroll offset reaching the full scroll range means the list
                // is scrolled to its end. Only then is the next page requested.
                int scrollY = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset();
                int scrollHeight = recyclerView.computeVerticalScrollRange();
                if(scrollY >= scrollHeight && !mRequestIsRunning)
                {
                    mRequestIsRunning = true;
                    VideoTemplateManager.getInstance().getRecommendVideoList(mReqPageNumber, VideoMakingActivity.this);
                }
            }
        });
    }

    /**
     * Runs on the main thread every 3 seconds. It does nothing until an info callback has supplied
     * a non-zero video ID, and the UUID must also be set. This covers the first tick at delay 0,
     * which comes before any make response.
     */
    private void onTimerProc()
    {
        if(TextUtils.isEmpty(mMakeUUID) || mMakeVideoID == 0)
        {
            return;
        }
        // 查询视频模板制作信息
        VideoTemplateManager.getInstance().getTemplateVideoInfo(mMakeUUID, mMakeTemplateID, mMakeVideoID, VideoMakingActivity.this);
    }

    @Override
    public void onActivityEventReceive(int event, Intent data)
    {
        // The saved-work event is the same one onMakeVideoFinish broadcasts on success. The work
        // ID defaults to 0 if the extra is absent.
        super.onActivityEventReceive(event, data);
        if(ReceiverAction.ACTION_SAVE_WORKS_FINISHED == event)
        {
            long videoID = data.getLongExtra("EXTRA_WORKS_ID", 0);
            PersonalSpaceActivity.launchActivity(this, PersonalSpaceActivity.PAGE_INDEX_WORKS, videoID);
            if(!isFinishing())
            {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarTransparent(getWindow());
        setContentView(R.layout.activity_video_making);
        mMakeProgressBar = (ProgressBar) findViewById(R.id.prg_make_video_progress);
        mMakeTxtView = (TextView) findViewById(R.id.txt_make_video_text);
        mRecommendRecyView = (RecyclerView) findViewById(R.id.recyv_make_video_recommend_list);
        findViewById(R.id.imgv_make_video_close).setOnClickListener((View view) -> finish());
        initRecyclerView();

        // 获取推荐视频列表
        mReqPageNumber = 1;
        VideoTemplateManager.getInstance().getRecommendVideoList(mReqPageNumber, this);

        mRefreshTimer = new Timer();
        // 创建一个 TimerTask 对象，该任务会在定时器触发时执行相应的操作
        TimerTask timerTask = new TimerTask()
        {
            public void run()
            {

                // TimerTask runs on the Timer's own background thread. onTimerProc is posted to
                // the UI thread so that it and the callbacks it triggers touch views only there.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onTimerProc();
                    }
                });

            }
        };
        // First run immediately, then every 3000 ms until the timer is cancelled, either on finish
        // or in onDestroy.
        mRefreshTimer.schedule(timerTask, 0, 3000);

        // 请求制作视频
        mMakeUUID = UUID.randomUUID().toString();
        VideoTemplateManager.getInstance().makeTemplateVideo(mMakeUUID,this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(mRefreshTimer != null)
        {
            // Stops polling once the screen is gone. The timer may already have been cancelled by
            // onMakeVideoFinish, and calling cancel on it again has no further effect.
            mRefreshTimer.cancel();
        }
    }

    @Override
    public void onFailed(String msg)
    {
        // Shared failure callback: it clears the page-request guard so scrolling can retry, and
        // shows a generic error toast.
        mRequestIsRunning = false;
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetMakeVideoInfo(long templateID, String uuid, long videoID, long endTimeStamp)
    {
        mMakeTemplateID = templateID;
        mMakeVideoID = videoID;
        // Each poll response adds 5 points of progress until the bar reaches 90 or more. Starting
        // from the upload's 10, the bar climbs 10, 15, … 90 and then holds there until the finish
        // callback hides it.
        int progress = mMakeProgressBar.getProgress();
        if(progress < 90)
        {
            progress += 5;
        }
        mMakeProgressBar.setProgress(progress);

        // 更新倒计时页面信息
        long timeDiff = endTimeStamp - System.currentTimeMillis();
        if(timeDiff < 0)
        {
            timeDiff = 0;
        }
        mMakeTxtView.setText(String.format(getString(R.string.video_making_format), ConvertUtil.convertTimeDiff(timeDiff)));
    }

    @Override
    public void onMakeVideoFinish(long templateId, String uuid, int code, String msg, VideoTemplateContent content)
    {
        // 取消定时器
        if(mRefreshTimer != null)
        {
            // Polling stops here for every outcome, success or not.
            mRefreshTimer.cancel();
        }
        mMakeProgressBar.setVisibility(View.GONE);
        if(code == 0)
        {
            // 制作成功
            mMakeTxtView.setText(R.string.make_succeed);
            Intent intent = new Intent();
            // Broadcasting the video ID routes success through onActivityEventReceive, which opens
            // the works page and finishes this activity.
            intent.putExtra("EXTRA_WORKS_ID", content.videoId);
            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_SAVE_WORKS_FINISHED);
        }
        else if(40101 == code)
        {
            // 需要Vip
            mMakeTxtView.setText(R.string.make_failed);
            // Tapping the dialog's button closes this screen.
            VipPrivilegeTipDialog.Companion.showMaxVideoUploadTipDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        else
        {
            // 制作失败
            mMakeTxtView.setText(R.string.make_failed);
        }
    }

    @Override
    public void onPageDataArrived(TemplateModel templateModel)
    {
        mRequestIsRunning = false;
        if(templateModel == null)
        {
            return;
        }
        List<TemplateModel.ListBean> listBeans = templateModel.getList();
        // An empty page returns without advancing the page number, so the next scroll to the
        // bottom asks for the same page again.
        if(listBeans.isEmpty())
        {
            return;
        }
        appendRecommendInfos(listBeans);
        mReqPageNumber ++;
    }

    @Override
    public void onUploadVideoImage(long templateId, String uuid, int progress)
    {
        // 前10%进度为图片上传进度
        mMakeProgressBar.setVisibility(View.VISIBLE);
        // Upload progress of 0–100 is scaled into the first 10 points of the bar; 50 percent
        // uploaded shows 5.
        mMakeProgressBar.setProgress((int) (10 * progress * 1.0f / 100));
        mMakeTxtView.setText(getString(R.string.photo_uploading));
    }

    class RecommendItemAdatper extends RecyclerView.Adapter<RecommendItemAdatper.ViewHolder>
    {
        @Override
        public int getItemCount()
        {
            return mRecommendList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            TemplateModel.ListBean listBean = mRecommendList.get(position);
            // Every cell gets a fixed 114 × 206 dp size, whatever the image size.
            holder.itemView.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.dp2px(114), ScreenUtil.dp2px(206)));

            // 使用Glide加载圆角图片
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtil.dp2px(4)));
            // Covers are not kept in memory cache; Glide decides disk caching on its own. The
            // image is loaded only while the soft reference still resolves to a view.
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if(holder.mImageViewReference != null && holder.mImageViewReference.get() != null)
            {
                Glide.with(mRecommendRecyView).load(listBean.getImgUrl()).apply(options).into(holder.mImageViewReference.get());
            }

            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_video_cover, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder)
        {
            super.onViewRecycled(holder);
            if(holder.mImageViewReference != null && holder.mImageViewReference.get() != null)
            {
                // Clearing the Glide request when a holder is recycled stops an earlier load from
                // landing in a cell that now shows another template.
                Glide.with(mRecommendRecyView).clear(holder.mImageViewReference.get());
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView mImageView = null;
            /**
             * Built from mImageView in the constructor. The load and the clear both go through
             * this reference and skip their work if it has been cleared.
             */
            SoftReference<ImageView> mImageViewReference = null;

            public ViewHolder(View itemView)
            {
                super(itemView);
                mImageView = itemView.findViewById(R.id.imgv_material_item);
                mImageViewReference = new SoftReference<>(mImageView);
            }
        }
    }
}
