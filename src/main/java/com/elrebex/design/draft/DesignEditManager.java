/*
 * Manages draft designs for the editor as one shared instance, keeping each draft on disk as a
 * works folder with one subfolder per page, named by design id, that holds data.json and an images
 * folder, plus a LitePal row. New canvases, template swaps and loads of existing designs first
 * obtain ids as a `BaseResponse<DesignIDDetail>`, then hand off to the package's subscriber and
 * callback classes, which write or download page JSON and report an EditContent through a
 * PairCallback; a successful create then goes through openEditor. The Rx chains built here do disk
 * work on `Schedulers.io()` and observe on the Android main thread. openEditor records the session
 * in currentContent, editType, isNewDesign and isLocalEdit for reopenEditor, while saveElement and
 * restoreElement need an editor set through setEditor.
 */
package com.elrebex.design.draft;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.elrebex.design.AppConfig2;
import com.elrebex.design.BitmapCallback;
import com.elrebex.design.PairCallback;
import com.elrebex.design.StatusCallback;
import com.elrebex.design.activity.EditActivity;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.CanvasRenderer;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.edit.model.CanvasBackground;
import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.edit.model.CanvasTexture;
import com.elrebex.design.model.DesignCollectContent;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignIDDetail;
import com.elrebex.design.model.DesignSaveResult;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.model.DesignUploadDetail;
import com.elrebex.design.model.DesignWorksContent;
import com.elrebex.design.model.DesignWorksItem;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.model.EditContentItem;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.CanvasElementUtils;
import com.elrebex.design.util.DateUtil;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.PathUtil;
import com.elrebex.design.util.PermissionUtil;
import com.elrebex.design.util.StringUtils;
import com.elrebex.design.util.UnitUtil;
import com.elrebex.design.util.ZipUtil;
import com.google.gson.GsonBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One editing session is held at a time: every openEditor call overwrites the session fields
 * below, and setEditor replaces the controller used by the copy and paste methods.
 */
public class DesignEditManager {

    private static DesignEditManager instance;
    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building
     * their own manager.
     */
    public static DesignEditManager getInstance() {
        if (null == instance) {
            synchronized (DesignEditManager.class) {
                if (null == instance) {
                    instance = new DesignEditManager();
                }
            }
        }
        return instance;
    }

    /*********************************************** 编辑器变量 ***********************************************/

    private boolean isLocalEdit;
    /**
     * The draft most recently passed to openEditor; reopenEditor relaunches the editor only while
     * this draft's state is still 1.
     */
    private EditContent currentContent;
    /**
     * Set through setEditor; while it is null, saveElement returns without calling back and
     * restoreElement returns false.
     */
    private CanvasEditController editor;
    /**
     * The type given to the last openEditor call, replayed by reopenEditor so a relaunch opens the
     * same kind of editor.
     */
    private int editType;

    /*********************************************** 设计稿逻辑 ***********************************************/

    final String defaultDesignName() {
        // The current time in compact form is appended to a fixed prefix; NewCanvasImageCallback
        // uses this as the name of every freshly created canvas.
        String now = DateUtil.formatCompactDate(DateUtil.now());
        return "设计稿-" + now;
    }

    /**
     * 移除失效的草稿数据
     * @param userId 用户Id
     * @param driverList 草稿列表
     */
    private void removeInvalidContents(long userId, List<EditContent> driverList) {
        // A null or empty list has nothing to prune, so the caller's list comes back unchanged.
        if (driverList == null || driverList.isEmpty()) {
            return;
        }

        // The index moves forward only when the current draft is kept; after a removal the next
        // draft slides into slot i, and advancing anyway would skip it unchecked.
        for (int i = 0; i < driverList.size();) {
            EditContent content = driverList.get(i);
            boolean isInvalid = false;
            // One bad page makes the whole draft invalid: the page folder must hold data.json and
            // at least one of thumb.jpg or thumb.png. A draft with an empty itemList passes this
            // check and is kept.
            for (EditContentItem item: content.itemList) {
                String folderPath = PathUtil.getNewDesignFolder(AppConfig2.DRAFT_DESIGN_PATH, userId, content.worksId, item.designId);
                if (!FileUtil.isFileExists(folderPath + "data.json")
                        || (!FileUtil.isFileExists(folderPath + "thumb.jpg") && !FileUtil.isFileExists(folderPath + "thumb.png"))) {
                    isInvalid = true;
                    break;
                }
            }

            // An invalid draft is removed in three places: its whole works folder on disk, the
            // caller's list (edited in place, so the caller sees the pruned list), and its
            // database row.
            if (isInvalid) {
                FileUtil.deleteFile(PathUtil.getDesignNewDirPath(AppConfig2.DRAFT_DESIGN_PATH, userId, content.worksId));
                driverList.remove(i);
                content.deleteFromDB();
            } else {
                i++;
            }
        }
    }

    /**
     * 获取合适的分辨率
     * @param width px width.
     * @param height px height.
     * @return dpi
     */
    public int getDpi(int width, int height) {
        // Only the longer side decides, with 400 and 1000 as exclusive upper bounds: 300x800 gives
        // max 800 and returns 150, 399x10 returns 300, and 1000x1000 returns 72.
        int max = Math.max(width, height);
        if (max < 400) {
            return 300;
        } else if (max >= 400 && max < 1000) {
            return 150;
        } else {
            return 72;
        }
    }

    /**
     * 根据宽高调整大小
     * @param width px.
     * @param height px.
     * @return Integer[width, height]
     */
    public int[] fitSize(int width, int height) {
        // Each pixel side goes through UnitUtil.pxToMmInt with 300 as the resolution argument; the
        // array is {width, height} in that order, which is how createFromFile and createFromBitmap
        // read it.
        int fitWidth = UnitUtil.pxToMmInt(width, 300);
        int fitHeight = UnitUtil.pxToMmInt(height, 300);
        return new int[]{fitWidth, fitHeight};
    }

    /*********************************************** 复制功能 ***********************************************/

    /**
     * 保存复制的元素
     * @param element 复制的元素
     */
    public void saveElement(EditElement element, BitmapCallback<Boolean> result) {
        // When either input is null the method returns without invoking result, so callers must
        // not wait on the callback in that case.
        if (element == null || editor == null) {
            return;
        }

        // Any earlier copy folder is deleted before the renderer writes to this path; when no
        // folder exists yet, the directory is created instead.
        String dirPath = PathUtil.getCopyDirPath();
        if (FileUtil.isFileExists(dirPath)) {
            FileUtil.deleteFile(dirPath);
        } else {
            PathUtil.ensureDirExists(dirPath);
        }

        // CanvasRenderer gets the element's content and the editor's base path, relative dir and
        // image URL prefix, writes into dirPath and reports a CanvasContent, or null, through the
        // callback rather than as a return value.
        CanvasRenderer.getInstance().saveContent(element.getContentData(), editor.getBasePath(),
                editor.getRelativeDir(), editor.getImageUrlPrefix(), dirPath,
                new CanvasRenderer.ResultCallback<CanvasContent>() {
                    @Override
                    public void onResult(CanvasContent content) {
                        // Success needs both a non-null content and a written element.json; the
                        // registered CanvasContent.Serializer controls the JSON form, and
                        // restoreElement reads it back with the matching Deserialiser.
                        boolean isSuccess = false;
                        if (content != null) {
                            // 序列化内容
                            GsonBuilder builder = new GsonBuilder();
                            builder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer());
                            String json = builder.create().toJson(content);
                            isSuccess = FileUtil.writeStringToPath(json, dirPath + "element.json");
                        }

                        if (result != null) {
                            result.onComplete(isSuccess);
                        }
                    }
                });
    }

    /**
     * 恢复复制的元素到当前编辑器
     */
    public boolean restoreElement() {
        // Each failure path below returns false and leaves the copy folder in place, so a later
        // paste can try again.
        if (editor == null) {
            return false;
        }

        String dirPath = PathUtil.getCopyDirPath();
        String jsonPath = dirPath + "element.json";
        // element.json is the file saveElement writes; a missing, empty or unparseable file means
        // there is nothing to paste.
        if (!FileUtil.isFileExists(jsonPath)) {
            return false;
        }

        String json = FileUtil.readFileToString(new File(jsonPath));
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        CanvasContent content = builder.create().fromJson(json, CanvasContent.class);
        if (content == null) {
            return false;
        }

        // The element is rebuilt against the current editor's context, so it can be pasted into a
        // different design than the one it was copied from.
        EditElement element = EditElement.constructEditElement(editor.getContext(), editor, content);
        if (element == null) {
            return false;
        }


        // Images saved with the copy are merged into this design's images folder, and that folder
        // is created first if it is missing.
        String copyFolderPath = dirPath + "images";
        String designFolderPath = editor.getDesignDirectory() + "images";
        if (!FileUtil.isFileExists(designFolderPath)) {
            PathUtil.ensureDirExists(designFolderPath);
        }

        // 将复制的加入到文件夹
        if (FileUtil.isFileExists(copyFolderPath)) {
            try {
                // A failed or throwing folder copy aborts the paste before the element is added,
                // so the canvas is never given an element whose images were not copied.
                if(!FileUtil.copyFolder(copyFolderPath, designFolderPath))
                    return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // If the editor refuses the element, the copied images stay in the design folder and the
        // copy folder is kept.
        if (!editor.addElement(element)) {
            return false;
        }

        // Placement and selection happen only when the editor has a layout; without one the
        // element is still added.
        if (editor.getEditLayout2() != null) {
            CanvasElementUtils.placeElement(editor, editor.getEditLayout2(), element);
            editor.getEditLayout2().setSelectedEditView(element.getEditView());
        }

        // Deleting the copy folder consumes the copy: afterwards hasElementFile returns false, so
        // a copied element can be pasted only once.
        FileUtil.deleteFile(dirPath);
        return true;
    }

    /**
     * 判断是否有保存的元素
     * @return true/false
     */
    public boolean hasElementFile() {
        // True exactly when the file restoreElement needs first is present, so it can gate a paste
        // action.
        return FileUtil.isFileExists(PathUtil.getCopyDirPath() + "element.json");
    }


    /*********************************************** 编辑流程 ***********************************************/

    private boolean isNewDesign;

    /**
     *  设置编辑器
     * @param editor {@link CanvasEditController}.
     */
    public void setEditor(CanvasEditController editor) {
        // Passing null disables saveElement and restoreElement until another controller is set.
        this.editor = editor;
    }

    public CanvasEditController getEditor() {
        return editor;
    }

    public EditContent getCurrentContent() {
        return currentContent;
    }

    public boolean isLocalEdit() {
        return isLocalEdit;
    }

    /**
     * 开启编辑器
     * @param activity {@link Activity}.
     * @param type 打开编辑的类型
     * @param content  {@link EditContent}.
     * @param newTask 传给{@link EditActivity}的参数
     * @param isLocal 是否本地编辑
     */
    public void openEditor(Activity activity, int type, EditContent content,
                           boolean newTask, boolean isLocal) {
        // With a null activity or content nothing is recorded, and the previous session fields
        // stay as they were.
        if (activity == null || content == null) {
            return;
        }
        // The draft is marked as being edited (state 1) and saved before any permission check, so
        // reopenEditor can relaunch it even when the launch below is deferred.
        currentContent = content;
        // 状态1表示正在编辑
        currentContent.state = 1;
        currentContent.saveToDB();
        editType = type;
        isNewDesign = newTask;
        isLocalEdit = isLocal;

        // 以下类型需要在画布自定义数据中标记用途
        if (1 == type
                || 2 == type
                || 3 == type
                || 4 == type
                || 5 == type) {
            // For each page, data.json is parsed, purpose 1 is written into the canvas customData,
            // and the file is saved back; pages whose JSON cannot be parsed are skipped silently.
            if (content.itemList != null) {
                for (EditContentItem item : content.itemList) {
                    CanvasModel model = CanvasModel.parseFromJsonFile(item.jsonPath);
                    if (model != null) {
                        model.data.customData = CanvasElementUtils.putCanvasPurpose(model.data.customData, 1);
                        model.saveToJsonFile(item.jsonPath);
                    }
                }
            }
        }

        // If either storage permission is denied, the method requests them and returns without
        // launching; the session fields are already set, so reopenEditor can start the editor
        // later.
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
        if (PermissionUtil.hasDeniedPermission(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 10160);
            return;
        }

        // The editor is always pointed at the draft root, whatever source the content came from.
        EditActivity.launch(activity, type, AppConfig2.DRAFT_DESIGN_PATH, newTask);
    }

    /**
     * 重入编辑器
     */
    public void reopenEditor(Activity activity) {
        if (activity == null) {
            return;
        }
        // Relaunches only a draft still in state 1, using the type and newTask flag saved by the
        // last openEditor call.
        if (currentContent != null && currentContent.state == 1) {
            EditActivity.launch(activity, editType, AppConfig2.DRAFT_DESIGN_PATH, isNewDesign);
        }
    }


    /**
     * 创建空白设计
     */
    public void createBlankDesign(Activity activity, int type, int sizeUnit,
                                  int width, int height, int mmWidth, int mmHeight, int mmBleed,
                                  boolean newTask, BitmapCallback<Boolean> result) {
        // Non-positive sizes or a null activity return without calling result.
        if (activity == null || width <= 0 || height <= 0) {
            return;
        }

        // Kind 0 passes no source file or bitmap, so createCanvasFile writes a plain white canvas.
        // This is the only create path that opens the editor with isLocal set to true.
        requestNewCanvas(0, sizeUnit, width, height, mmWidth, mmHeight,
                mmBleed, null, null, new PairCallback<Boolean, EditContent>() {
                    @Override
                    public void onResult(Boolean isSuccess, EditContent driver) {
                        if (isSuccess) {
                            openEditor(activity, type, driver, newTask, true);
                        }

                        if (result != null) {
                            result.onComplete(isSuccess);
                        }
                    }
                });
    }

    /**
     * 根据文件创建设计
     */
    public void createFromFile(Activity activity, int type, String filePath,
                               boolean newTask, BitmapCallback<Boolean> result) {
        // A missing activity, an empty path or a nonexistent file returns without calling result.
        if (activity == null || TextUtils.isEmpty(filePath) || !FileUtil.isFileExists(filePath)) {
            return;
        }

        // With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and
        // allocates no pixels, so the canvas size is read cheaply.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int fitWidth;
        int fitHeight;

        // At 90 or 270 degrees the sides are swapped so the canvas matches the upright image: a
        // file stored as 4000x3000 with rotation 90 gives a canvas 3000 wide and 4000 high.
        int rotation = BitmapUtils.getRotationDegree(filePath);
        if (90 == rotation || 270 == rotation) {
            width = options.outHeight;
            height = options.outWidth;
        }

        // The millimetre size is taken from the already-swapped width and height, so it follows
        // the upright orientation as well.
        int[] fitSize = fitSize(width, height);
        fitWidth = fitSize[0];
        fitHeight = fitSize[1];

        // Kind 1 copies the file into the page's images folder as the background texture; unit is
        // fixed at 1 and bleed at 0.
        requestNewCanvas(1, 1,  width, height, fitWidth,
                fitHeight, 0, filePath, null, new PairCallback<Boolean, EditContent>() {
                    @Override
                    public void onResult(Boolean isSuccess, EditContent driver) {
                        if (isSuccess) {
                            openEditor(activity, type, driver, newTask, false);
                        }

                        if (result != null) {
                            result.onComplete(isSuccess);
                        }
                    }
                });
    }

    /**
     * 根据设计稿新建
     */
    public void createFromDesign(Activity activity, int type, DesignContent content,
                                 boolean newTask, BitmapCallback<Boolean> result) {
        if (activity == null || content == null) {
            return;
        }

        // Ids are requested first and the page JSON is reused or downloaded afterwards; see
        // loadDesignContent.
        loadDesignContent(content, new PairCallback<Boolean, EditContent>() {
            @Override
            public void onResult(Boolean isSuccess, EditContent driver) {
                if (isSuccess) {
                    openEditor(activity, type, driver, newTask, false);
                }

                if (result != null) {
                    result.onComplete(isSuccess);
                }
            }
        });
    }

    /**
     * 根据bitmap新建
     */
    public void createFromBitmap(Activity activity, int type, Bitmap bitmap,
                                 boolean newTask, BitmapCallback<Boolean> result) {
        if (activity == null || bitmap == null) {
            return;
        }

        int fitWidth;
        int fitHeight;

        // The bitmap's own pixel size becomes the canvas size, and the millimetre size is derived
        // from it.
        int[] fitSize = getInstance().fitSize(bitmap.getWidth(), bitmap.getHeight());
        fitWidth = fitSize[0];
        fitHeight = fitSize[1];

        // Kind 2 encodes the bitmap into the page's images folder instead of copying a file.
        requestNewCanvas(2, 1, bitmap.getWidth(),
                bitmap.getHeight(), fitWidth, fitHeight, 0, null, bitmap,
                new PairCallback<Boolean, EditContent>() {
                    @Override
                    public void onResult(Boolean isSuccess, EditContent driver) {
                        if (isSuccess) {
                            openEditor(activity, type, driver, newTask, false);
                        }

                        if (result != null) {
                            result.onComplete(isSuccess);
                        }
                    }
                });
    }

    /**
     * 创建文件夹,jsonFile,复制图片素材
     *
     * @param basePath       设计缓存文件夹
     * @param designId       单页设计Id
     * @param type           页面类型 0:blank/1:image/2:pintu
     * @param filePath       若type==2，则为filePath为null
     * @param bitmap         若type==1,则bitmap为null
     * @param resultCallback first is success, second is jsonFile path
     */
    final void createCanvasFile(String basePath, long designId, int type, int width, int height,
                          String filePath, Bitmap bitmap, PairCallback<Boolean, String> resultCallback) {
        // Without a callback there is nobody to report to, so no folders or files are created.
        if (resultCallback == null) {
            return;
        }

        // `Observable.just(null)` is only a trigger; all file work runs on the io scheduler and
        // the callback runs on the main thread.
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, String>() {
            @Override
            public String call(Object o) {
                // The page folder is basePath followed by designId and a separator; its images
                // subfolder is created first, even for a blank canvas.
                String designDir = basePath + designId + File.separator;
                String imagesDir = designDir + "images";

                PathUtil.ensureDirExists(imagesDir);

                String imagePath = "";
                boolean isSuccess = true;
                // 生成图片
                if (1 == type || 2 == type) {
                    // A random UUID file name keeps each background image distinct; the relative
                    // path "images/<uuid>.png" is what the texture uri stores.
                    imagePath = "images/" + UUID.randomUUID().toString() + ".png";
                    String path = designDir + imagePath;

                    // Kind 1 copies the source file and kind 2 encodes the bitmap; a failed copy
                    // or encode fails the whole call.
                    if (1 == type) {
                        if (!TextUtils.isEmpty(filePath) && FileUtil.isFileExists(filePath)) {
                            isSuccess = FileUtil.copyFile(filePath, path);
                        }
                    } else if (2 == type) {
                        if (bitmap != null) {
                            isSuccess = BitmapUtils.saveBitmap(bitmap, path, true);
                        }
                    }
                } else if (0 == type && (width <= 0 || height <= 0)) {
                    // 空白画布需要有效的宽高
                    isSuccess = false;
                }

                // Page JSON always lives at data.json in the page folder, the same name
                // removeInvalidContents and buildUploadZip look for.
                String jsonPath = designDir + "data.json";
                if (isSuccess) {
                    // Kinds 0 to 2 all get a solid white background colour; kinds 1 and 2 also get
                    // a centerCrop texture pointing at the image written above.
                    CanvasModel model = new CanvasModel();
                    model.version = "1.0.1";
                    model.data = new CanvasModel.CanvasData();
                    model.data.width = width;
                    model.data.height = height;
                    model.data.background = new CanvasBackground();
                    if (0 == type || 1 == type || 2 == type) {
                        model.data.background.colour = new CanvasColour();
                        model.data.background.colour.type = "solid";
                        model.data.background.colour.colors = Arrays.asList("#FFFFFF");
                        if (1 == type || 2 == type) {
                            model.data.background.texture = new CanvasTexture();
                            model.data.background.texture.mode = "centerCrop";
                            model.data.background.texture.uri = imagePath;
                        }
                    }

                    isSuccess = model.saveToJsonFile(jsonPath);
                }

                // 若出错,删除json文件
                if (!isSuccess) {
                    // Removing data.json on failure keeps a half-built page from looking valid to
                    // the draft checks.
                    FileUtil.deleteFile(jsonPath);
                }

                // null means failure; the subscriber turns an empty or null path into false.
                return !isSuccess ? null : jsonPath;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String jsonPath) {
                        // Success is derived from the path alone: a non-empty path is reported as
                        // true together with that path.
                        resultCallback.onResult(!TextUtils.isEmpty(jsonPath), jsonPath);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception thrown inside map ends up here and is reported as failure
                        // with an empty path.
                        resultCallback.onResult(false, "");
                    }
                });
    }

    /**
     * 根据设计稿加载
     */
    private void loadDesignContent(DesignContent content, PairCallback<Boolean, EditContent> result) {
        // 内容为空
        if (content == null || content.getItemList() == null || content.getItemList().isEmpty()
                || result == null) {
            // Invalid input, or a missing callback, returns without reporting anything.
            return;
        }

        // Only template, collection and works content are supported; any other DesignContent type
        // yields null.
        Observable<BaseResponse<DesignIDDetail>> observable = requestDesignIds(content);
        // An unsupported content type is reported as failure at once, with no request made.
        if (null == observable) {
            result.onResult(false, null);
            return;
        }

        // WorksDetailSubscriber reads the ids and either reuses local page JSON or downloads it.
        observable.subscribe(new WorksDetailSubscriber(this, content, result));
    }

    private Observable<BaseResponse<DesignIDDetail>> requestDesignIds(DesignContent content) {
        Observable<BaseResponse<DesignIDDetail>> observable;
        // Templates and collections ask the server for one works id plus one id per page: three
        // pages request four ids.
        if (content instanceof DesignTemplateContent || content instanceof DesignCollectContent) {
            observable = ApiManager.getInstance().getDesignIdDetail(1 + content.getItemList().size());
        } else if (content instanceof DesignWorksContent) {
            // Works content needs no new ids; its own works id and page ids are packed into a
            // synthetic response on the io thread.
            observable = Observable.just((DesignWorksContent)content)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<DesignWorksContent, BaseResponse<DesignIDDetail>>() {
                        @Override
                        public BaseResponse<DesignIDDetail> call(DesignWorksContent designContent) {
                            long worksId = designContent.userWorksId;
                            List<Long> idList = new ArrayList<>();
                            for (DesignWorksItem item : designContent.itemList) {
                                idList.add(item.designId);
                            }

                            // 若不是本地，则判断是否需要拷贝
                            if (!designContent.isLocal()) {
                                // A copy is made only when every page folder under the works path
                                // for the current user has data.json; one missing file turns
                                // needCopy off.
                                boolean needCopy = true;
                                for (Long designId : idList) {
                                    String designPath = PathUtil.getNewDesignFolder(AppConfig2.WORKS_DESIGN_PATH, UserCache.getInstance().getUserId(), worksId, designId);
                                    if (!FileUtil.isFileExists(designPath + "data.json")) {
                                        needCopy = false;
                                        break;
                                    }
                                }

                                if (needCopy) {
                                    // The works folder is copied, not moved, into drafts, so the
                                    // works copy stays where it was.
                                    copyUserFiles(worksId, AppConfig2.WORKS_DESIGN_PATH, AppConfig2.DRAFT_DESIGN_PATH);
                                }
                            }

                            // Works id first, then the page ids, which matches the order of the
                            // server response, so WorksDetailSubscriber handles both sources the
                            // same way; ret is set to 0 to stand in for a server reply.
                            DesignIDDetail designIDDetail = new DesignIDDetail();
                            designIDDetail.idList = new ArrayList<>();
                            designIDDetail.idList.add(worksId);
                            designIDDetail.idList.addAll(idList);
                            BaseResponse<DesignIDDetail> response = new BaseResponse<>();
                            response.setRet(0);
                            response.setResult(designIDDetail);
                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            // The caller treats null as an unsupported content type.
            observable = null;
        }

        return observable;
    }

    /**
     * 新建空白图片/图片/拼图作品
     * @param type 0:blank/1:image/2:pintu
     * @param jsonPath 图片地址
     * @param bitmap bitmap对象
     * @param result 回调
     */
    private void requestNewCanvas(int type, int unit, int width, int height, int fitWidth, int fitHeight,
                                  int mmBleed, String jsonPath, Bitmap bitmap,
                                  PairCallback<Boolean, EditContent> result) {
        // 请求Id
        if (result == null) {
            // Without a result callback no ids are requested.
            return;
        }

        // Two ids are requested, a works id and a single page id, which NewCanvasSubscriber reads
        // at indexes 0 and 1.
        ApiManager.getInstance().getDesignIdDetail(2).subscribe(new NewCanvasSubscriber(this, type, width, height,
                jsonPath, bitmap, result, unit, fitWidth, fitHeight, mmBleed));
    }

    /**************************************************************************************************
     *********************************************** 编辑 ***********************************************
     *************************************************************************************************/

    /**
     * 应用模板
     * @param content 需应用模板的内容
     * @param item 模板
     * @param result 回调
     */
    public void applyTemplate(EditContent content, DesignTemplateContent item,
                              final BitmapCallback<Boolean> result) {
        // 内容为空
        if (null == content || content.itemList == null || content.itemList.isEmpty()
                || null == item || item.itemList == null || item.itemList.isEmpty()
                || result == null) {
            // Any missing part returns without calling result.
            return;
        }

        // The template pages are downloaded into the draft's existing works folder after one new
        // id per template page has been requested.
        String dirPath = PathUtil.getDesignNewDirPath(AppConfig2.DRAFT_DESIGN_PATH,
                UserCache.getInstance().getUserId(), content.worksId);

        // 请求模板Id
        ApiManager.getInstance()
                .getDesignIdDetail(item.itemList.size())
                .subscribe(new TemplateDetailSubscriber(this, item, dirPath, content, result));
    }

    /**************************************************************************************************
     *********************************************** 保存 ***********************************************
     *************************************************************************************************/

    /**
     * 上传设计稿
     * @param content 内容
     * @param statusCallback 状态回调
     */
    public void uploadDesign(EditContent content, StatusCallback<Integer, String, DesignSaveResult> statusCallback) {
        // Missing content or callback returns without any status report.
        if (content == null || statusCallback == null) {
            return;
        }

        // Zip building runs on the io thread and ZipUploadAction uploads the result; an exception
        // while building reports status -200.
        buildUploadZip(content)
                .subscribe(new ZipUploadAction(this, statusCallback, content), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        statusCallback.onStatus(-200, "other throwable.", null);
                    }
                });
    }

    /**
     * 生成需要上传的Zip文件
     *
     * @param content 编辑内容
     * @return observable {@link Observable}
     */
    private Observable<String> buildUploadZip(EditContent content) {
        // Emits the zip path on the main thread. The path is returned even when staging or
        // compression failed, so ZipUploadAction checks that the file exists.
        return Observable.just(content)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, String>() {
                    @Override
                    public String call(EditContent content) {
                        // One UUID names both the staging folder and the zip under TEMP_PATH, so
                        // concurrent uploads do not share files.
                        String tmpWorksId = UUID.randomUUID().toString();
                        String tmpWorksDir = PathUtil.getSubDir(tmpWorksId);
                        String tmpWorksPath = AppConfig2.TEMP_PATH + tmpWorksId + ".zip";

                        boolean isSuccess = true;
                        // The top-level manifest carries the draft's size fields, and each page
                        // below adds an entry with its index and its design id as its name.
                        DesignUploadDetail detail = new DesignUploadDetail();
                        detail.version = "1.0.0";
                        detail.sizeType = content.sizeUnit;
                        detail.width = content.width;
                        detail.height = content.height;
                        detail.mmWidth = content.mmWidth;
                        detail.mmHeight = content.mmHeight;
                        detail.mmBleed = content.mmBleed;
                        detail.items = new ArrayList<>();
                        for (int i = 0; i < content.itemList.size(); i++) {
                            EditContentItem item = content.itemList.get(i);
                            DesignUploadDetail.UploadItem uploadItem = new DesignUploadDetail.UploadItem();
                            uploadItem.index = i;
                            uploadItem.name = String.valueOf(item.designId);
                            uploadItem.typeTemplateId = item.typeTemplateId;
                            uploadItem.designId = item.designId;

                            detail.items.add(uploadItem);

                            // 稿子目录
                            String designDirPath = PathUtil.getNewDesignFolder(AppConfig2.DRAFT_DESIGN_PATH, UserCache.getInstance().getUserId(),
                                    content.worksId, item.designId);
                            // Each page's images go to `<staging>/<designId>/images`, mirroring
                            // the draft layout.
                            String imageSrc = designDirPath + "images";
                            String imageTar = tmpWorksDir + item.designId +  File.separator + "images";

                            // 创建文件夹
                            PathUtil.ensureDirExists(imageTar);

                            // 拷贝文件夹
                            boolean success = true;

                            // A page without an images folder still counts as copied.
                            if (FileUtil.isFileExists(imageSrc)) {
                                try {
                                    success = FileUtil.copyFolder(imageSrc, imageTar);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                            }

                            // data.json is copied only after the images succeeded, from the page's
                            // recorded jsonPath.
                            if (success) {
                                String jsonSrc = item.jsonPath;
                                String jsonTar = tmpWorksDir + item.designId + File.separator + "data.json";
                                success = FileUtil.copyFile(jsonSrc, jsonTar);
                            }

                            // 若失败，停止打包
                            if (!success) {
                                // The first failing page stops packing, and the manifest and zip
                                // are then skipped.
                                isSuccess = false;
                                break;
                            }

                            //成功后,设置预览图
                            if (!TextUtils.isEmpty(item.thumbURI) && !item.thumbURI.startsWith("http") && !item.thumbURI.startsWith("https")) {
                                String extension = StringUtils.getFileExtension(item.thumbURI);
                                String thumbTarPath = tmpWorksDir + item.designId + File.separator + (TextUtils.equals(extension, "png") ? "thumb.png" : "thumb.jpg");
                                FileUtil.copyFile(item.thumbURI, thumbTarPath);
                            }
                        }

                        // 写入首层路径
                        if (isSuccess) {
                            // The manifest is serialized with default Gson settings and written at
                            // the staging root, next to the page folders.
                            String deatilPath = tmpWorksDir + "data.json";
                            isSuccess = FileUtil.writeStringToPath(new GsonBuilder().create().toJson(detail), deatilPath);
                        }

                        // A compression IOException is only logged; the missing zip then shows up
                        // as a -1 status in ZipUploadAction.
                        if (isSuccess) {
                            try {
                                ZipUtil.compress(tmpWorksDir, tmpWorksPath, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // 删除文件夹
                        FileUtil.deleteFile(tmpWorksDir);
                        // The staging folder has been deleted by this point whether or not packing
                        // succeeded; only the zip, if any, remains.
                        return tmpWorksPath;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Moves the draft's works folder from the draft path to the works path on the io thread and
     * reports the outcome on the main thread; any exception reports false.
     */
    public void migrateLocalWorks(EditContent content, final BitmapCallback<Boolean> result) {
        if (content == null || result == null) {
            return;
        }

        Observable.just(content)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent content) {
                        // moveUserWorks deletes the draft folder only after a successful copy.
                        boolean isSuccess = moveUserWorks(content.worksId, AppConfig2.DRAFT_DESIGN_PATH, AppConfig2.WORKS_DESIGN_PATH);
                        // The draft row is deleted whether or not the move succeeded.
                        content.deleteFromDB();
                        return isSuccess;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        if (result != null) {
                            result.onComplete(b);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (result != null) {
                            result.onComplete(false);
                        }
                    }
                });
    }

    /**
     * 登录后将本地草稿绑定到当前用户
     */
    public void bindToUser(EditContent content, BitmapCallback<Boolean> callback) {
        // Invalid input returns without calling callback.
        if (content == null || content.itemList == null || callback == null) {
            return;
        }

        // 若本地编辑，登录后需要将本地草稿移到用户草稿中
        Observable.just(content)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent content) {
                        boolean isSuccess = true;
                        // 寻找本地草稿
                        boolean hasLocalDriver = false;
                        // Pages are looked up under user id 0; one page with data.json there is
                        // enough to move the whole works folder.
                        for (EditContentItem item : content.itemList) {
                            String localDriverItemPath = PathUtil.getNewDesignFolder(AppConfig2.DRAFT_DESIGN_PATH, 0L,
                                    content.worksId, item.designId) + "data.json";
                            if (FileUtil.isFileExists(localDriverItemPath)) {
                                hasLocalDriver = true;
                                break;
                            }
                        }

                        // 若存在本地列表项，移植
                        if (hasLocalDriver && UserCache.getInstance().isUserLogin()) {
                            long userId = UserCache.getInstance().getUserId();
                            // 将本地目录移动到用户目录
                            String srcPath = PathUtil.getDesignNewDirPath(AppConfig2.DRAFT_DESIGN_PATH, 0L, content.worksId);
                            String tarPath = PathUtil.getDesignNewDirPath(AppConfig2.DRAFT_DESIGN_PATH, userId, content.worksId);
                            try {
                                // The whole works folder is moved to the logged-in user's draft
                                // path; on success the owner and every page's jsonPath are
                                // rewritten to the new location before the row is saved.
                                if (FileUtil.moveFile(srcPath, tarPath)) {
                                    content.userId = userId;

                                    // 移植每个item
                                    for (EditContentItem item : content.itemList) {
                                        String jsonPath = PathUtil.getNewDesignFolder(AppConfig2.DRAFT_DESIGN_PATH, userId, content.worksId,
                                                item.designId) + "data.json";
                                        item.jsonPath = jsonPath;
                                    }
                                    // 保存到数据库
                                    content.saveToDB();
                                }
                            }catch (IOException e){
                                // Only an IOException from the move reports false.
                                e.printStackTrace();
                                isSuccess = false;
                            }
                        }

                        return isSuccess;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        if (callback != null) {
                            callback.onComplete(b);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                });
    }

    /**
     * 编辑取消,删除无用图片
     *
     * @param content    {@link EditContent}.
     * @param index      当前页
     * @param useImgList 使用的图片
     */
    public void deleteUnusedImages(EditContent content, int index, List<String> useImgList) {
        // Invalid content or an index past the end leaves files untouched.
        if (content == null || content.itemList == null || index >= content.itemList.size()) {
            return;
        }

        EditContentItem item = content.itemList.get(index);
        if (item == null) {
            return;
        }

        // 删除无用图片
        if (useImgList != null && !useImgList.isEmpty()) {
            // A null or empty usage list deletes nothing rather than everything.
            String imagesPath = PathUtil.getNewDesignFolder(AppConfig2.DRAFT_DESIGN_PATH, UserCache.getInstance().getUserId(),
                    content.worksId, item.designId) + "images";
            if (!FileUtil.isFileExists(imagesPath)) {
                return;
            }

            // Files are matched by name only, so a listed path in any folder keeps a file with the
            // same name here; every other file in the page's images folder is deleted.
            File file = new File(imagesPath);
            File[] files = file.listFiles();
            for (File f : files) {
                boolean contains = false;
                for (String path : useImgList) {
                    if (f.getName().equals(new File(path).getName())) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    // 删除文件
                    f.delete();
                }
            }
        }
    }

    /**
     * 删除作品
     *
     * @param content {@link EditContent}.
     * @param callback boolean
     */
    public void deleteWorks(EditContent content, BitmapCallback<Boolean> callback) {
        // Missing content or callback returns without any callback.
        if (content == null || callback == null) {
            return;
        }

        Observable.just(content)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent content) {
                        // The row is removed even if folder deletion fails, and the folder result
                        // is what gets reported.
                        boolean delete = deleteUserFiles(content.worksId, AppConfig2.DRAFT_DESIGN_PATH);
                        content.deleteFromDB();
                        return delete;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean delete) {
                        if (callback != null) {
                            callback.onComplete(delete);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                });
    }

    /********************************************** 数据库操作 ***********************************************/

    /**
     * 载入草稿数据
     * @param userId 用户Id
     * @param state 状态（草稿/稿子）
     * @param callback 回调
     */
    public void loadDraftsByState(long userId, int state, BitmapCallback<List<EditContent>> callback) {
        // Without a callback no query runs.
        if (callback == null) {
            return;
        }

        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Long aLong) {
            // 先去数据库找
            List<EditContent> contents = LitePal
                    .order("time desc")
                    .where("userId=? and state=?",
                            String.valueOf(userId), String.valueOf(state))
                    .find(EditContent.class, true);

            // 1.判断改草稿编辑时是否数据文件被删除
            if (contents != null && !contents.isEmpty()) {
                // Pruning uses each draft's itemList, loaded through the eager find, and runs on
                // the io thread because it checks files and deletes folders.
                removeInvalidContents(aLong, contents);
            }

            // Drafts are newest first by time; an empty result stays empty.
            return contents;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> contents) {
                        // Success delivers the pruned list.
                        if (callback != null) {
                            callback.onComplete(contents);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            // null signals an error, as distinct from an empty list.
                            callback.onComplete(null);
                        }
                    }
                });
    }

    /**
     * 获取草稿箱内容
     */
    public void loadDraftsByUser(long userId, BitmapCallback<List<EditContent>> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Long userId) {
                        // 先去数据库找
                        List<EditContent> contents = LitePal.order("time desc")
                                .where("userId=?", String.valueOf(userId))
                                .find(EditContent.class, true);

                        // 1.判断改草稿编辑时是否数据文件被删除
                        if (contents != null && !contents.isEmpty()) {
                            // Same pruning as loadDraftsByState, but across every state for this
                            // user.
                            removeInvalidContents(userId, contents);
                        }

                        return contents;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> driverList) {
                        if (callback != null) {
                            callback.onComplete(driverList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                });
    }

    /********************************************** 文件操作 ***********************************************/

    /***
     * 取消编辑的作品转移到草稿目录
     * @param worksId      : 作品id
     * @param oldModuleDesignPath ： 作品所属模块
     * @param newModuleDesignPath ： 草稿箱所属模块
     */
    private boolean moveUserWorks(long worksId, String oldModuleDesignPath, String newModuleDesignPath) {
        // Identical source and target paths mean there is nothing to move, which counts as
        // success.
        boolean copyResult = true;

        if (!TextUtils.equals(oldModuleDesignPath, newModuleDesignPath)) {
            copyResult = copyUserFiles(worksId, oldModuleDesignPath, newModuleDesignPath);
            if (copyResult) {
                deleteUserFiles(worksId, oldModuleDesignPath);
            }
        }
        return copyResult;
    }

    /***
     * 模板更新，新建的目录数据拷贝到原来的目录中
     * @param worksId      : 作品id
     * @param oldModuleDesignPath ： 作品所属模块
     * @param newModuleDesignPath ： 草稿箱所属模块
     */
    private boolean copyUserFiles(long worksId, String oldModuleDesignPath, String newModuleDesignPath) {
        // Unlike moveUserWorks, identical paths are reported as failure here.
        if (TextUtils.equals(oldModuleDesignPath, newModuleDesignPath)) {
            return false;
        }

        // Both folders belong to the currently cached user.
        long userId = UserCache.getInstance().getUserId();
        String srcPath = PathUtil.getDesignNewDirPath(oldModuleDesignPath, userId, worksId);
        // A missing source folder copies nothing and still returns true.
        if (FileUtil.isFileExists(srcPath)) {
            String tarPath = PathUtil.getDesignNewDirPath(newModuleDesignPath, userId, worksId);

            // The target is wiped first so it mirrors the source; a failed copy deletes the
            // partial target.
            FileUtil.deleteFile(tarPath);
            try {
                boolean copyResult = FileUtil.copyFolder(srcPath, tarPath);
                if (!copyResult) {
                    FileUtil.deleteFile(tarPath);
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                FileUtil.deleteFile(tarPath);
                return false;
            }
        }
        return true;
    }

    /***
     * 删除作品目录
     * @param worksId      : 作品id
     * @param moduleDesignPath ： 作品所属模块
     */
    private boolean deleteUserFiles(long worksId, String moduleDesignPath) {
        // Only the current user's folder for this works id is removed; the same works id under
        // another user id is untouched.
        long userId = UserCache.getInstance().getUserId();
        String dirPath = PathUtil.getDesignNewDirPath(moduleDesignPath, userId, worksId);
        return FileUtil.deleteFile(dirPath);
    }

    /**
     * 下载Json文件到指定目录
     * @param destDir 目标目录
     * @param designIds 单页设计Id
     * @param urls json
     * @param callback 回调
     */
    final void downloadJsonFiles(final String destDir,
                                  List<Long> designIds,
                                  final List<String> urls,
                                  final PairCallback<Boolean, List<String>> callback) {
        // Mismatched list sizes or a missing callback return without any callback.
        if (designIds.size() != urls.size() || callback == null) {
            return;
        }

        // jsonPaths is pre-filled with "" per task so completions, in any order, can fill their
        // own slot by index.
        final List<String> jsonPaths = new ArrayList<>();
        List<BaseDownloadTask> tasks = new ArrayList<>();

        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // Each page folder is destDir plus the design id; an old data.json is deleted first so
            // the existence check after download reflects this download only.
            String dirPath = destDir + String.valueOf(designIds.get(i)) + File.separator;
            PathUtil.ensureDirExists(dirPath);
            String jsonPath = dirPath + "data.json";
            FileUtil.deleteFile(jsonPath);
            // The tag stores the list index i, which the listener reads back to place the path.
            BaseDownloadTask task = FileDownloader.getImpl()
                    .create(url)
                    .setPath(jsonPath)
                    .setTag(Integer.valueOf(i));
            tasks.add(task);
            jsonPaths.add("");
        }

        final int finalCount = tasks.size();

        // The listener counts completions and errors together in finishCount and calls back once,
        // when the count reaches the task total.
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadListener() {

            private int finishCount = 0;
            private boolean isSuccess = true;

            // Reads the index from the tag, stores the reported path only if that file exists,
            // and, if this is the last task, reports isSuccess: with three tasks, one error and
            // then two calls here give false and null.
            @Override
            protected void b(BaseDownloadTask task) {
                // 任务完成
                int index = Integer.parseInt(task.getTag().toString());
                String path = task.H();
                if (FileUtil.isFileExists(path)) {
                    jsonPaths.set(index, path);
                }

                finishCount++;
                if (finishCount >= finalCount) {
                    callback.onResult(isSuccess, isSuccess ? jsonPaths : null);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                isSuccess = false;

                finishCount++;
                if (finishCount >= finalCount) {
                    callback.onResult(false, null);
                }
            }

            @Override
            protected void k(BaseDownloadTask task) {
            }
            @Override
            protected void h(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
            @Override
            protected void f(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
            @Override
            protected void g(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
        });

        queueSet.a();
        queueSet.b(tasks);
        queueSet.e();
    }
}
