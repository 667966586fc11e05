/*
 * Holds one shared instance that serves AI writing. loadConfigs parses the asset once, under a
 * lock, and getConfigById and getRandomPrompt read the lists it builds. doAIWriting asks the
 * server for a chat id and sends the prompt. requestResult then polls once a second on the main
 * thread until text arrives, a request fails or the limit is reached. Saved records are read from
 * the LitePal database on an IO thread.
 */
package com.elrebex.base.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.response.BaseListResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * AI writing: the writing kinds (assets/ai_writing/configs.json), the server chat that writes the
 * text, and the user's saved records.
 */
public class AIWritingManager {
    /**
     * The result is asked for once a second, for at most this many times.
     */
    private static final int MAX_RESULT_REQUESTS = 120;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AIWritingManager mInstance;

    /**
     * Null until loadConfigs first runs; after that it is never null, even when parsing failed,
     * and it is not built again.
     */
    private List<AIWritingConfig> mConfigList;
    private List<String> mRandomPromptList;

    public interface OnAIWritingListener {
        /**
         * The written text, on the main thread; not called when nothing came back.
         */
        void onGetAIWritingContent(String content);

        /**
         * Always called last: 0 when text came back, -1 on failure or time-out.
         */
        void onAIWritingCompleted(int errorCode);
    }

    /**
     * The lock is taken only while no instance exists, so later calls return without locking.
     */
    public static AIWritingManager getInstance() {
        if (mInstance == null) {
            synchronized (AIWritingManager.class) {
                if (mInstance == null) {
                    mInstance = new AIWritingManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The writing kind with this id, or null when there is none.
     */
    public AIWritingConfig getConfigById(Context context, int configId) {
        loadConfigs(context);
        // A linear scan; when ids repeat, the first match wins.
        for (AIWritingConfig config : mConfigList) {
            if (config.configId == configId) {
                return config;
            }
        }
        return null;
    }

    public String getRandomPrompt(Context context) {
        loadConfigs(context);
        // Empty when the asset could not be read or has no prompts.
        if (mRandomPromptList.isEmpty()) {
            return "";
        }
        // random() is in [0,1), so the index runs from 0 to size−1: size 5 and 0.97 give 4.85,
        // which truncates to 4.
        return mRandomPromptList.get((int) (Math.random() * mRandomPromptList.size()));
    }

    /**
     * Opens a chat on the server, sends the prompt and waits for the text.
     */
    public void doAIWriting(String prompt, OnAIWritingListener listener) {
        // The second request needs the chatId from the first, so the two are chained with flatMap;
        // a failure at either step ends in the error handler with −1.
        Api.getInstance().getApiService().createAIChatID()
                .flatMap(chatResponse -> Api.getInstance().getApiService().doAIChat(chatResponse.getResult().chatId, prompt))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskResponse -> {
                    if (taskResponse.isSucceed() && taskResponse.getResult() != null) {
                        // Polling starts with a count of 1, so the first poll counts toward
                        // MAX_RESULT_REQUESTS.
                        requestResult(taskResponse.getResult().taskId, 1, listener);
                    } else {
                        listener.onAIWritingCompleted(-1);
                    }
                }, throwable -> listener.onAIWritingCompleted(-1));
    }

    private void requestResult(String taskId, int requestCount, OnAIWritingListener listener) {
        // Each poll is posted 1000 ms later on the main looper, so the first poll comes about a
        // second after the task is created.
        new Handler(Looper.getMainLooper()).postDelayed(() -> Api.getInstance().getApiService().getAIChatResult(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Null when the request failed or carried no list.
                    List<HandleChatResult> results = response.isSucceed() && response.getResultList() != null
                            ? response.getResultList().getList() : null;
                    // A failed response ends at once; an empty one ends only at the 120th request,
                    // so polls 1 to 119 retry and the wait lasts about two minutes.
                    if (!response.isSucceed() || ((results == null || results.isEmpty()) && requestCount >= MAX_RESULT_REQUESTS)) {
                        listener.onAIWritingCompleted(-1);
                    } else if (results == null || results.isEmpty()) {
                        // The retry is posted again rather than called directly, so the stack does
                        // not grow.
                        requestResult(taskId, requestCount + 1, listener);
                    } else {
                        // The pieces are joined in list order, with no separator.
                        StringBuilder content = new StringBuilder();
                        for (HandleChatResult result : results) {
                            content.append(result.content);
                        }
                        listener.onGetAIWritingContent(content.toString());
                        // The text is delivered before the completion code, as the listener
                        // expects.
                        listener.onAIWritingCompleted(0);
                    }
                }, throwable -> listener.onAIWritingCompleted(-1)), 1000);
    }

    /**
     * The user's records, newest first, read on an IO thread and delivered on the main thread.
     */
    public void getAIWritingListFromDB(long userId, DesignCallback.OnComplete1<List<AIWritingRecord>> callback) {
        // Newest first by time, and only the given user's rows; the id is bound as a query
        // argument.
        rx.Observable.fromCallable(() -> LitePal.order("time desc")
                        .where("userId=?", String.valueOf(userId))
                        .find(AIWritingRecord.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onComplete, throwable -> callback.onComplete(new ArrayList<>()));
    }

    /**
     * Synchronized so that two threads cannot both build the lists; once they exist it returns at
     * once.
     */
    private synchronized void loadConfigs(Context context) {
        if (mConfigList != null) {
            return;
        }
        // Both lists are set before parsing, so a parse error leaves them partly filled and they
        // are never rebuilt.
        mConfigList = new ArrayList<>();
        mRandomPromptList = new ArrayList<>();
        try (InputStream in = context.getAssets().open("ai_writing/configs.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject root = new JSONObject(scanner.next());
            JSONArray prompts = root.getJSONArray("randomPrompts");
            for (int i = 0; i < prompts.length(); i++) {
                mRandomPromptList.add(prompts.getString(i));
            }
            // One icon is decoded once and shared by every config.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_ai_writing);
            JSONArray configs = root.getJSONArray("configs");
            for (int i = 0; i < configs.length(); i++) {
                JSONObject item = configs.getJSONObject(i);
                AIWritingConfig config = new AIWritingConfig();
                // A missing key throws here, which stops the loop and keeps only the configs
                // parsed so far.
                config.configId = item.getInt("configId");
                config.name = item.getString("name");
                config.keywordHint = item.getString("keywordHint");
                config.promptFormat = item.getString("promptFormat");
                config.styleList = new ArrayList<>();
                JSONArray styles = item.getJSONArray("styleList");
                for (int j = 0; j < styles.length(); j++) {
                    config.styleList.add(styles.getString(j));
                }
                config.icon = icon;
                mConfigList.add(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
