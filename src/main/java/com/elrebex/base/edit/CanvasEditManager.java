/*
 * Process-wide singleton that holds the application context and builds CanvasEditStage objects
 * from design templates. initialize must run first, because every stage factory returns null while
 * no context is stored. The file, stream and blank-size overloads each produce a CanvasModel and
 * hand it to the model overload, which validates size and layout and normalizes both root paths. A
 * separate pair of overloads builds stages for a user's works item. cloneContentAndResource copies
 * a content and its images on a background thread and reports on the main thread.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

public class CanvasEditManager {
    private static CanvasEditManager mInstance;

    private final String TAG = this.getClass().getName();

    private Context mContext = null;

    private CanvasEditManager() {

    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public synchronized static CanvasEditManager getInstance() {
        if (mInstance == null) {
            mInstance = new CanvasEditManager();
        }
        return mInstance;
    }

    /**
     * Stores the context used by every later stage; a null context leaves any earlier one in place
     * and returns false.
     */
    public boolean initialize(Context context) {
        if (context == null) {
            return false;
        }

        mContext = context;

        return true;
    }

    /**
     * 从模板配置文件渲染编辑舞台
     *
     * @param configFilePath
     * @param layout
     * @return
     */
    public CanvasEditStage createEditStage(String configFilePath, String resRootPath, CanvasEditLayout layout, CanvasEditListener editListener) {
        if (TextUtils.isEmpty(configFilePath)) {
            return null;
        }

        // Backslashes become slashes so the folder can be cut at the last one. Example:
        // tpl\a\config.json gives config root tpl/a, later completed to tpl/a/; a bare config.json
        // gives an empty root.
        configFilePath = configFilePath.replace("\\", "/");
        int slashIndex = configFilePath.lastIndexOf("/");
        String configRootPath = slashIndex >= 0 ? configFilePath.substring(0, slashIndex) : "";

        CanvasModel canvasModel = CanvasModel.parseFromJsonFile(configFilePath);
        return createEditStage(canvasModel, configRootPath, resRootPath, layout, editListener);
    }

    /**
     * 创建空白的编辑舞台，不直接加载任何模板，后续可以添加其他的资源
     *
     * @param width
     * @param height
     * @param configRootPath
     * @param resRootPath
     * @param layout
     * @param editListener
     * @return
     */
    public CanvasEditStage createEditStage(int width, int height, String configRootPath, String resRootPath, CanvasEditLayout layout, CanvasEditListener editListener) {
        // Blank stage: a model with only width and height set; zero for either makes the model
        // overload return null.
        CanvasModel canvasModel = new CanvasModel();
        canvasModel.data = new CanvasModel.CanvasData();
        canvasModel.data.width = width;
        canvasModel.data.height = height;
        return createEditStage(canvasModel, configRootPath, resRootPath, layout, editListener);
    }

    /**
     * 从模板配置文件流渲染编辑舞台
     *
     * @param configFileStream
     * @param layout
     * @return
     */
    public CanvasEditStage createEditStage(InputStream configFileStream, String configRootPath, String resRootPath, CanvasEditLayout layout, CanvasEditListener editListener) {
        if (configFileStream == null) {
            return null;
        }

        // Lines are joined without separators, which suits JSON spread over lines; a read error
        // parses whatever was read so far. The stream is not closed here.
        String jsonStr = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(configFileStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonStr += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CanvasModel canvasModel = CanvasModel.parseFromJsonString(jsonStr);

        return createEditStage(canvasModel, configRootPath, resRootPath, layout, editListener);
    }

    /**
     * 根据设计数据初始化设计画布
     *
     * @param canvasModel
     * @param layout
     * @return
     */
    public CanvasEditStage createEditStage(CanvasModel canvasModel, String configRootPath, String resRootPath, CanvasEditLayout layout, CanvasEditListener editListener) {
        // Zero width or height, missing layout or model data, or an uninitialized manager give
        // null rather than a stage.
        if (mContext == null || canvasModel == null || canvasModel.data == null || layout == null || canvasModel.data.width == 0 || canvasModel.data.height == 0) {
            return null;
        }

        // Ensures a trailing separator so file names can be appended directly: res becomes res/,
        // while res/ or res\ stay as they are; empty or null roots are left unchanged.
        if (!TextUtils.isEmpty(configRootPath)) {
            String endChar = configRootPath.substring(configRootPath.length() - 1);
            if (!endChar.equals("/") && !endChar.equals("\\")) {
                configRootPath = configRootPath + "/";
            }
        }

        if (!TextUtils.isEmpty(resRootPath)) {
            String endChar = resRootPath.substring(resRootPath.length() - 1);
            if (!endChar.equals("/") && !endChar.equals("\\")) {
                resRootPath = resRootPath + "/";
            }
        }

        return new CanvasEditStage(mContext, canvasModel, configRootPath, resRootPath, layout, editListener);
    }

    public interface OnCallback<T> {
        void call(T param);
    }

    /**
     * Opens the design in the JSON file for the user's works item; its images live in
     * rootPath + "user/<userId>/design_new/<worksId>/<designId>/".
     */
    public CanvasEditStage createEditStage(String configFilePath, long userId, long worksId, long designId, String rootPath, String imageUrlPrefix,
                                           CanvasEditLayout layout, CanvasEditListener editListener) {
        return createEditStage(CanvasModel.parseFromJsonFile(configFilePath), userId, worksId, designId, rootPath, imageUrlPrefix, layout, editListener);
    }

    public CanvasEditStage createEditStage(CanvasModel canvasModel, long userId, long worksId, long designId, String rootPath, String imageUrlPrefix,
                                           CanvasEditLayout layout, CanvasEditListener editListener) {
        // Unlike the template overload, this one also rejects an empty rootPath, from which the
        // design's image folder is built.
        if (mContext == null || canvasModel == null || canvasModel.data == null || layout == null || canvasModel.data.width == 0
                || canvasModel.data.height == 0 || TextUtils.isEmpty(rootPath)) {
            return null;
        }
        return new CanvasEditStage(mContext, canvasModel, userId, worksId, designId, rootPath, imageUrlPrefix, layout, editListener);
    }

    /**
     * Where the font file of the typeface key is kept, shared by all designs.
     */
    public String getTypefacePath(String typeface) {
        if (mContext == null) {
            return null;
        }
        // Example: typeface abc maps to the app files folder, then FONT_RES_DIR, then abc.ttf; the
        // file's existence is not checked.
        return mContext.getFilesDir().getAbsolutePath() + "/" + CanvasEditStage.FONT_RES_DIR + "/" + typeface + ".ttf";
    }

    /**
     * Copies the content and the images it uses (from the design folder, or else downloaded from
     * the url prefix) into destPath, keeping their relative uris. The copy, or null when an image
     * can't be had, is handed to the callback on the main thread.
     */
    public void cloneContentAndResource(CanvasContent content, String rootPath, String userDesignDir, String imageUrlPrefix, String destPath,
                                        OnCallback<CanvasContent> callback) {
        // A null content is reported at once on the calling thread, not posted to the main thread.
        if (content == null) {
            if (callback != null) {
                callback.call(null);
            }
            return;
        }
        final CanvasContent copy = content.clone();
        // Bound to the main looper, so the callback runs on the UI thread whatever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean result = true;
            for (String uri : copy.getImageList()) {
                String srcPath = rootPath + userDesignDir + uri;
                String dstPath = destPath + uri;
                new File(dstPath).getParentFile().mkdirs();
                if (FileUtil.isFileExist(srcPath)) {
                    // Because && short-circuits, once one image fails the remaining images are
                    // neither copied nor downloaded, though their folders are still created; the
                    // callback then gets null.
                    result = result && FileUtil.copyFile(srcPath, dstPath);
                } else {
                    result = result && download(imageUrlPrefix + uri, dstPath);
                }
            }
            final boolean success = result;
            handler.post(() -> {
                if (callback != null) {
                    callback.call(success ? copy : null);
                }
            });
        }).start();
    }

    /**
     * Streams the url into path in 8 KB chunks; both streams close on exit, and any exception
     * yields false.
     */
    private static boolean download(String url, String path) {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
