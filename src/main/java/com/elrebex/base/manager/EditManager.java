/*
 * Keeps the app's local edit drafts ("edit contents") in a LitePal table and in files laid out by
 * root path, user ID, works ID and design ID, and holds the single draft, canvas stage and splice
 * photo list that the open editor uses. New drafts are made from a size, an image, a bitmap, a
 * template or existing works: design IDs come from the server or from the works itself, a
 * data.json canvas file is written or downloaded per design, and then the record is saved and the
 * editor is launched. Most file and database work runs on an RxJava io thread, and the results
 * come back through callbacks on the Android main thread. Other paths move logged-out drafts to
 * the logged-in user, fill templates with the user's business profile or splice photos, copy and
 * paste canvas elements through a cache folder, and zip a draft for upload, moving it through the
 * state values 3, then 4 or 2.
 */
package com.elrebex.base.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.H5EditActivity;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.DesignUploadDetail;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.DateTimeUtil;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ZipUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 编辑管理类（登陆、退出登陆时需要调用对应接口）
 */
public class EditManager {
    /**
     * Selects how saveEditJsonDatas builds the first canvas: a blank white page of the given pixel
     * size, which needs a width and height above zero.
     */
    public static final int DEPEND_TYPE_WIDTH_AND_HEIGHT = 0;
    /**
     * The canvas background also gets a centerCrop texture copied from an image file path; the
     * extension is kept as png only for .png files.
     */
    public static final int DEPEND_TYPE_IMAGE_PATH = 1;
    /**
     * The canvas background also gets a texture saved from a Bitmap, written as png when hasAlpha
     * is true and as jpg otherwise.
     */
    public static final int DEPEND_TYPE_IMAGE_BITMAP = 2;

    /**
     * One preview dialog is created lazily and reused for every show call; if it is on screen it
     * is dismissed first, then set up again.
     */
    private DesignContentPreviewDialog mContentPreviewDialog;

    /**
     * The stage of the open editor, set from outside through setActiveEditStage. Copy and paste of
     * elements read its paths and context, and both stop early while it is null.
     */
    private CanvasEditStage mActiveEditStage;

    /**
     * The draft being edited. Set by startEditAcitvity, cleared by clearActiveEditContent, skipped
     * by the pruning in checkAndUpdateEditContentList, and swapped for the migrated object after
     * the logged-out drafts are moved.
     */
    private EditContent mActiveEditContent;
    /**
     * The launch type given to the last startEditAcitvity call; continueToEdit passes it to
     * EditActivity again.
     */
    private int mLaunchType;

    /**
     * The splice slots (name and photo value) used by the current splice draft. It is set only
     * after the values have been written into the canvas JSON, and updateSplicePhotoPath changes
     * entries in place.
     */
    private List<DesignDetectItem> mSplicePhotoList;

    /**
     * Passed to EditActivity as its delete-canvas-data flag, both on the first launch and when
     * continueToEdit reopens the editor.
     */
    private boolean mIsDeleteDatasWithBack;

    /**
     * Stored by startEditAcitvity for the editor to read; every call made from inside this class
     * passes false.
     */
    private boolean mIsExpandBottomBar;

    private static EditManager mInstance;

    /**
     * Lazy singleton made with double-checked locking on the class object, so all callers share
     * the active draft, stage and dialog fields.
     */
    public static EditManager getInstance() {
        if (mInstance == null) {
            synchronized (EditManager.class) {
                if (mInstance == null) {
                    mInstance = new EditManager();
                }
            }
        }

        return mInstance;
    }

    public boolean isDeleteDatasWithBack() {
        return mIsDeleteDatasWithBack;
    }

    public boolean isExpandBottomBar () {
        return mIsExpandBottomBar;
    }

    public int getLaunchType() {
        return mLaunchType;
    }

    /**
     * 获取数据库中指定作品的编辑数据
     * @param userId    当前用户ID
     * @param worksId   作品ID
     * @param callback  返回找到的编辑数据，如果不存在，则EditContent为空
     */
    public void getEditContentFromDB(long userId, long worksId, DesignCallback.OnComplete1<EditContent> callback){
        // Without a callback the query result would have no receiver, so nothing is read at all.
        if (callback == null) {
            return;
        }

        // The query and the pruning run on the io scheduler, and the callback is delivered on the
        // main thread.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, EditContent>() {
                    @Override
                    public EditContent call(Long currUserId) {
                        // Passing true to LitePal's find loads associated models eagerly; the
                        // ordering by time descending puts the newest matching draft first.
                        List<EditContent> editContentList = LitePal.where("userId=? and worksId=?", String.valueOf(userId), String.valueOf(worksId)).order("time desc").find(EditContent.class, true);
                        if (editContentList != null && !editContentList.isEmpty()) {
                            // Pruning runs before the pick, so a newest draft whose files are all
                            // missing is deleted here and the next valid one is returned.
                            checkAndUpdateEditContentList(currUserId, editContentList);
                        }
                        // Takes index 0, the most recent record for this user and works after
                        // pruning, or null when none is left.
                        return (editContentList != null && !editContentList.isEmpty()) ? editContentList.get(0) : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EditContent>() {
                    @Override
                    public void call(EditContent editContent) {
                        callback.onComplete(editContent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A database or file error is reported the same way as "not found": the
                        // callback receives null.
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * 获取数据库中编辑列表
     * @param userId 用户ID
     * @param callback 返回用户的编辑数据列表，失败时为空
     */
    public void getEditContentListFromDB(long userId, DesignCallback.OnComplete1<List<EditContent>> callback) {
        if (callback == null) {
            return;
        }

        // Same pipeline as the single-works lookup, but it returns every draft of the user, newest
        // first, after pruning the invalid ones.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Long userId) {
                        List<EditContent> editContentList = LitePal.where("userId=?", String.valueOf(userId)).order("time desc").find(EditContent.class, true);
                        if (editContentList != null && !editContentList.isEmpty()) {
                            // Pruning removes entries from this same list, so the list handed to
                            // the callback holds only drafts with usable files, plus the active
                            // draft, which is never pruned.
                            checkAndUpdateEditContentList(userId, editContentList);
                        }
                        return editContentList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> editContentList) {
                        callback.onComplete(editContentList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any error the callback receives null, not an empty list, so callers
                        // must check for null.
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * 获取数据库中编辑列表
     * @param userId 用户ID
     * @param editState 编辑状态
     * @param callback 返回对应状态的编辑数据列表，失败时为空
     */
    public void getEditContentListFromDB(long userId, int editState, DesignCallback.OnComplete1<List<EditContent>> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Long userId) {
                        // Filters by the state column as well; the other steps, pruning and the
                        // null-on-error result, match the overload above.
                        List<EditContent> editContentList = LitePal.where("userId=? and state=?", String.valueOf(userId), String.valueOf(editState)).order("time desc").find(EditContent.class, true);
                        if (editContentList != null && !editContentList.isEmpty()) {
                            checkAndUpdateEditContentList(userId, editContentList);
                        }
                        return editContentList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> editContentList) {
                        callback.onComplete(editContentList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * 删除编辑资源
     * @param editContent   编辑数据
     * @param callback      删除结果回调
     */
    public void deleteEditResource(EditContent editContent, DesignCallback.OnComplete1<Boolean> callback) {
        // A null draft or a null callback returns without calling anything.
        if (editContent == null || callback == null) {
            return;
        }

        Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent editContent) {
                        // The files are deleted under the current user's ID, not
                        // editContent.userId. The database row is removed even when the file
                        // delete reports false, and the reported result reflects only the file
                        // delete.
                        boolean state = deleteEditResourceImpl(UserCache.getInstance().getUserId(), editContent.worksId, Const.DESIGN_DATA_EDIT_PATH);
                        editContent.deleteFromDB();
                        return state;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean state) {
                        callback.onComplete(state);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception during the delete is reported as false.
                        callback.onComplete(false);
                    }
                });
    }

    /**
     * 把编辑资源移动到作品目录
     * @param editContent           编辑数据
     * @param isDeleteDatabaseData  是否删除数据库中数据
     * @param callback              结果回调
     */
    public void moveEditResourceToWorksPath(EditContent editContent, boolean isDeleteDatabaseData, DesignCallback.OnComplete1<Boolean> callback) {
        if (editContent == null || callback == null) {
            return;
        }

        Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent editContent) {
                        boolean state = false;
                        // With isDeleteDatabaseData the edit folder is moved (copied, then the
                        // source deleted) and the database row is removed; without it, the edit
                        // folder is only copied and the record stays.
                        if (isDeleteDatabaseData) {
                            state = moveEditResourceImpl(editContent.worksId, Const.DESIGN_DATA_EDIT_PATH, Const.DESIGN_DATA_WORKS_PATH);
                            editContent.deleteFromDB();
                        } else {
                            state = copyEditResourceImpl(editContent.worksId, Const.DESIGN_DATA_EDIT_PATH, Const.DESIGN_DATA_WORKS_PATH);
                        }
                        return state;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean state) {
                        callback.onComplete(state);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception in the move or copy is reported as false.
                        callback.onComplete(false);
                    }
                });

    }

    /**
     * 用户登陆后校验并移动未登录时的编辑资源(移动到用户路径，移动成功后更新数据库信息）
     * @param callback  结果回调
     */
    public void checkAndMoveAllUnloginEditResource(DesignCallback.OnComplete1<Boolean> callback) {
        if (callback == null) {
            return;
        }

        // just(null) only starts the chain, so the database and file work can run on the io
        // thread.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Object object) {
                        // Drafts stored under user ID 0 are the ones the move logic treats as made
                        // while logged out.
                        List<EditContent> editContentList = LitePal.where("userId=0").order("time desc").find(EditContent.class, true);
                        // The move changes userId and the item paths inside these same objects and
                        // saves them again, so the list holds the migrated values afterwards.
                        checkAndMoveUnloginEditResourceImpl(editContentList);
                        return editContentList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> editContentList) {
                        //更新当前编辑的信息
                        if (mActiveEditContent != null && editContentList != null) {
                            for (EditContent editContent : editContentList) {
                                if (mActiveEditContent.worksId == editContent.worksId) {
                                    mActiveEditContent = editContent;
                                    break;
                                }
                            }
                        }

                        // Reports true whenever no exception was thrown, even when nothing was
                        // moved because nobody is logged in or no data.json exists.
                        callback.onComplete(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(false);
                    }
                });
    }

    /**
     * 用户登陆后校验并移动未登录时的编辑资源(移动到用户路径，移动成功后更新数据库信息）
     * @param editContent  编辑数据
     * @param callback  结果回调
     */
    public void checkAndMoveUnloginEditResource(EditContent editContent, DesignCallback.OnComplete1<Boolean> callback) {
        // Returns silently on null input; the callback is not called in that case.
        if (editContent == null || editContent.itemList == null || callback == null) {
            return;
        }

        Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent editContent) {
                        List<EditContent> editContentList = new ArrayList<>();
                        editContentList.add(editContent);
                        // Reuses the list-based migration on a one-element list, so the passed
                        // object itself is updated and saved in place.
                        checkAndMoveUnloginEditResourceImpl(editContentList);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean state) {
                        //更新当前编辑的信息
                        if (mActiveEditContent != null && mActiveEditContent.worksId == editContent.worksId) {
                            mActiveEditContent = editContent;
                        }

                        callback.onComplete(state);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(false);
                    }
                });
    }

    /**
     * 校验并更新编辑列表信息（删除数据文件或缩略图已丢失的编辑数据）
     * @param userId
     * @param editContentList
     */
    private void checkAndUpdateEditContentList(long userId, List<EditContent> editContentList) {
        // Drafts count as broken per item: data.json is missing, or both thumb.jpg and thumb.png
        // are missing. A draft is deleted only when every one of its items is broken.
        if (editContentList == null || editContentList.isEmpty()) {
            return;
        }

        for (int i = 0; i < editContentList.size(); i++) {
            EditContent editContent = editContentList.get(i);
            // The draft open in the editor is never pruned, because its files may still be in the
            // middle of being written.
            if (mActiveEditContent != null && mActiveEditContent.worksId == editContent.worksId) {
                continue;
            }
            //判断某个编辑项的设计中是否包含json文件和缩略图文件
            int itemIndex = 0;
            // itemIndex counts broken items. For example, with 3 items of which 2 lack data.json
            // the count is 2, which is not 3, so the draft is kept.
            for (EditContentItem item : editContent.itemList) {
                String itemConcrectPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, userId, editContent.worksId, item.designId);
                if (!FileUtil.isFileExist(itemConcrectPath + "data.json")
                        || (!FileUtil.isFileExist(itemConcrectPath + "thumb.jpg")
                                && !FileUtil.isFileExist(itemConcrectPath + "thumb.png"))) {
                    itemIndex++;
                }
            }
            //删除已经无效的数据
            if (itemIndex == editContent.itemList.size()) {
                FileUtil.deleteDirOrFile(PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, userId, editContent.worksId));
                // remove(i--) steps the index back, so the element that shifted into slot i is
                // checked in the next pass.
                editContentList.remove(i--);
                editContent.deleteFromDB();
            }
        }
    }

    /**
     * 校验并移动用户未登录时的编辑中的数据，登陆后移动到用户相应路径并更新对应的信息
     * @param editContentList 未登录时编辑数据
     */
    private void checkAndMoveUnloginEditResourceImpl(List<EditContent> editContentList) {
        // For each logged-out draft, the first item that has a data.json decides the move; the
        // whole works folder is then moved once, not per item.
        if (editContentList == null || editContentList.isEmpty()) {
            return;
        }

        for (EditContent editContent : editContentList) {
            for (EditContentItem item : editContent.itemList) {
                // User ID 0 is the logged-out location that the drafts are moved out of.
                String itemConcrectPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, 0, editContent.worksId, item.designId);
                if (FileUtil.isFileExist(itemConcrectPath + "data.json")) {
                    // Checked inside the loop, so if nobody is logged in no files or records
                    // change, but the break below still ends the scan of this draft.
                    if (UserCache.getInstance().isUserLogin()) {
                        long userId = UserCache.getInstance().getUserId();
                        String unloginWorksPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, 0, editContent.worksId);
                        String userWorksPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, userId, editContent.worksId);
                        try {
                            // The record is updated only after moveDirectory succeeds, so a failed
                            // move leaves the record pointing at the user-0 files that still
                            // exist.
                            if (FileUtil.moveDirectory(unloginWorksPath, userWorksPath)) {
                                editContent.userId = userId;
                                // Every item's jsonPath and imageResRoot is rebuilt under the new
                                // user's path, because the saved paths are absolute and would
                                // point at the old folder.
                                for (EditContentItem item2 : editContent.itemList) {
                                    String userItemConcrectPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, userId, editContent.worksId, item2.designId);
                                    item2.jsonPath = userItemConcrectPath + "data.json";
                                    item2.imageResRoot = userItemConcrectPath + "images";
                                }
                                editContent.saveToDB();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops after the first item that has a data.json, whether or not the move
                    // happened; items after it are not looked at.
                    break;
                }
            }
        }
    }

    /**
     * 从源路径复制作品资源到目标路径
     * @param worksId               作品ID
     * @param srcRootPath           源路径
     * @param dstRootPath           目标路径
     * @return
     */
    private boolean copyEditResourceImpl(long worksId, String srcRootPath, String dstRootPath) {
        // Copying a folder onto itself is refused and reported as false.
        if (TextUtils.equals(srcRootPath, dstRootPath)) {
            return false;
        }

        // Both the source and the destination use the current user's ID, so this copies within one
        // user's folders only.
        String srcWorksDir = PathUtil.getDesignWorksPath(srcRootPath, UserCache.getInstance().getUserId(), worksId);
        // A missing source folder is not an error: nothing is copied and the method returns true.
        if (FileUtil.isFileExist(srcWorksDir)) {
            String editWorksDir = PathUtil.getDesignWorksPath(dstRootPath, UserCache.getInstance().getUserId(), worksId);
            // The destination is cleared first so that no files from an earlier copy are mixed in.
            FileUtil.deleteDirOrFile(editWorksDir);

            try {
                // On a failed or thrown copy the partial destination is deleted, so the
                // destination is either a full copy or absent.
                if (!FileUtil.copyDirectory(srcWorksDir, editWorksDir)) {
                    FileUtil.deleteDirOrFile(editWorksDir);
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                FileUtil.deleteDirOrFile(editWorksDir);
                return false;
            }
        }

        return true;
    }

    /**
     * 删除编辑资源实现方法
     * @param userId                    用户ID
     * @param worksId                   作品ID
     * @param deleteRootPath            删除的路径
     * @return
     */
    private boolean deleteEditResourceImpl(long userId, long worksId, String deleteRootPath) {
        // Deletes the whole works folder, with every design of the works, under the given root and
        // user; the result is the delete's own result.
        return FileUtil.deleteDirOrFile(PathUtil.getDesignWorksPath(deleteRootPath, userId, worksId));
    }

    /**
     * 从源路径移动作品资源到目标路径
     * @param worksId               作品ID
     * @param srcRootPath           源路径
     * @param dstRootPath           目标路径
     */
    private boolean moveEditResourceImpl(long worksId, String srcRootPath, String dstRootPath) {
        // Unlike the copy, equal roots count as success here, since the files are already where
        // they should be.
        if (TextUtils.equals(srcRootPath, dstRootPath)) {
            return true;
        }

        if (!copyEditResourceImpl(worksId, srcRootPath, dstRootPath)) {
            return false;
        }

        // The source is deleted only after a successful copy; the result of this delete is
        // ignored, so a leftover source still returns true.
        deleteEditResourceImpl(UserCache.getInstance().getUserId(), worksId, srcRootPath);
        return true;
    }

    /**
     * 生成一个编辑数据
     * @param dependType    生成时依赖的信息
     * @param sourceType    尺寸单位（1像素，2毫米）
     * @param widthPX       宽度px
     * @param heightPX      高度px
     * @param widthMM       宽度mm
     * @param heightMM      高度mm
     * @param bleedMM       出血mm
     * @param imagePath     图片路径
     * @param imageBitmap   图片Bitmap
     * @param hasAlpha      图片是否包含透明
     * @param callback      生成结果回调
     */
    private void generateEditContent(int dependType,
                                     int sourceType,
                                     int widthPX,
                                     int heightPX,
                                     int widthMM,
                                     int heightMM,
                                     int bleedMM,
                                     String imagePath,
                                     Bitmap imageBitmap,
                                     boolean hasAlpha,
                                     DesignCallback.OnComplete2<Boolean, EditContent> callback) {
        if (callback == null) {
            return;
        }

        // Asks the server for two IDs: index 0 becomes the works ID and index 1 the single design
        // ID.
        Api.getInstance().generateDesignIdV2(2).subscribe(new ApiListener<BaseResponse<DesignIDDetail>>(){
            @Override
            public void onResponse(BaseResponse<DesignIDDetail> response) {
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    DesignIDDetail idDetail = response.getResult();
                    // Fewer than two IDs falls through to the failure callback at the end.
                    if (idDetail.idList != null && idDetail.idList.size() >= 2) {
                        //保存json文件
                        String rootWorksPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), idDetail.idList.get(0));
                        saveEditJsonDatas(rootWorksPath, idDetail.idList.get(1), dependType, widthPX, heightPX, imagePath, imageBitmap, hasAlpha, new DesignCallback.OnComplete2<Boolean, String>() {
                            @Override
                            public void onComplete(Boolean state, String path) {
                                // The record is built and saved only when the JSON file really
                                // exists, so no record points at a missing data.json.
                                if (state && !TextUtils.isEmpty(path) && FileUtil.isFileExist(path)) {
                                    //添加编辑数据
                                    EditContent editContent = new EditContent();
                                    // editContent.designId and the single item's designId are the
                                    // same value, idList[1].
                                    editContent.worksId = idDetail.idList.get(0);
                                    editContent.designId = idDetail.idList.get(1);
                                    editContent.width = widthPX;
                                    editContent.height = heightPX;
                                    editContent.mmWidth = widthMM;
                                    editContent.mmHeight = heightMM;
                                    editContent.mmBleed = bleedMM;
                                    editContent.sizeUnit = sourceType;
                                    editContent.time = DateTimeUtil.getCurrTimeSec();
                                    editContent.userId = UserCache.getInstance().getUserId();
                                    // The list is still empty at this point, so the default name
                                    // always ends in "-0" here.
                                    editContent.name = getEditDefaultName() + "-" + editContent.itemList.size();
                                    //添加编辑项信息
                                    EditContentItem editContentItem = new EditContentItem();
                                    editContentItem.worksId = editContent.worksId;
                                    editContentItem.designId = idDetail.idList.get(1);
                                    editContentItem.typeTemplateName = "";
                                    editContentItem.typeTemplateId = 0;
                                    // The item's paths are absolute and include the current user
                                    // ID; a later login move rewrites them.
                                    String itemConcrectPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
                                    editContentItem.jsonPath = itemConcrectPath + "data.json";
                                    editContentItem.imageResRoot = itemConcrectPath + "images";
                                    //编辑数据中添加编辑项
                                    editContent.itemList.add(editContentItem);
                                    //保存编辑数据
                                    editContent.saveToDB();

                                    // The record is saved before the callback, so callers can
                                    // query it at once.
                                    callback.onComplete(true, editContent);
                                } else {
                                    callback.onComplete(false, null);
                                }
                            }
                        });
                        return;
                    }
                }

                // Reached for a null or failed response or too few IDs; the successful branch
                // returns before this line.
                callback.onComplete(false, null);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Network errors are passed to ApiListener's own handling first, then reported as
                // a failed creation.
                callback.onComplete(false, null);
            }
        });
    }

    /**
     * 生成一个编辑数据（尺寸有源设计决定）
     * @param designContent 设计数据
     * @param callback      生成结果回调
     */
    private void generateEditContent(DesignContent designContent, DesignCallback.OnComplete2<Boolean, EditContent> callback) {
        // Returns without calling the callback when the content has no items or there is no
        // callback.
        if (designContent == null || designContent.getItemList() == null || designContent.getItemList().isEmpty() || callback == null) {
            return;
        }

        // Null means a content type with no ID source (neither template, collection nor works),
        // which is reported as a failure.
        Observable<BaseResponse<DesignIDDetail>> observable = getIdDetailObservable(designContent);
        if (observable == null) {
            callback.onComplete(false, null);
            return;
        }

        observable.subscribe(new ApiListener<BaseResponse<DesignIDDetail>>(){
            @Override
            public void onResponse(BaseResponse<DesignIDDetail> response) {
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    DesignIDDetail idDetail = response.getResult();
                    // Needs one more ID than there are items. For example, 2 items give idList [W,
                    // D1, D2]: the works ID is W and the items get D1 and D2.
                    if (idDetail.idList != null && idDetail.idList.size() > designContent.getItemList().size()) {
                        //添加编辑数据信息
                        long userId = UserCache.getInstance().getUserId();
                        EditContent editContent = new EditContent();
                        editContent.worksId = idDetail.idList.get(0);
                        // The record's own designId is idList[1], the same as the first item's
                        // design ID.
                        editContent.designId = idDetail.idList.get(1);
                        editContent.width = designContent.getWidth();
                        editContent.height = designContent.getHeight();
                        editContent.mmWidth = designContent.getMmWidth();
                        editContent.mmHeight = designContent.getMmHeight();
                        editContent.mmBleed = designContent.getMmBleed();
                        editContent.time = DateTimeUtil.getCurrTimeSec();
                        editContent.userId = userId;
                        editContent.name = getEditDefaultName() + "-" + designContent.getItemList().size();
                        editContent.templateId = designContent.getTemplateID();
                        editContent.sizeUnit = designContent.getSizeType();
                        editContent.isVipTemplate = designContent.isVip();
                        editContent.isBuyTemplate = designContent.isBuy();
                        // Only templates carry an image domain; other content types leave
                        // resDomain unchanged.
                        if (designContent instanceof DesignTemplateContent) {
                            editContent.resDomain = ((DesignTemplateContent) designContent).imgDomain;
                        }

                        //非本地作品在编辑目录中缺少json时需要下载
                        boolean isRemoteWorks = designContent instanceof DesignWorksContent
                                && !((DesignWorksContent) designContent).isLocal();
                        List<Long> designIdList = new ArrayList<>();
                        List<String> dataUrlList = new ArrayList<>();
                        List<String> detectUrlList = new ArrayList<>();
                        List<String> spliceUrlList = new ArrayList<>();
                        boolean needDownload = false;
                        // Starts at 1 because index 0 of idList is the works ID.
                        int itemIndex = 1;
                        for (DesignContentItem item : designContent.getItemList()) {
                            EditContentItem editContentItem = new EditContentItem();
                            editContentItem.worksId = editContent.worksId;
                            editContentItem.designId = idDetail.idList.get(itemIndex++);
                            editContentItem.typeTemplateName = item.getName();
                            editContentItem.typeTemplateId = item.getTypeTemplateId();
                            String itemConcrectPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, userId, editContent.worksId, editContentItem.designId);
                            editContentItem.jsonPath = itemConcrectPath + "data.json";
                            editContentItem.imageResRoot = itemConcrectPath + "images";
                            editContent.itemList.add(editContentItem);

                            String dataUrl = "";
                            String detectUrl = "";
                            String spliceUrl = "";
                            // Template JSON is written straight from memory; only its detect and
                            // splice JSON need downloading.
                            if (item instanceof DesignTemplateItem) {
                                //模板数据直接写入json文件
                                DesignTemplateItem templateItem = (DesignTemplateItem) item;
                                PathUtil.createPath(itemConcrectPath);
                                FileUtil.writeStringToFile(templateItem.dataJson, editContentItem.jsonPath);
                                detectUrl = templateItem.detectJsonUrl;
                                spliceUrl = templateItem.spliceJsonUrl;
                            } else if (isRemoteWorks && !FileUtil.isFileExist(editContentItem.jsonPath)) {
                                dataUrl = item.getDataJson();
                            }
                            designIdList.add(editContentItem.designId);
                            dataUrlList.add(dataUrl);
                            detectUrlList.add(detectUrl);
                            spliceUrlList.add(spliceUrl);
                            // The four lists stay index-aligned with itemList, using "" for
                            // "nothing to fetch", and any non-empty URL turns the download on.
                            needDownload = needDownload || !TextUtils.isEmpty(dataUrl) || !TextUtils.isEmpty(detectUrl) || !TextUtils.isEmpty(spliceUrl);
                        }

                        DesignCallback.OnComplete4<Boolean, List<String>, List<String>, List<String>> downloadCallback = new DesignCallback.OnComplete4<Boolean, List<String>, List<String>, List<String>>() {
                            @Override
                            public void onComplete(Boolean state, List<String> dataPathList, List<String> detectPathList, List<String> splicePathList) {
                                // A failed download creates no record; files already written under
                                // the edit path are left as they are.
                                if (!state) {
                                    callback.onComplete(false, null);
                                    return;
                                }
                                //记录识别及融合json路径
                                if (detectPathList != null && splicePathList != null) {
                                    for (int index = 0; index < editContent.itemList.size(); index++) {
                                        EditContentItem editContentItem = editContent.itemList.get(index);
                                        editContentItem.detectJsonPath = detectPathList.get(index);
                                        editContentItem.spliceJsonPath = splicePathList.get(index);
                                    }
                                }
                                //保存编辑数据
                                editContent.saveToDB();
                                callback.onComplete(true, editContent);
                            }
                        };
                        if (needDownload) {
                            String rootWorksPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, userId, editContent.worksId);
                            downloadEditAllJsonDatas(rootWorksPath, designIdList, dataUrlList, detectUrlList, spliceUrlList, downloadCallback);
                        } else {
                            // With nothing to fetch, the same completion runs at once with null
                            // lists, so the record is saved in one place for both paths.
                            downloadCallback.onComplete(true, null, null, null);
                        }
                        return;
                    }
                }

                callback.onComplete(false, null);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                callback.onComplete(false, null);
            }
        });
    }

    /**
     * 下载json数据文件
     * @param rootPath      保存json的路径
     * @param designIdList  json文件所在的设计ID
     * @param dataUrlList   json文件的下载路径
     * @param detectUrlList 识别json文件的下载路径
     * @param spliceUrlList 融合json的下载路径
     * @param callback      结果回调
     */
    void downloadEditAllJsonDatas(String rootPath, List<Long> designIdList, List<String> dataUrlList, List<String> detectUrlList, List<String> spliceUrlList, DesignCallback.OnComplete4<Boolean, List<String>, List<String>, List<String>> callback) {
        // All four lists must have the same length; on a mismatch or a null callback the method
        // returns without calling back.
        if (designIdList.size() != dataUrlList.size()
                || designIdList.size() != detectUrlList.size()
                || designIdList.size() != spliceUrlList.size()
                || callback == null) {
            return;
        }
        //创建所有的编辑文件夹
        List<String> dataPathList = new ArrayList<>();
        List<String> detectPathList = new ArrayList<>();
        List<String> splicePathList = new ArrayList<>();
        List<String> urlList= new ArrayList<>();
        List<String> pathList = new ArrayList<>();
        for (int index = 0; index < designIdList.size(); index++) {
            // rootPath is joined directly with the design ID, so it has to end with a separator,
            // as the works paths built in this class do.
            String path = rootPath + designIdList.get(index) + File.separator;
            PathUtil.createPath(path);

            // The per-kind path lists stay aligned with designIdList, while urlList and pathList
            // hold only the files to fetch. For example, design A with only a detect URL and
            // design B with data and splice URLs give 3 downloads and data paths ["",
            // B/data.json].
            if (!TextUtils.isEmpty(dataUrlList.get(index))) {
                String jsonPath = path + "data.json";
                // Any old file is removed first, so an earlier copy cannot be mistaken for a fresh
                // download.
                FileUtil.deleteDirOrFile(jsonPath);
                dataPathList.add(jsonPath);
                urlList.add(dataUrlList.get(index));
                pathList.add(jsonPath);
            } else {
                dataPathList.add("");
            }

            if (!TextUtils.isEmpty(detectUrlList.get(index))) {
                String jsonPath = path + "detect.json";
                FileUtil.deleteDirOrFile(jsonPath);
                detectPathList.add(jsonPath);
                urlList.add(detectUrlList.get(index));
                pathList.add(jsonPath);
            } else {
                detectPathList.add("");
            }

            if (!TextUtils.isEmpty(spliceUrlList.get(index))) {
                String jsonPath = path + "splice.json";
                FileUtil.deleteDirOrFile(jsonPath);
                splicePathList.add(jsonPath);
                urlList.add(spliceUrlList.get(index));
                pathList.add(jsonPath);
            } else {
                splicePathList.add("");
            }
        }

        // All files go in one batch; progress updates are ignored and only the final success flag
        // is used.
        DownloadUtils.downloadMultiFiles(urlList, pathList, new DownloadUtils.OnDownloadCallback() {
            @Override
            public void onDownloadProgress(float progress) {

            }

            @Override
            public void onDownloadFinish(boolean success) {
                // On success the three aligned path lists are handed back; on failure all three
                // are null.
                if (success) {
                    callback.onComplete(true, dataPathList, detectPathList, splicePathList);
                } else {
                    callback.onComplete(false, null, null, null);
                }
            }
        });
    }

    /**
     * 保存编辑数据json文件
     * @param rootWorksPath             作品存放文件夹
     * @param designId                  设计ID
     * @param dependType                编辑生成时依赖的类型
     * @param widthPX
     * @param heightPX
     * @param imagePath
     * @param imageBitmap
     * @param hasAlpha
     * @param callback
     */
    void saveEditJsonDatas(final String rootWorksPath, final long designId, final int dependType, final int widthPX, final int heightPX, final String imagePath, final Bitmap imageBitmap, final boolean hasAlpha, final DesignCallback.OnComplete2<Boolean, String> callback) {
        if (callback == null) {
            return;
        }

        // Runs on the io thread because it copies the image and writes JSON; the callback gets the
        // data.json path or a failure.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        boolean state = false;
                        // The design folder is the works folder plus the design ID; images/ is
                        // created under it even when no image is used.
                        String rootDesignPath = rootWorksPath + designId + File.separator;
                        //创建文件夹
                        PathUtil.createPath(rootDesignPath + "images");
                        //保存文件到指定路径
                        String imageUri = "";
                        // state decides whether the JSON is written: for image types it reflects
                        // the file copy or bitmap save, and it is true when no source image is
                        // given.
                        if ((DEPEND_TYPE_IMAGE_PATH == dependType) || (DEPEND_TYPE_IMAGE_BITMAP == dependType)) {
                            String extension = "jpg";
                            if (DEPEND_TYPE_IMAGE_PATH == dependType) {
                                // A missing or empty image path is not an error: the canvas is
                                // still made, with an empty texture URI.
                                if (!TextUtils.isEmpty(imagePath) && FileUtil.isFileExist(imagePath)) {
                                    //扩展名
                                    extension = TextUtils.equals(StringUtil.getExtensionName(imagePath),"png") ? "png" : "jpg";
                                    //拷贝文件到指定路径
                                    imageUri = "images/" + UUID.randomUUID().toString() + "." + extension;
                                    String destPath = rootDesignPath + imageUri;
                                    state = FileUtil.copyFile(imagePath, destPath);
                                } else {
                                    state = true;
                                }
                            } else if (DEPEND_TYPE_IMAGE_BITMAP == dependType) {
                                if (null != imageBitmap) {
                                    //拷贝文件到指定路径
                                    extension = hasAlpha ? "png" : "jpg";
                                    imageUri = "images/" + UUID.randomUUID().toString() + "." + extension;
                                    String destPath = rootDesignPath + imageUri;
                                    // The format is chosen by hasAlpha alone: png keeps
                                    // transparency, and jpg is used otherwise.
                                    state = ImageUtil.saveBitmapToPath(imageBitmap, destPath, hasAlpha);
                                } else {
                                    state = true;
                                }
                            }
                        } else if (DEPEND_TYPE_WIDTH_AND_HEIGHT != dependType || (widthPX > 0 && heightPX > 0)) {
                            state = true;
                        }
                        //保存为json
                        String path = rootDesignPath + "data.json";
                        if(state) {
                            //创建json对象
                            CanvasModel model = new CanvasModel();
                            //创建版本号
                            model.version = "1.0.1";
                            //创建data
                            model.data = new CanvasModel.CanvasData();
                            // The canvas keeps the pixel size given by the caller; for image types
                            // that is the image's own size.
                            model.data.width = widthPX;
                            model.data.height = heightPX;

                            //创建背景
                            model.data.background = new CanvasBackground();
                            // All three known types get a solid white background; an unknown
                            // dependType gets an empty background object.
                            if (DEPEND_TYPE_WIDTH_AND_HEIGHT == dependType || DEPEND_TYPE_IMAGE_PATH == dependType || DEPEND_TYPE_IMAGE_BITMAP == dependType) {
                                model.data.background.colour = new CanvasColour();
                                model.data.background.colour.type = "solid";
                                model.data.background.colour.colors = Arrays.asList(new String[]{"#FFFFFF"});
                                //纹理
                                if (DEPEND_TYPE_IMAGE_PATH == dependType || DEPEND_TYPE_IMAGE_BITMAP == dependType) {
                                    model.data.background.texture = new CanvasTexture();
                                    model.data.background.texture.mode = "centerCrop";
                                    // imageUri is relative to the design folder, for example
                                    // images/<uuid>.jpg, so the draft stays valid if the folder is
                                    // moved.
                                    model.data.background.texture.uri = imageUri;
                                }
                            }

                            state = model.saveToJsonFile(path);
                        }

                        // On failure any partly written data.json is deleted and null is returned,
                        // which the subscriber turns into a false result.
                        if (state) {
                            return path;
                        } else {
                            FileUtil.deleteDirOrFile(path);
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // An empty path counts as failure, which also covers the null returned
                        // above.
                        callback.onComplete(!TextUtils.isEmpty(path), path);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors report false with "" rather than null as the path.
                        callback.onComplete(false, "");
                    }
                });
    }

    /**
     * 判断当前设计是否是证件照
     * @param designTemplateContent
     * @return
     */
    private boolean isIDPhotoDesignTemplate(DesignTemplateContent designTemplateContent) {
        // An ID-photo template needs the passport flag set, exactly one item, and a splice JSON
        // URL on that item.
        if (designTemplateContent.isPassport == 0) {
            return false;
        }

        if (designTemplateContent.itemList == null || designTemplateContent.itemList.size() != 1) {
            return false;
        }

        return !TextUtils.isEmpty(designTemplateContent.itemList.get(0).spliceJsonUrl);
    }

    /**
     * 判断当前设计是否是融合图
     * @param designTemplateContent
     * @return
     */
    private boolean isSpliceDesignTemplate(DesignTemplateContent designTemplateContent) {
        // Same check as the ID-photo one, but on the splice flag: nonzero, a single item, and a
        // splice JSON URL.
        if (designTemplateContent.isSplice == 0) {
            return false;
        }

        if (designTemplateContent.itemList == null || designTemplateContent.itemList.size() != 1) {
            return false;
        }

        return !TextUtils.isEmpty(designTemplateContent.itemList.get(0).spliceJsonUrl);
    }

    /**
     * 获取需要融合的照片列表
     * @return
     */
    public List<DesignDetectItem> getSplicePhotoList () {
        return mSplicePhotoList;
    }

    /**
     * Sets the photo value of the first slot whose name matches; empty input, an empty list or an
     * unusable path leaves the list unchanged.
     */
    public void updateSplicePhotoPath (String name, String filePath) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(filePath)) {
            return;
        }

        if (mSplicePhotoList == null || mSplicePhotoList.isEmpty()) {
            return;
        }

        // A value is accepted if it is an http(s) URL or an existing local file; any other value
        // is ignored.
        if (!filePath.startsWith("http") && !filePath.startsWith("https") && !FileUtil.isFileExist(filePath)) {
            return;
        }

        for (DesignDetectItem item : mSplicePhotoList) {
            if (!TextUtils.equals(item.name, name)) {
                continue;
            }

            item.value = filePath;
            return;
        }
    }

    /**
     * 清除正在编辑设计的拼接列表
     */
    public void clearSplicePhotoList () {
        mSplicePhotoList = null;
    }

    /**
     * 获取当前正在编辑信息
     * @return
     */
    public EditContent getActiveEditContent () {
        return mActiveEditContent;
    }

    /**
     * 清除正在编辑的设计信息
     */
    public void clearActiveEditContent () {
        mActiveEditContent = null;
    }

    /**
     * 获取当前编辑舞台
     * @return 编辑舞台
     */
    public CanvasEditStage getActiveEditStage(){
        return mActiveEditStage;
    }

    /**
     * 设置激活的编辑舞台
     * @param editStage 编辑舞台
     */
    public void setActiveEditStage(CanvasEditStage editStage) {
        mActiveEditStage = editStage;
    }

    /**
     * 清除数据库中已上传完成的编辑数据及其资源
     */
    public void refreshEditContentListInDB(DesignCallback.OnComplete0 callback) {
        // Goes through the drafts of every user, not only the current one, and deletes those in
        // state 4 together with their edit folders.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Void>() {
                    @Override
                    public Void call(Object object) {
                        List<EditContent> editContentList = LitePal.findAll(EditContent.class, true);
                        for (EditContent editContent : editContentList) {
                            // State 4 is the state uploadAndSaveEditContent writes after a
                            // successful server save.
                            if(4 == editContent.state) {
                                // Uses the record's own userId, so drafts of other accounts are
                                // found at their own paths.
                                deleteEditResourceImpl(editContent.userId, editContent.worksId, Const.DESIGN_DATA_EDIT_PATH);
                                editContent.deleteFromDB();
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The callback is optional and runs after both success and error, so
                        // callers only learn that the pass has ended.
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * 接着最后一次未编辑完的设计继续编辑
     * @param activity
     */
    public void continueToEdit(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // Only a draft whose state field is 1 can be resumed; otherwise nothing happens.
        if (mActiveEditContent == null || mActiveEditContent.state != 1) {
            return;
        }

        // Reopens the editor with the launch type and canvas-delete flag saved by the last
        // startEditAcitvity call.
        EditActivity.launchActivity(activity, mLaunchType, Const.DESIGN_DATA_EDIT_PATH, mIsDeleteDatasWithBack);
    }

    /**
     * 开始编辑
     * @param activity
     * @param launchType                启动编辑页面方式
     * @param editContent               编辑数据
     * @param isDeleteDatabaseData      更新编辑状态时传入的标记
     * @param isDeleteCanvasData        删除数据时是否删除画布数据
     * @param isExpandBottomBar         是否展开底部bar
     */
    public void startEditAcitvity(FragmentActivity activity, int launchType, EditContent editContent, boolean isDeleteDatabaseData, boolean isDeleteCanvasData, boolean isExpandBottomBar) {
        // Every start path in this class ends here after its draft is ready.
        if (activity == null || editContent == null) {
            return;
        }

        //保存编辑数据
        mActiveEditContent = editContent;
        // Marks the draft as being edited (state 1); the second argument is passed through from
        // the caller.
        mActiveEditContent.updateState(1, isDeleteDatabaseData);
        mLaunchType = launchType;
        //画布数据删除方式
        mIsDeleteDatasWithBack = isDeleteCanvasData;
        mIsExpandBottomBar = isExpandBottomBar;
        //启动方式为1~5时，对编辑项添加用途标记
        if (EditActivity.LAUNCH_BY_PSPHOTO == launchType
                || EditActivity.LAUNCH_BY_MARK == launchType
                || EditActivity.LAUNCH_BY_WATERMARK == launchType
                || EditActivity.LAUNCH_BY_FRAME == launchType
                || EditActivity.LAUNCH_BY_TEXT == launchType) {
            // For these launch types each item's canvas JSON is rewritten with purpose 1 added to
            // its customData before the editor opens and reads it.
            if (mActiveEditContent.itemList != null) {
                for (EditContentItem item : mActiveEditContent.itemList) {
                    CanvasModel canvasModel = CanvasModel.parseFromJsonFile(item.jsonPath);
                    if (canvasModel != null) {
                        // A JSON that does not parse is skipped, and that item keeps its file
                        // unchanged.
                        canvasModel.data.customData = EditStageHelper.addPurposeToCustomData(canvasModel.data.customData, 1);
                        canvasModel.saveToJsonFile(item.jsonPath);
                    }
                }
            }
        }
        //开始编辑
        if (PermissionUtil.lackMediaReadPermission()) {
            // Without media read permission, permission is requested instead and the editor is not
            // started here; the active draft and flags are already stored at this point.
            PermissionUtil.requestMediaReadPermission(activity, Const.PERMISSION_ASK_CODE);
        } else {
            EditActivity.launchActivity(activity, launchType, Const.DESIGN_DATA_EDIT_PATH, isDeleteCanvasData);
        }
    }

    /**
     * 启动编辑页面
     * @param activity
     * @param launchType 启动编辑页面方式
     * @param designContent 设计数据
     * @param isDeleteCanvasData 删除数据时是否删除画布数据
     * @param callback      结果回调
     */
    public void startEditActivity(FragmentActivity activity, int launchType, DesignContent designContent, boolean isDeleteCanvasData, DesignCallback.OnComplete1<Boolean> callback) {
        if (activity == null || designContent == null) {
            return;
        }

        //生成编辑数据
        generateEditContent(designContent, new DesignCallback.OnComplete2<Boolean, EditContent>() {
            @Override
            public void onComplete(Boolean state, EditContent editContent) {
                // A template opened by a logged-in user who has both user info and business info
                // first gets the profile filled in; all other cases launch at once.
                if (state) {
                    UserInfo userInfo = UserCache.getInstance().getUserInfo();
                    UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
                    if (designContent instanceof DesignTemplateContent
                            && UserCache.getInstance().isUserLogin()
                            && userInfo != null
                            && businessInfo != null) {
                        // Launch waits until every item that has a detect.json is processed, so
                        // the editor reads the updated JSON.
                        applyBusinessInfoToEditContent(editContent, userInfo.getUserId(), businessInfo, new DesignCallback.OnComplete0() {
                            @Override
                            public void onComplete() {
                                // true marks the state update as one that deletes database data,
                                // and false keeps the bottom bar collapsed.
                                startEditAcitvity(activity, launchType, editContent, true, isDeleteCanvasData, false);
                                if (callback != null) {
                                    callback.onComplete(true);
                                }
                            }
                        });
                    } else {
                        startEditAcitvity(activity, launchType, editContent, true, isDeleteCanvasData, false);
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }
                } else {
                    // A failed draft creation reports false and does not launch.
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        });
    }

    /**
     * 启动编辑页面
     * @param activity
     * @param launchType 启动编辑页面方式
     * @param editSourceType 尺寸单位（1像素，2毫米）
     * @param width 编辑页面的设计宽度(px)
     * @param height 编辑页面的设计高度(px)
     * @param mmWidth 设计宽度(mm)
     * @param mmHeight 设计高度(mm)
     * @param mmBleed 出血(mm)
     */
    public void startEditActivity(FragmentActivity activity,
                                  int launchType,
                                  int editSourceType,
                                  int width,
                                  int height,
                                  int mmWidth,
                                  int mmHeight,
                                  int mmBleed,
                                  boolean isDeleteCanvasData,
                                  DesignCallback.OnComplete1<Boolean> callback) {
        if (activity == null) {
            return;
        }

        // A size of zero or less ends the call silently; the callback is not called.
        if (width <= 0 || height <= 0) {
            return;
        }

        //生成编辑数据
        generateEditContent(DEPEND_TYPE_WIDTH_AND_HEIGHT,
                editSourceType,
                width,
                height,
                mmWidth,
                mmHeight,
                mmBleed,
                null,
                null,
                false,
                new DesignCallback.OnComplete2<Boolean, EditContent>() {
            @Override
            public void onComplete(Boolean state, EditContent editContent) {
                // The callback gets the creation result after the launch has been tried, since
                // startEditAcitvity itself does not report.
                if (state) {
                    startEditAcitvity(activity, launchType, editContent, true, isDeleteCanvasData, false);
                }

                if (callback != null) {
                    callback.onComplete(state);
                }
            }
        });
    }

    /**
     * 使用模板启动编辑页面
     * @param activity
     * @param launchType 启动编辑页面方式
     * @param templateDetail 要编辑的设计数据
     */
    public void startEditActivityForSplice(FragmentActivity activity,
                                           int launchType,
                                           DesignTemplateContent templateDetail,
                                           List<String> spliceSourceList,
                                           DesignCallback.OnComplete1<Boolean> callback) {
        if (activity == null || templateDetail == null) {
            return;
        }

        // An empty source list or a launch type other than the two splice types returns without
        // calling back.
        if (spliceSourceList == null || spliceSourceList.isEmpty()) {
            return;
        }

        if (launchType != EditActivity.LAUNCH_BY_GRID_SPLICE && launchType != EditActivity.LAUNCH_BY_POSTER_SPLICE) {
            return;
        }

        //判断是否是融合模板
        if (!isSpliceDesignTemplate(templateDetail)) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }

        //生成编辑数据
        generateEditContent(templateDetail, new DesignCallback.OnComplete2<Boolean, EditContent>() {
            @Override
            public void onComplete(Boolean state, EditContent editContent) {
                if (state) {
                    // A splice draft must have exactly one item, which holds the splice.json
                    // downloaded during creation.
                    if (editContent.itemList != null && editContent.itemList.size() == 1) {
                        if (FileUtil.isFileExist(editContent.itemList.get(0).spliceJsonPath)) {
                            String jsonContent = FileUtil.readStringFromFile(new File(editContent.itemList.get(0).spliceJsonPath));
                            if (!TextUtils.isEmpty(jsonContent)) {
                                // splice.json parses to a list of named slots; slot i gets
                                // spliceSourceList[i].
                                List<DesignDetectItem> itemList = new Gson().fromJson(jsonContent, new TypeToken<ArrayList<DesignDetectItem>>(){}.getType());
                                for (int index = 0; index < itemList.size(); index++) {
                                    String path = spliceSourceList.get(index);
                                    // Unusable local paths are skipped, and that slot keeps the
                                    // value parsed from splice.json.
                                    if (!path.startsWith("http") && !path.startsWith("https") && !FileUtil.isFileExist(path)) {
                                        continue;
                                    }

                                    itemList.get(index).value = path;
                                }
                                // The slot values are written into the canvas JSON on an io
                                // thread; the editor opens only after that write.
                                applySpliceItemListToEditContent(editContent, itemList, UserCache.getInstance().getUserId(), new DesignCallback.OnComplete0() {
                                    @Override
                                    public void onComplete() {
                                        mSplicePhotoList = itemList;
                                        // false keeps the database row on the state update, and
                                        // true makes the editor delete the canvas data.
                                        startEditAcitvity(activity, launchType, editContent, false, true, false);
                                        if (callback != null) {
                                            callback.onComplete(true);
                                        }
                                    }
                                });
                            } else {
                                if (callback != null) {
                                    callback.onComplete(false);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onComplete(false);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        });
    }

    /**
     * 使用模板更新已经存在的编辑数据
     * @param editContent
     * @param template
     * @param spliceSourceList
     * @param callback
     */
    public void updateEditContentForSplice(EditContent editContent, DesignTemplateContent template, List<String> spliceSourceList, DesignCallback.OnComplete1<Boolean> callback) {
        // Returns silently on any missing input, including a null callback.
        if (editContent == null || editContent.itemList == null || editContent.itemList.isEmpty() || template == null || template.itemList == null || template.itemList.isEmpty() || spliceSourceList == null || spliceSourceList.isEmpty() || callback == null) {
            return;
        }
        //判断是否是融合模板
        if (!isSpliceDesignTemplate(template)) {
            callback.onComplete(false);
            return;
        }

        // false keeps the works folder and deletes only the old design folders; the template's
        // single item then replaces them.
        updateEditContent(editContent, template, false, new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean state) {
                Log.i("TEST", "updateEditContent: " + state);
                if (state) {
                    if (editContent.itemList != null && editContent.itemList.size() == 1) {
                        if (FileUtil.isFileExist(editContent.itemList.get(0).spliceJsonPath)) {
                            String jsonContent = FileUtil.readStringFromFile(new File(editContent.itemList.get(0).spliceJsonPath));
                            if (!TextUtils.isEmpty(jsonContent)) {
                                final List<DesignDetectItem> itemList = new Gson().fromJson(jsonContent, new TypeToken<ArrayList<DesignDetectItem>>(){}.getType());
                                for (int index = 0; index < itemList.size(); index++) {
                                    String path = spliceSourceList.get(index);
                                    // This version also skips empty paths, leaving those slots as
                                    // parsed from splice.json.
                                    if (TextUtils.isEmpty(path) || (!path.startsWith("http") && !path.startsWith("https") && !FileUtil.isFileExist(path))) {
                                        continue;
                                    }

                                    itemList.get(index).value = path;
                                }
                                applySpliceItemListToEditContent(editContent, itemList, UserCache.getInstance().getUserId(), new DesignCallback.OnComplete0() {
                                    @Override
                                    public void onComplete() {
                                        // The slot list is stored only after the canvas JSON is
                                        // saved, the same as on a fresh splice start.
                                        mSplicePhotoList = itemList;
                                        callback.onComplete(true);
                                    }
                                });
                            } else {
                                callback.onComplete(false);
                            }
                        } else {
                            callback.onComplete(false);
                        }
                    } else {
                        callback.onComplete(false);
                    }
                } else {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * 用模板启动证件照编辑页面
     * @param activity
     * @param templateDetail 要编辑的设计数据
     */
    public void startEditActivityForIDPhoto(FragmentActivity activity,
                                            DesignTemplateContent templateDetail,
                                            String photoPath,
                                            CanvasTransform photoTransform,
                                            DesignCallback.OnComplete1<Boolean> callback) {
        if (activity == null || templateDetail == null) {
            return;
        }

        // The photo must be an existing local file; otherwise the call ends without a callback.
        if (TextUtils.isEmpty(photoPath) || !FileUtil.isFileExist(photoPath)) {
            return;
        }

        //判断是否是证件照模板
        if (!isIDPhotoDesignTemplate(templateDetail)) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }

        //生成编辑数据
        generateEditContent(templateDetail, new DesignCallback.OnComplete2<Boolean, EditContent>() {
            @Override
            public void onComplete(Boolean state, EditContent editContent) {
                if (state) {
                    // An ID-photo draft must end with exactly one item; any other count reports
                    // false.
                    if (editContent.itemList == null || editContent.itemList.size() != 1) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                        return;
                    }

                    if (FileUtil.isFileExist(editContent.itemList.get(0).spliceJsonPath)) {
                        String jsonContent = FileUtil.readStringFromFile(new File(editContent.itemList.get(0).spliceJsonPath));
                        if (!TextUtils.isEmpty(jsonContent)) {
                            List<DesignDetectItem> itemList = new Gson().fromJson(jsonContent, new TypeToken<ArrayList<DesignDetectItem>>(){}.getType());
                            // The same photo is put into every slot in splice.json, and the
                            // optional transform is set on each of them as well.
                            for (int index = 0; index < itemList.size(); index++) {
                                if (!photoPath.startsWith("http") && !photoPath.startsWith("https") && !FileUtil.isFileExist(photoPath)) {
                                    continue;
                                }

                                itemList.get(index).value = photoPath;
                                if (photoTransform != null) {
                                    itemList.get(index).transform = photoTransform;
                                }
                            }
                            applySpliceItemListToEditContent(editContent, itemList, UserCache.getInstance().getUserId(), new DesignCallback.OnComplete0() {
                                @Override
                                public void onComplete() {
                                    // Always opens with the ID-photo launch type; the draft row is
                                    // handled with the delete flag, and the canvas data is deleted
                                    // on exit.
                                    startEditAcitvity(activity, EditActivity.LAUNCH_BY_IDPHOTO, editContent, true, true, false);
                                    if (callback != null) {
                                        callback.onComplete(true);
                                    }
                                }
                            });
                            // Returns after starting the async apply step; the false callback
                            // below is reached only when splice.json is missing or empty.
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        });
    }

    /**
     * 使用默认的融合模板进行编辑
     * @param activity
     * @param spliceSourceList
     * @param callback
     */
    public void startDefalutSpliceTemplate(FragmentActivity activity,
                                           List<String> spliceSourceList,
                                           DesignCallback.OnComplete1<Boolean> callback) {
        if (activity == null || spliceSourceList == null || spliceSourceList.isEmpty()) {
            return;
        }
        // Several photos ask for splice type 1 and a single photo for type 2; the photo count is
        // sent as well.
        final int spliceType = (spliceSourceList.size() > 1) ? 1 : 2;
        Api.getInstance().getDefaultSpliceTemplateDetail(spliceType, spliceSourceList.size()).subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>(){
            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                if (response == null || !response.isSucceed()) {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    return;
                }
                DesignTemplateContent templateDetail = response.getResult();

                // Type 1 opens with launch type 6 and type 2 with 7. For example, 3 photos give
                // type 1 and launch type 6.
                int launchType = (1 == spliceType) ? 6 : 7;
                startEditActivityForSplice(activity, launchType, templateDetail, spliceSourceList, callback);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }
    
    /**
     * 启动编辑页面
     * @param activity
     * @param bitmap
     * @param hasAlpha 图片是否包含透明
     */
    public void startEditActivity(FragmentActivity activity, int launchType, Bitmap bitmap, boolean hasAlpha, boolean isDeleteCanvasData, DesignCallback.OnComplete1<Boolean> callback) {
        if(activity == null) {
            return;
        }

        if(bitmap == null) {
            return;
        }

        // The pixel size comes from the bitmap; the millimetre size is derived at 300 DPI, and the
        // bleed is 0.
        int[] mmSizes = EditManager.getInstance().convertEditSizePxToMM(bitmap.getWidth(), bitmap.getHeight());
        //生成编辑数据
        generateEditContent(DEPEND_TYPE_IMAGE_BITMAP,
                1,
                bitmap.getWidth(),
                bitmap.getHeight(),
                mmSizes[0],
                mmSizes[1],
                0,
                null,
                bitmap, hasAlpha,
                new DesignCallback.OnComplete2<Boolean, EditContent>() {
            @Override
            public void onComplete(Boolean state, EditContent editContent) {
                if (state) {
                    startEditAcitvity(activity, launchType, editContent, true, isDeleteCanvasData, false);
                }

                if (callback != null) {
                    callback.onComplete(state);
                }
            }
        });
    }

    /**
     * 启动编辑页面
     * @param activity
     * @param imagePath
     */
    public void startEditActivity(FragmentActivity activity, int launchType, String imagePath, boolean isDeleteCanvasData, DesignCallback.OnComplete1<Boolean> callback) {
        if(activity == null) {
            return;
        }

        if(TextUtils.isEmpty(imagePath) || !FileUtil.isFileExist(imagePath)) {
            return;
        }

        int imageWidth;
        int imageHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no full bitmap is loaded into memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        //获取原始图片的宽高
        imageWidth =options.outWidth;
        imageHeight = options.outHeight;
        //获取图片exif方向
        int exifOrientation = ImageUtil.getImageExifOrientation(imagePath);
        // For images rotated 90 or 270 degrees by EXIF, width and height are swapped. For example,
        // a 4000x3000 file with orientation 90 becomes a 3000x4000 canvas.
        if (90 == exifOrientation || 270 == exifOrientation) {
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }

        // The millimetre size uses the oriented size, so it matches the canvas.
        int[] mmSizes = convertEditSizePxToMM(imageWidth, imageHeight);
        //生成编辑数据
        generateEditContent(DEPEND_TYPE_IMAGE_PATH,
                1,
                imageWidth,
                imageHeight,
                mmSizes[0],
                mmSizes[1],
                0,
                imagePath,
                null,
                false,
                new DesignCallback.OnComplete2<Boolean, EditContent>() {
            @Override
            public void onComplete(Boolean state, EditContent editContent) {
                if (state) {
                    startEditAcitvity(activity, launchType, editContent, true, isDeleteCanvasData, false);
                }

                if (callback != null) {
                    callback.onComplete(state);
                }
            }
        });
    }

    /**
     * 启动H5编辑页面
     * @param activity
     * @param designContent
     */
    public void startH5EditActivity(FragmentActivity activity, DesignContent designContent, DesignCallback.OnComplete1<Boolean> callback) {
        if(activity == null || designContent == null) {
            return;
        }

        ApiListener<BaseResponse<H5DesignUrl>> listener = new ApiListener<BaseResponse<H5DesignUrl>>(){
            @Override
            public void onResponse(BaseResponse<H5DesignUrl> response) {
                if (response == null || !response.isSucceed()) {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    return;
                }

                H5DesignUrl detail = response.getResult();
                if (detail == null || TextUtils.isEmpty(detail.code) || TextUtils.isEmpty(detail.designUrl)) {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    return;
                }

                H5EditActivity.launchActivity(activity, detail.code, detail.designUrl);

                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        };

        // A collection is first turned into its detail content, so the type checks below see a
        // template or works object.
        if (designContent instanceof DesignCollectContent) {
            designContent = ((DesignCollectContent)designContent).detailToDesignContent();
        }

        // Templates are looked up by template ID with an empty code; works by their first item's
        // code, with -1 as the template ID.
        if (designContent instanceof DesignTemplateContent) {
            Api.getInstance().getH5DesignUrl(designContent.getTemplateID(), "").subscribe(listener);
        } else if (designContent instanceof DesignWorksContent) {
            DesignWorksContent design = (DesignWorksContent) designContent;
            if (design.itemList != null && !design.itemList.isEmpty() && !TextUtils.isEmpty(design.itemList.get(0).code)) {
                Api.getInstance().getH5DesignUrl(-1L, design.itemList.get(0).code).subscribe(listener);
            } else {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        }
    }


    /**
     * Fills the shared dialog instance with the given content and options, then shows it with
     * state loss allowed, so it can be shown after onSaveInstanceState.
     */
    public void showDesignPreviewDialog(FragmentManager fragmentManager, DesignContent designContent, int sourceType, int displayMode, int launchType, boolean collectVisible, boolean recommendVisible, DesignContentPreviewDialog.OnDialogDismissListener dismissListener) {
        if (fragmentManager == null || designContent == null) {
            return;
        }
        //创建
        if (mContentPreviewDialog == null) {
            mContentPreviewDialog = new DesignContentPreviewDialog();
        } else if (mContentPreviewDialog.getDialog() != null && mContentPreviewDialog.getDialog().isShowing()) {
            // A dialog already on screen is dismissed before it is set up again, because the same
            // instance is shown once more.
            mContentPreviewDialog.dismissAllowingStateLoss();
        }

        mContentPreviewDialog.setDisplayMode(displayMode);
        mContentPreviewDialog.setSourceType(sourceType);
        mContentPreviewDialog.setDesignContent(designContent);
        mContentPreviewDialog.setEditLaunchType(launchType);
        mContentPreviewDialog.setCollectVisible(collectVisible);
        mContentPreviewDialog.setRecommendListVisible(recommendVisible);
        mContentPreviewDialog.setOnDismissListener(dismissListener);

        //显示
        mContentPreviewDialog.showAllowingStateLoss(fragmentManager, "");
    }

    public void showDesignPreviewDialogForEdit(FragmentManager fragmentManager, DesignContent designContent, int sourceType, int launchType, boolean collectVisible, boolean recommendVisible, DesignContentPreviewDialog.OnDialogDismissListener dismissListener) {
        // The edit variant uses display mode 0 and passes the caller's launch type on.
        showDesignPreviewDialog(fragmentManager, designContent, sourceType, 0, launchType, collectVisible, recommendVisible, dismissListener);
    }

    public void showDesignPreviewDialogForShare(FragmentManager fragmentManager, DesignContent designContent, int sourceType, DesignContentPreviewDialog.OnDialogDismissListener dismissListener) {
        // The share variant uses display mode 1, launch type -1, shows the collect control and
        // hides the recommend list.
        showDesignPreviewDialog(fragmentManager, designContent, sourceType, 1, -1, true, false, dismissListener);
    }

    public void dismissDesignPreviewDialog() {
        // Dismisses only when the dialog exists and is on screen.
        if (mContentPreviewDialog != null && mContentPreviewDialog.getDialog() != null && mContentPreviewDialog.getDialog().isShowing()) {
            mContentPreviewDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 复制编辑元素到缓存目录
     * @param elementList   选中的元素列表
     * @param callback      复制结果回调
     */
    public void copyEditElementsToCachePath(List<CanvasEditElement> elementList, DesignCallback.OnComplete1<Boolean> callback) {
        // Returns without calling back when there is nothing to copy or no active stage to read
        // paths from.
        if (elementList == null || elementList.isEmpty() || mActiveEditStage == null) {
            return;
        }

        // The cache folder is cleared and created again, so only the newest copy can be pasted.
        String copyPath = PathUtil.getDesignCopyCachePath();
        //删除上次使用过的缓存目录
        if (FileUtil.isFileExist(copyPath)) {
            FileUtil.deleteDirOrFile(copyPath);
            PathUtil.createPath(copyPath);
        } else {
            PathUtil.createPath(copyPath);
        }

        // The clone callbacks may arrive later; the one-element arrays act as mutable counters
        // that the anonymous callbacks can change.
        final int copyTotalCount = elementList.size();
        //复制元素到缓存目录
        int[] copyCount = {0};
        boolean[] copyResult = {true};
        List<CanvasContent> contentList = new ArrayList<>();
        for (CanvasEditElement element : elementList) {
            CanvasEditManager.getInstance().cloneContentAndResource(element.getContentData(),
                    mActiveEditStage.getRootPath(),
                    mActiveEditStage.getUserDesignDir(),
                    mActiveEditStage.getImageUrlPrefix(),
                    copyPath,
                    new CanvasEditManager.OnCallback<CanvasContent>() {
                        @Override
                        public void call(CanvasContent canvasContent) {
                            // Each callback counts one element; after the first failed clone
                            // (null), copyResult stays false and no more contents are added.
                            copyCount[0]++;
                            copyResult[0] = copyResult[0] && (canvasContent != null);
                            // Contents are added in the order the callbacks arrive.
                            if (copyResult[0]) {
                                contentList.add(canvasContent);
                            }
                            //复制完成
                            if (copyCount[0] >= copyTotalCount) {
                                //写入json文件
                                if (copyResult[0] && !contentList.isEmpty()) {
                                    // A custom serializer for CanvasContent is registered so that
                                    // subclass fields are written; the paste step reads them with
                                    // the matching deserializer.
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer());
                                    Gson gson = gsonBuilder.create();
                                    String json = gson.toJson(contentList);
                                    // elements.json is written only when every clone succeeded;
                                    // its presence is what hasCopyDatasInCachePath checks.
                                    copyResult[0] = FileUtil.writeStringToFile(json, copyPath + "elements.json");
                                }
                                //返回结果
                                if (callback != null) {
                                    callback.onComplete(copyResult[0]);
                                }
                            }
                        }
            });
        }
    }

    /**
     * 缓存目录是否有拷贝的数据
     * @return  true：存在数据，false：不存在拷贝数据；
     */
    public boolean hasCopyDatasInCachePath() {
        // A copy counts as available only when elements.json exists; image files alone are not
        // enough.
        String path = PathUtil.getDesignCopyCachePath() + "elements.json";
        return FileUtil.isFileExist(path);
    }

    /**
     * 从缓存目录把拷贝的数据粘贴到当前编辑目录,并且选中导入的设计
     */
    public boolean pasteEditElementsFromCachePath() {
        if (mActiveEditStage == null) {
            return false;
        }
        //拷贝images文件夹
        String elementsCachePath = PathUtil.getDesignCopyCachePath();
        // Copied images go into the active design's images folder, so the relative image URIs in
        // the copied contents resolve there.
        String elementsSrcPath = elementsCachePath + "images";
        String elementsDestPath = mActiveEditStage.getUserDesignRoot() + "images";
        if (!FileUtil.isFileExist(elementsDestPath)) {
            PathUtil.createPath(elementsDestPath);
        }
        boolean copyResult = true;
        try {
            if (FileUtil.isFileExist(elementsSrcPath)) {
                // A cache without images is fine; copyResult stays true and the JSON is read next.
                copyResult = copyResult && FileUtil.copyDirectory(elementsSrcPath, elementsDestPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (!copyResult) {
            return false;
        }
        //解析elements数据
        String elementsSrcJson = elementsCachePath + "elements.json";
        if (!FileUtil.isFileExist(elementsSrcJson)) {
            return false;
        }

        String jsonContent = FileUtil.readStringFromFile(new File(elementsSrcJson));
        if (TextUtils.isEmpty(jsonContent)) {
            return false;
        }
        // The deserializer must match the serializer used in copyEditElementsToCachePath, or the
        // subclass fields are lost.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson gson = gsonBuilder.create();
        List<CanvasContent> contentList = gson.fromJson(jsonContent, new TypeToken<ArrayList<CanvasContent>>(){}.getType());
        if (contentList == null || contentList.isEmpty()) {
            return false;
        }

        //构造元素并添加到当前编辑舞台
        List<CanvasEditElement> editElementList = new ArrayList<>();
        for (CanvasContent content : contentList) {
            // Stops at the first element that cannot be built or added; elements added before it
            // stay on the stage.
            CanvasEditElement element = CanvasEditElement.constructEditElement(mActiveEditStage.getContext(), mActiveEditStage, content);
            if (element == null) {
                return false;
            }

            if (!mActiveEditStage.addElementToEnd(element)) {
                return false;
            }

            editElementList.add(element);
        }
        if (!editElementList.isEmpty() && mActiveEditStage.getEditLayout() != null) {
            // A single element is centred on the canvas and selected.
            if (1 == editElementList.size()) {
                //设置到画布中心位置并且选中
                EditStageHelper.setElementCenter(mActiveEditStage, mActiveEditStage.getEditLayout(), editElementList.get(0));
                mActiveEditStage.setElementSelected(editElementList.get(0));
            } else if (editElementList.size() > 1) {
                //获取选中元素第一个的位置
                float elementFirstLeft = editElementList.get(0).getContentData().transform.left;
                // With several elements, the first is centred and the same offset is applied to
                // the rest, which keeps their layout. For example, first at (100,50) moved to
                // (400,300) gives an offset of (300,250), so an element at (120,80) moves to
                // (420,330).
                float elementFirstTop = editElementList.get(0).getContentData().transform.top;
                //设置到画布中心位置
                EditStageHelper.setElementCenter(mActiveEditStage, mActiveEditStage.getEditLayout(), editElementList.get(0));
                //调整其他元素相对第一个元素的位置
                float left = editElementList.get(0).getContentData().transform.left - elementFirstLeft;
                float top = editElementList.get(0).getContentData().transform.top - elementFirstTop;
                for (int index = 1; index < editElementList.size(); index++) {
                    float currLeft = editElementList.get(index).getContentData().transform.left;
                    float currTop = editElementList.get(index).getContentData().transform.top;
                    editElementList.get(index).setPosition(currLeft + left, currTop + top);
                }
                //选中
                mActiveEditStage.setElementsBoxSelected(editElementList);
            }
        }
        //删除缓存目录
        FileUtil.deleteDirOrFile(elementsCachePath);

        // The cache folder is deleted after a successful paste, so each copy can be pasted once.
        return true;
    }

    /**
     * 过滤编辑数据中的图片（删除不在列表中的图片）
     * @param editContent
     * @param index
     * @param imagePathList
     */
    public void filterEditImageResource(EditContent editContent, int index, List<String> imagePathList) {
        // A bad index, a missing item or an empty keep-list all return without deleting anything.
        if (editContent == null || editContent.itemList == null || index >= editContent.itemList.size()) {
            return;
        }

        EditContentItem item = editContent.itemList.get(index);
        if (item == null) {
            return;
        }

        if (imagePathList == null || imagePathList.isEmpty()) {
            return;
        }

        // The folder is built from the current user and the item's design ID, not from
        // item.imageResRoot.
        String imageResRoot = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), editContent.worksId, item.designId) + "images";
        if (!FileUtil.isFileExist(imageResRoot)) {
            return;
        }
        File file = new File(imageResRoot);

        // Files are kept when their file name equals the last path part of an entry in the list;
        // folders are compared by name too. For example, keep-list [".../images/a.png"] keeps
        // a.png and deletes b.jpg.
        for (File child : file.listFiles()) {
            boolean delete = true;
            for (String path : imagePathList) {
                if (child.getName().equals(new File(path).getName())) {
                    delete = false;
                    break;
                }
            }

            if (delete) {
                child.delete();
            }
        }
    }

    /**
     * 使用模板数据更新已存在的编辑数据
     * @param editContent           要更新的编辑数据
     * @param detail                模板数据
     * @param isDeleteAllDatas      是否删除编辑作品目录下的所有数据
     * @param callback              结果回调
     */
    public void updateEditContent(EditContent editContent, DesignTemplateContent detail, boolean isDeleteAllDatas, DesignCallback.OnComplete1<Boolean> callback) {
        // Returns silently on missing input; the callback is not called.
        if (editContent == null || editContent.itemList == null || editContent.itemList.isEmpty() || detail == null || detail.itemList == null || detail.itemList.isEmpty() || callback == null) {
            return;
        }
        // The works ID and folder stay the same; only the design IDs and the design folders are
        // replaced.
        final String destWorkPath =  PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), editContent.worksId);
        //获取编辑ID
        Api.getInstance().generateDesignIdV2(detail.itemList.size()).subscribe(new ApiListener<BaseResponse<DesignIDDetail>>(){
            @Override
            public void onResponse(BaseResponse<DesignIDDetail> response) {
                // The new IDs come only from the server, one per template item, with no works ID,
                // so the count must match exactly.
                DesignIDDetail idDetail = response != null ? response.getResult() : null;
                if (idDetail == null || idDetail.idList == null || idDetail.idList.size() != detail.itemList.size()) {
                    callback.onComplete(false);
                    return;
                }
                //删除资源
                if (isDeleteAllDatas) {
                    // Either the whole works folder is deleted, or only the folders of the current
                    // items, which keeps other files in the works folder.
                    FileUtil.deleteDirOrFile(destWorkPath);
                } else {
                    for (EditContentItem item : editContent.itemList) {
                        String path = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), editContent.worksId, item.designId);
                        FileUtil.deleteDirOrFile(path);
                    }
                }
                //删除数据库保存的数据
                editContent.deleteFromDB();

                //更新Edit数据
                editContent.updateTime();
                // The draft takes the template's identity and sizes; the two numeric flags become
                // booleans (nonzero is true).
                editContent.templateId = detail.templateId;
                editContent.name = detail.name;
                editContent.resDomain = detail.imgDomain;
                editContent.isVipTemplate = detail.isVipTemplate != 0;
                editContent.isBuyTemplate = detail.isBuyTemplate != 0;
                editContent.sizeUnit = detail.sizeType;
                editContent.width = detail.width;
                editContent.height = detail.height;
                editContent.mmWidth = detail.mmWidth;
                editContent.mmHeight = detail.mmHeight;
                editContent.mmBleed = detail.mmBleed;
                // The row was already deleted. If a later download fails, the record is saved
                // again without its detect and splice paths.
                editContent.itemList.clear();
                List<Long> designIdList = new ArrayList<>();
                List<String> dataUrlList = new ArrayList<>();
                List<String> detectUrlList = new ArrayList<>();
                List<String> spliceUrlList = new ArrayList<>();
                boolean needDownload = false;
                for (int i = 0; i < detail.itemList.size(); i++) {
                    DesignTemplateItem item = detail.itemList.get(i);
                    EditContentItem editContentItem = new EditContentItem();
                    editContentItem.worksId = editContent.worksId;
                    // Item i gets new ID i, and its data.json is written straight from the
                    // template item's JSON.
                    editContentItem.designId = idDetail.idList.get(i);
                    editContentItem.typeTemplateName = item.getTypeTemplateName();
                    editContentItem.typeTemplateId = item.getTypeTemplateId();
                    String itemConcrectPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
                    editContentItem.jsonPath = itemConcrectPath + "data.json";
                    editContentItem.imageResRoot = itemConcrectPath + "images";
                    //模板数据直接写入json文件
                    PathUtil.createPath(itemConcrectPath);
                    FileUtil.writeStringToFile(item.dataJson, editContentItem.jsonPath);
                    editContent.itemList.add(editContentItem);

                    designIdList.add(editContentItem.designId);
                    // The data JSON was already written above, so only detect and splice files are
                    // downloaded.
                    dataUrlList.add("");
                    detectUrlList.add(item.detectJsonUrl);
                    spliceUrlList.add(item.spliceJsonUrl);
                    needDownload = needDownload || !TextUtils.isEmpty(item.detectJsonUrl) || !TextUtils.isEmpty(item.spliceJsonUrl);
                }

                DesignCallback.OnComplete4<Boolean, List<String>, List<String>, List<String>> downloadCallback = new DesignCallback.OnComplete4<Boolean, List<String>, List<String>, List<String>>() {
                    @Override
                    public void onComplete(Boolean state, List<String> dataPathList, List<String> detectPathList, List<String> splicePathList) {
                        // On download failure the record is still saved with its new items, so the
                        // database matches the files now on disk.
                        if (!state) {
                            editContent.saveToDB();
                            callback.onComplete(false);
                            return;
                        }
                        //记录识别及融合json路径
                        if (detectPathList != null && splicePathList != null) {
                            // The paths line up by index with itemList, because the lists were
                            // built in the same loop order.
                            for (int index = 0; index < editContent.itemList.size(); index++) {
                                EditContentItem editContentItem = editContent.itemList.get(index);
                                editContentItem.detectJsonPath = detectPathList.get(index);
                                editContentItem.spliceJsonPath = splicePathList.get(index);
                            }
                        }
                        //保存编辑数据
                        editContent.saveToDB();

                        //返回结果
                        callback.onComplete(true);
                    }
                };
                if (needDownload) {
                    downloadEditAllJsonDatas(destWorkPath, designIdList, dataUrlList, detectUrlList, spliceUrlList, downloadCallback);
                } else {
                    // With nothing to download the record is saved at once, with the detect and
                    // splice paths left unset.
                    downloadCallback.onComplete(true, null, null, null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                callback.onComplete(false);
            }
        });
    }

    /**
     * 生成编辑名称
     * @return
     */
    String getEditDefaultName() {
        // Falls back to a "Works-" prefix with the day's date when there is no top activity to
        // read the string resource from.
        String name = "Works-" + DateTimeUtil.getFormatDay(DateTimeUtil.getCurrDate());
        Context context = BaseApplication.getDefaultApplication().getTopActivity();
        if (context != null) {
            name = context.getString(com.elrebex.base.R.string.shejigao) + "-" + DateTimeUtil.getFormatDay(DateTimeUtil.getCurrDate());
        }
        return name;
    }

    private Observable<BaseResponse<DesignIDDetail>> getIdDetailObservable(DesignContent designContent) {
        // Returns null for content types it does not handle; generateEditContent treats that as a
        // failure.
        Observable<BaseResponse<DesignIDDetail>> observable = null;
        if (designContent instanceof DesignTemplateContent || designContent instanceof DesignCollectContent) {
            // Templates and collections ask the server for one works ID plus one design ID per
            // item. For example, 3 items request 4 IDs.
            observable = Api.getInstance().generateDesignIdV2(1 + designContent.getItemList().size());
        } else if (designContent instanceof DesignWorksContent) {
            DesignWorksContent workContent = (DesignWorksContent) designContent;
            // Works content needs no server call: the works' own IDs are reused, so the draft
            // edits the same works and designs.
            observable = Observable.just(workContent)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<DesignWorksContent, BaseResponse<DesignIDDetail>>() {
                        @Override
                        public BaseResponse<DesignIDDetail> call(DesignWorksContent designWorksContent) {
                            long userWorksId = designWorksContent.userWorksId;
                            List<Long> userDesignIdList = new ArrayList<>();
                            for (DesignWorksItem item : designWorksContent.itemList) {
                                userDesignIdList.add(item.designId);
                            }
                            //判断是否是本地作品，不是本地作品则需要拷贝数据到编辑目录下再使用
                            if (!designWorksContent.isLocal()) {
                                //作品目录中的数据完整时拷贝一份到编辑目录
                                boolean allExist = true;
                                // Copies into the edit folder only when every design has a
                                // data.json under the works path; otherwise generateEditContent
                                // downloads the missing JSON.
                                for (long id : userDesignIdList) {
                                    String dataPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_WORKS_PATH, UserCache.getInstance().getUserId(), userWorksId, id) + "data.json";
                                    if (!FileUtil.isFileExist(dataPath)) {
                                        allExist = false;
                                        break;
                                    }
                                }
                                if (allExist) {
                                    // The copy result is ignored; what the edit folder holds is
                                    // checked again later, when the item JSON paths are built.
                                    copyEditResourceImpl(userWorksId, Const.DESIGN_DATA_WORKS_PATH, Const.DESIGN_DATA_EDIT_PATH);
                                }
                            }

                            DesignIDDetail detail = new DesignIDDetail();
                            detail.idList = new ArrayList<>();
                            // The list puts the works ID first and then the design IDs in item
                            // order, the same layout the server returns. For example, works W with
                            // designs [A, B] gives [W, A, B].
                            detail.idList.add(userWorksId);
                            detail.idList.addAll(userDesignIdList);

                            BaseResponse<DesignIDDetail> response = new BaseResponse<>();
                            // ret 0 with the ID detail makes the local result look like a server
                            // reply to generateEditContent.
                            response.setRet(0);
                            response.setResult(detail);

                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observable;
    }

    /**
     * 转换mm为px（DPI由尺寸决定）
     * @param mmWidth
     * @param mmHeight
     * @return
     */
    public int[] convertEditSizeMMToPx(int mmWidth, int mmHeight) {
        // Both sides use one DPI chosen from the larger side, so the aspect ratio is kept.
        int dpi = getEditSizeDPI(mmWidth, mmHeight);
        return new int[]{ConvertUtil.convertMMToPx(mmWidth, dpi), ConvertUtil.convertMMToPx(mmHeight, dpi)};
    }

    /**
     * 根据编辑的大小获取对应的DPI（72、150、300）
     * @param mmWidth
     * @param mmHeight
     * @return
     */
    public int getEditSizeDPI (int mmWidth, int mmHeight) {
        // The larger side in mm sets the DPI. For example, 210x297 (297 < 400) gives 300, 600x900
        // (900 in 400..999) gives 150, and 1000x500 gives 72.
        int dpi = 72;
        int maxSize = Math.max(mmWidth, mmHeight);
        if (maxSize < 400) {
            dpi = 300;
        } else if (maxSize >= 400 && maxSize < 1000) {
            dpi = 150;
        }

        return dpi;
    }

    /**
     * 转换px为mm（300DPI）
     * @param pxWidth
     * @param pxHeight
     * @return
     */
    public int[] convertEditSizePxToMM(int pxWidth, int pxHeight) {
        // Always converts at 300 DPI, whatever the size; this is the DPI used for drafts made from
        // images.
        return new int[]{ConvertUtil.convertPxToMM(pxWidth, 300), ConvertUtil.convertPxToMM(pxHeight, 300)};
    }

    /**
     * 编辑数据添加用户信息
     * @param editContent
     * @param userId
     * @param businessInfo
     * @param callback
     */
    private void applyBusinessInfoToEditContent(EditContent editContent, long userId, UserBusinessInfo businessInfo, DesignCallback.OnComplete0 callback) {
        // With no items the callback fires at once, so the caller's launch still goes ahead.
        if (editContent == null || editContent.itemList == null || editContent.itemList.isEmpty()) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        //判断detect.json是否存在
        int existCount = 0;
        // Counts the items with a detect.json first, so the async completions below know when the
        // last one has finished.
        for (int index = 0; index < editContent.itemList.size(); index++) {
            String path = editContent.itemList.get(index).detectJsonPath;
            if (!TextUtils.isEmpty(path) && FileUtil.isFileExist(path)) {
                existCount++;
            }
        }
        // No detect data means nothing to replace; the callback fires at once.
        if (existCount == 0) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        //替换数据（只处理存在detect.json的编辑项）
        final int finalCount = existCount;
        int[] count = {0};
        // Items without detect data are skipped here as well, so exactly existCount completions
        // arrive.
        for (EditContentItem item : editContent.itemList) {
            if (TextUtils.isEmpty(item.detectJsonPath) || !FileUtil.isFileExist(item.detectJsonPath)) {
                continue;
            }
            replaceAndSaveEditContentItem(userId, editContent.worksId, item, businessInfo, new DesignCallback.OnComplete0() {
                @Override
                public void onComplete() {
                    // The callback fires once, when the last item reports back.
                    if (++count[0] >= finalCount) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
            });
        }
    }

    /**
     * 使用用户个人资料替换编辑项中的内容并保存
     * @param userId
     * @param worksId
     * @param editContentItem
     * @param businessInfo
     * @param callback
     */
    private void replaceAndSaveEditContentItem(long userId, long worksId, EditContentItem editContentItem, UserBusinessInfo businessInfo, DesignCallback.OnComplete0 callback) {
        CanvasModel canvasModel = null;
        DesignTemplateDetectInfo detectInfo = null;
        // Both the canvas JSON and the detect JSON must exist and parse; otherwise the item is
        // reported done with no changes.
        if (FileUtil.isFileExist(editContentItem.jsonPath) && FileUtil.isFileExist(editContentItem.detectJsonPath)) {
            canvasModel = CanvasModel.parseFromJsonFile(editContentItem.jsonPath);
            detectInfo = DesignTemplateDetectInfo.parseFromJsonFile(editContentItem.detectJsonPath);
        }

        if (canvasModel == null || detectInfo == null || businessInfo == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        final CanvasModel finalModelInfo = canvasModel;
        final DesignTemplateDetectInfo finalDetectInfo = detectInfo;
        // Each top-level content reports once, by callback or directly, and the JSON is saved
        // once, when the count reaches the total.
        final int totalCount = canvasModel.data.contents.size();
        // needSave stays false when no content changed, so an unchanged item is not rewritten.
        boolean[] needSave = {false};
        int[] count = {0};
        // Downloaded logo or QR images go under this design's folder, and their URI is stored
        // relative to it.
        String rootPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, userId, worksId, editContentItem.designId);
        for (CanvasContent content : canvasModel.data.contents) {
            if (TextUtils.equals("photo", content.type)) {
                CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
                getReplacedPhotoURI(photoContent, finalDetectInfo, businessInfo, rootPath, new DesignCallback.OnComplete1<String>() {
                    @Override
                    public void onComplete(String imageURI) {
                        // An empty URI means no match or a failed download, and the original image
                        // is kept.
                        if (!TextUtils.isEmpty(imageURI)) {
                            photoContent.imageURI = imageURI;
                            needSave[0] = true;
                        }
                        //全部内容处理完成后保存
                        if (++count[0] >= totalCount && callback != null) {
                            // The model is saved from whichever callback comes last, text or
                            // photo.
                            if (needSave[0]) {
                                finalModelInfo.saveToJsonFile(editContentItem.jsonPath);
                            }
                            callback.onComplete();
                        }
                    }
                });
            } else if (TextUtils.equals("text", content.type)) {
                CanvasTextContent textContent = (CanvasTextContent) content;
                getReplacedTextAndTypeface(textContent, finalDetectInfo, businessInfo, new DesignCallback.OnComplete2<String, String>() {
                    @Override
                    public void onComplete(String text, String typeface) {
                        // The typeface URL is stored only together with changed text; unchanged
                        // text keeps its typeface.
                        if (!TextUtils.equals(textContent.text, text)) {
                            textContent.text = text;
                            if (!TextUtils.isEmpty(typeface)) {
                                textContent.textMinTypeface = typeface;
                            }
                            needSave[0] = true;
                        }
                        //左对齐的品牌昵称放大三倍
                        if (textContent.textAlignment.equals("left")) {
                            // A left-aligned text layer that matches the brand slot, while the
                            // user has a brand, gets its horizontal scale multiplied by 3. For
                            // example, scaleX 0.5 becomes 1.5.
                            if (finalDetectInfo.brand != null && TextUtils.equals(textContent.name, finalDetectInfo.brand.name) && !TextUtils.isEmpty(businessInfo.brand)) {
                                textContent.transform.scaleX *= 3.0f;
                                needSave[0] = true;
                            }
                        }
                        //全部内容处理完成后保存
                        if (++count[0] >= totalCount && callback != null) {
                            if (needSave[0]) {
                                finalModelInfo.saveToJsonFile(editContentItem.jsonPath);
                            }
                            callback.onComplete();
                        }
                    }
                });
            } else {
                // Other content types count as done straight away.
                if (++count[0] >= totalCount && callback != null) {
                    if (needSave[0]) {
                        finalModelInfo.saveToJsonFile(editContentItem.jsonPath);
                    }
                    callback.onComplete();
                }
            }
        }
    }

    /**
     * 编辑数据添加融合信息
     * @param editContent
     * @param spliceItemList
     * @param userId
     * @param callback
     */
    private void applySpliceItemListToEditContent(EditContent editContent, List<DesignDetectItem> spliceItemList, long userId, DesignCallback.OnComplete0 callback) {
        CanvasModel canvasModel = null;
        EditContentItem editContentItem = null;

        if (editContent != null && editContent.itemList != null && !editContent.itemList.isEmpty()) {
            // Only the first item's canvas is filled; splice and ID-photo drafts are checked to
            // have one item before this is called.
            editContentItem = editContent.itemList.get(0);
            if (editContentItem != null && FileUtil.isFileExist(editContentItem.jsonPath)) {
                canvasModel = CanvasModel.parseFromJsonFile(editContentItem.jsonPath);
            }
        }

        // Without a parsed canvas the callback still fires, so the launch goes on with the
        // template as it is.
        if (canvasModel == null || editContentItem == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        final CanvasModel finalModelInfo = canvasModel;
        final EditContentItem finalEditContentItem = editContentItem;
        // Local photos are copied under this design's folder, so the canvas can refer to them by a
        // relative URI.
        final String rootPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, userId, editContent.worksId, editContentItem.designId);
        String imagePath = rootPath + "images";
        PathUtil.createPath(imagePath);
        //填充数据到画布中
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        // The file copies and the JSON write run on the io thread; the callback
                        // runs on the main thread.
                        updateModelWithSpliceItemList(finalModelInfo, spliceItemList, rootPath);
                        finalModelInfo.saveToJsonFile(finalEditContentItem.jsonPath);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are swallowed: the callback fires as on success, with no result.
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * 使用SpliceDetect数据修改编辑内容
     * @param canvasModel
     * @param spliceItemList
     * @param rootPath
     */
    private void updateModelWithSpliceItemList(CanvasModel canvasModel, List<DesignDetectItem> spliceItemList, String rootPath) {
        // Only top-level photos and photos directly inside a group are filled; deeper nesting is
        // not searched.
        for (CanvasContent content : canvasModel.data.contents) {
            if (TextUtils.equals("photo", content.type)) {
                CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
                updatePhotoContentWithSpliceItemList(photoContent, spliceItemList, rootPath);
            } else if (TextUtils.equals("group", content.type)) {
                CanvasGroupContent groupContent = (CanvasGroupContent) content;
                // Group members that are not photos are left unchanged.
                for (CanvasContent memberContent : groupContent.members) {
                    if (TextUtils.equals("photo", memberContent.type)) {
                        CanvasPhotoContent photoContent = (CanvasPhotoContent) memberContent;
                        updatePhotoContentWithSpliceItemList(photoContent, spliceItemList, rootPath);
                    }
                }
            }
        }
    }

    /**
     * 修改图片信息
     * @param photoContent
     * @param spliceItemList
     * @param rootPath
     */
    private void updatePhotoContentWithSpliceItemList(CanvasPhotoContent photoContent, List<DesignDetectItem> spliceItemList, String rootPath) {
        // The first slot with the same name and a non-empty value is used; later slots with that
        // name are ignored.
        for (DesignDetectItem detectItem : spliceItemList) {
            if (!TextUtils.equals(photoContent.name, detectItem.name) || TextUtils.isEmpty(detectItem.value)) {
                continue;
            }

            //替换图片地址
            if (detectItem.value.startsWith("http") || detectItem.value.startsWith("https")) {
                // Remote URLs are stored as they are, and the editor loads them itself.
                photoContent.imageURI = detectItem.value;
            } else {
                // Local files are copied with a random .png name; if the copy fails, the old
                // imageURI stays.
                if (FileUtil.isFileExist(detectItem.value)) {
                    String imageUri = "images/" + UUID.randomUUID().toString() + ".png";
                    String dstPath = rootPath + imageUri;
                    if (FileUtil.copyFile(detectItem.value, dstPath)) {
                        photoContent.imageURI = imageUri;
                    }
                }
            }
            //替换图片transform
            if (detectItem.transform != null) {
                // The transform is cloned so that the slot list and the canvas model do not share
                // one object.
                photoContent.imageTransform = detectItem.transform.clone();
            }

            break;
        }
    }

    /**
     * The result codes are: 0 saved, -1 zip not built, -100 network error, -200 other failure or
     * null response, and the server's own ret for a rejected save.
     */
    public void uploadAndSaveEditContent(final EditContent editContent, DesignCallback.OnComplete3<Integer, String, DesignSaveResult> callback) {
        if (editContent == null || callback == null) {
            return;
        }

        //更新状态
        editContent.updateState(3, true);
        //获取上传zip
        getUploadZipObservable(editContent)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String zipFilePath) {
                        // A missing zip, whether the copy or the compression failed, ends the
                        // upload with state 2 before any request.
                        if (TextUtils.isEmpty(zipFilePath) || !FileUtil.isFileExist(zipFilePath)) {
                            editContent.updateState(2, true);
                            callback.onComplete(-1, "generate upload zip failed.", null);
                            return;
                        }
                        //上传至服务器v2
                        Api.getInstance().saveDesignV2(editContent.worksId, zipFilePath, editContent.name).subscribe(new ApiListener<BaseResponse<DesignSaveResult>>(){
                            @Override
                            public void onResponse(BaseResponse<DesignSaveResult> response) {
                                // A null response is treated like a generic failure, and the draft
                                // goes back to state 2.
                                if (response == null) {
                                    editContent.updateState(2, true);
                                    callback.onComplete(-200, "other throwable.", null);
                                    return;
                                }

                                if (response.isSucceed()) {
                                    //把编辑的数据复制到作品数据
                                    editContent.updateState(4, true);
                                    // After a successful save the edit files are copied into the
                                    // works folder and the database row is kept; the copy result
                                    // does not change the success reported.
                                    moveEditResourceToWorksPath(editContent, false, new DesignCallback.OnComplete1<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean state) {
                                            // The server's save result is passed on, with code 0
                                            // and an empty message.
                                            callback.onComplete(0, "", response.getResult());
                                        }
                                    });
                                } else {
                                    // A rejected save passes on the server's ret and msg, and the
                                    // draft is marked state 2.
                                    editContent.updateState(2, true);
                                    callback.onComplete(response.getRet(), response.getMsg(), null);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                editContent.updateState(2, true);
                                // The zip is deleted on error here and in onCompleted on success,
                                // so no temp zip is left behind.
                                FileUtil.deleteDirOrFile(zipFilePath);
                                // The exception message is used when there is one; otherwise a
                                // fixed "net error." text.
                                String errString = (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) ? throwable.getMessage() : "net error.";
                                callback.onComplete(-100, errString, null);
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                FileUtil.deleteDirOrFile(zipFilePath);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        editContent.updateState(2, true);
                        callback.onComplete(-200, "other throwable.", null);
                    }
                });
    }

    private Observable<String> getUploadZipObservable(EditContent editContent) {
        return Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, String>() {
                    @Override
                    public String call(EditContent editContent) {
                        // One UUID names both the staging folder and the zip, so several uploads
                        // at once do not clash.
                        String zipTepmDir = UUID.randomUUID().toString();
                        String zipTempPath = PathUtil.getZipTempPath(zipTepmDir);
                        // The zip file sits outside the staging folder, which is deleted after
                        // zipping.
                        String zipFilePath = Const.TEMP_ZIP_PATH + zipTepmDir + ".zip";
                        //生成上传描述数据
                        DesignUploadDetail detail = new DesignUploadDetail();
                        // The upload descriptor carries the draft's sizes and one entry per item,
                        // with its index and design ID.
                        detail.version = "1.0.0";
                        detail.sizeType = editContent.sizeUnit;
                        detail.width = editContent.width;
                        detail.height = editContent.height;
                        detail.mmWidth = editContent.mmWidth;
                        detail.mmHeight = editContent.mmHeight;
                        detail.mmBleed = editContent.mmBleed;
                        detail.items = new ArrayList<>();
                        // zipState turns false at the first failed copy or write, and the loop
                        // stops.
                        boolean zipState = true;
                        for (int i = 0; i < editContent.itemList.size(); i++) {
                            EditContentItem item = editContent.itemList.get(i);
                            //创建item
                            DesignUploadDetail.UploadItem uploadItem = new DesignUploadDetail.UploadItem();
                            uploadItem.index = i;
                            uploadItem.name = String.valueOf(item.designId);
                            uploadItem.typeTemplateId = item.typeTemplateId;
                            uploadItem.designId = item.designId;
                            detail.items.add(uploadItem);
                            //拷贝到压缩目录
                            String srcPath = PathUtil.getDesignConcretePath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), editContent.worksId, item.designId);
                            // Layout inside the zip: <designId>/images/, <designId>/data.json, an
                            // optional <designId>/thumb.png or thumb.jpg, and a top-level
                            // data.json with the descriptor.
                            String destPath = zipTempPath + item.designId + File.separator + "images";
                            PathUtil.createPath(destPath);
                            try {
                                String editImageSrcPath = srcPath + "images";
                                // A design without an images folder is allowed; only a failed copy
                                // of an existing folder aborts.
                                if (FileUtil.isFileExist(editImageSrcPath) && !FileUtil.copyDirectory(editImageSrcPath, destPath)) {
                                    zipState = false;
                                    break;
                                }
                            } catch (IOException e) {
                                // An IOException is logged and aborts, the same as a failed
                                // copy.
                                e.printStackTrace();
                                zipState = false;
                                break;
                            }
                            destPath = zipTempPath + item.designId + File.separator + "data.json";
                            // Every item must have its data.json copied, or the whole zip is
                            // abandoned.
                            if (!FileUtil.copyFile(item.jsonPath, destPath)) {
                                zipState = false;
                                break;
                            }
                            //如果缩略图不为空并且是本地文件则复制到对应设计目录
                            if (!TextUtils.isEmpty(item.thumbURI) && (!item.thumbURI.startsWith("http") && !item.thumbURI.startsWith("https"))) {
                                // The thumbnail is copied only when it is a local file; a failed
                                // thumbnail copy does not fail the zip.
                                String fileExt = StringUtil.getExtensionName(item.thumbURI);
                                destPath = zipTempPath + item.designId + File.separator + (TextUtils.equals(fileExt, "png") ? "thumb.png" : "thumb.jpg");
                                FileUtil.copyFile(item.thumbURI, destPath);
                            }
                        }
                        //写入数据到json
                        if (zipState) {
                            // The top-level descriptor is written only after all items were
                            // copied.
                            String detailPath = zipTempPath + "data.json";
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            zipState = FileUtil.writeStringToFile(gson.toJson(detail), detailPath);
                        }
                        //开始压缩
                        if (zipState) {
                            try {
                                // Compression errors are only logged; the caller finds no zip file
                                // and reports failure.
                                ZipUtil.zipDirectoryContent(zipTempPath, zipFilePath, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        //删除压缩目录
                        FileUtil.deleteDirOrFile(zipTempPath);
                        // The path is returned even when zipping did not happen, because the
                        // caller checks that the file exists.
                        return zipFilePath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 替换文字元素中的用户信息
     * @param editElement
     * @param detectInfo
     */
    public void checkAndReplaceTextElement(CanvasEditTextElement editElement, DesignTemplateDetectInfo detectInfo, DesignCallback.OnComplete1<Boolean> callback) {
        // Replacement needs a text element, detect info and a cached business profile; otherwise
        // the callback reports false.
        CanvasTextContent textContent = null;
        UserBusinessInfo businessInfo = null;
        if (editElement != null && detectInfo != null) {
            businessInfo = UserCache.getInstance().getBusinessInfo();
            if (businessInfo != null) {
                textContent = (CanvasTextContent) editElement.getContentData();
            }
        }

        if (textContent == null || businessInfo == null) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }

        final CanvasTextContent finalTextContent = textContent;
        final UserBusinessInfo finalUserBusinessInfo = businessInfo;
        getReplacedTextAndTypeface(textContent, detectInfo, businessInfo, new DesignCallback.OnComplete2<String, String>() {
            @Override
            public void onComplete(String newText, String typeface) {
                // true is reported only when the replaced text differs from the current text.
                if (!TextUtils.equals(newText, finalTextContent.text)) {
                    // The new text is set on the element so the stage redraws it.
                    editElement.setTextContent(newText, true, false);
                    if (!TextUtils.isEmpty(typeface)) {
                        // When a typeface URL came back, it is stored on the content and
                        // downloaded, so the new characters can be shown.
                        finalTextContent.textMinTypeface = typeface;
                        //下载字体并进行显示
                        editElement.getEditStage().downloadAndSetMinTypeface(finalTextContent.textMinTypeface, typeface, null);
                    }

                    //品牌昵称增大三倍
                    if (!editElement.getEditView().hasGroup() && finalTextContent.textAlignment.equals("left")) {
                        // The brand text is made three times wider only when the element is not in
                        // a group and is left-aligned; the height scale is kept.
                        if (detectInfo.brand != null && TextUtils.equals(finalTextContent.name, detectInfo.brand.name) && !TextUtils.isEmpty(finalUserBusinessInfo.brand)) {
                            editElement.setScale(finalTextContent.transform.scaleX * 3.0f, finalTextContent.transform.scaleY);
                        }
                    }

                    if (callback != null) {
                        callback.onComplete(true);
                    }
                } else {
                    // Unchanged text reports false and leaves the element untouched.
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        });
    }


    /**
     * 替换图片元素
     * @param editElement       图片元素
     * @param detectInfo        设计识别信息
     * @param rootPath          图片保存的根路径
     * @param callback
     */
    public void checkAndReplacePhotoElement(CanvasEditPhotoElement editElement, DesignTemplateDetectInfo detectInfo, String rootPath, DesignCallback.OnComplete1<Boolean> callback) {
        // Needs a photo element, detect info and a cached business profile; missing any of them
        // reports false.
        CanvasPhotoContent photoContent = null;
        UserBusinessInfo businessInfo = null;

        if (editElement != null && detectInfo != null) {
            businessInfo = UserCache.getInstance().getBusinessInfo();
            if (businessInfo != null) {
                photoContent = (CanvasPhotoContent) editElement.getContentData();
            }
        }

        if (photoContent == null || businessInfo == null) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }

        getReplacedPhotoURI(photoContent, detectInfo, businessInfo, rootPath, new DesignCallback.OnComplete1<String>() {
            @Override
            public void onComplete(String photoURI) {
                // An empty URI means no logo or QR slot matched or the download failed, and the
                // element is left unchanged.
                if (!TextUtils.isEmpty(photoURI)) {
                    editElement.setPhotoURI(photoURI, false);
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        });
    }

    /**
     * 判断编辑元素是否可以被替换用户信息
     * @param editElement   编辑元素
     * @param detectInfo    设计识别结果
     * @return
     */
    public boolean checkEditElementReplaceability(CanvasEditElement editElement, DesignTemplateDetectInfo detectInfo) {
        // Returns false for a null element or null detect info; otherwise the element's content
        // data decides.
        if (editElement != null && detectInfo != null) {
            return checkContentReplaceability(editElement.getContentData(), detectInfo);
        }

        return false;
    }

    /**
     * 替换编辑组中文字及图片成员的用户信息
     * @param editElementGroup   编辑组
     * @param detectInfo        编辑组对应的识别信息
     * @param rootPath          图片保存的根路径
     * @param callback          全部成员处理完成后回调
     */
    public void checkAndReplaceElementGroup(CanvasEditElementGroup editElementGroup, DesignTemplateDetectInfo detectInfo, String rootPath, DesignCallback.OnComplete0 callback) {
        //遍历编辑内容
        if (editElementGroup == null || editElementGroup.getGroupMemberList() == null || detectInfo == null) {
            // A null group, member list or detect info still calls back, so the caller is not left
            // waiting.
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // The text and photo members are counted first, then each finished replacement adds to
        // count, and the callback fires when the counts match.
        int[] count = {0};
        int typeCount = 0;
        for (Iterator<CanvasEditElementGroup.GroupMemberInfo> iterator = editElementGroup.getGroupMemberList().iterator(); iterator.hasNext();) {
            CanvasEditElementGroup.GroupMemberInfo memberInfo = iterator.next();
            if (CanvasEditElement.TYPE_ELEMENT_TEXT == memberInfo.memberElem.getElementType() || CanvasEditElement.TYPE_ELEMENT_PHOTO == memberInfo.memberElem.getElementType()) {
                typeCount++;
            }
        }

        // A group with no text or photo members calls back at once.
        if (typeCount <= 0) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        final int finalTypeCount = typeCount;
        for (Iterator<CanvasEditElementGroup.GroupMemberInfo> iterator = editElementGroup.getGroupMemberList().iterator(); iterator.hasNext();) {
            CanvasEditElementGroup.GroupMemberInfo memberInfo = iterator.next();
            if (CanvasEditElement.TYPE_ELEMENT_TEXT == memberInfo.memberElem.getElementType()) {
                CanvasEditTextElement editElement = (CanvasEditTextElement) memberInfo.memberElem;
                checkAndReplaceTextElement(editElement, detectInfo, new DesignCallback.OnComplete1<Boolean>() {
                    @Override
                    public void onComplete(Boolean state) {
                        // Each member reports back whether or not it changed, so the callback
                        // fires once every member is processed.
                        if (++count[0] >= finalTypeCount && callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            } else if (CanvasEditElement.TYPE_ELEMENT_PHOTO == memberInfo.memberElem.getElementType()) {
                CanvasEditPhotoElement editElement = (CanvasEditPhotoElement) memberInfo.memberElem;
                checkAndReplacePhotoElement(editElement, detectInfo, rootPath, new DesignCallback.OnComplete1<Boolean>() {
                    @Override
                    public void onComplete(Boolean state) {
                        if (++count[0] >= finalTypeCount && callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * 判断内容是否可以被替换用户信息
     * @param content       编辑内容
     * @param detectInfo    设计识别结果
     * @return
     */
    public boolean checkContentReplaceability(CanvasContent content, DesignTemplateDetectInfo detectInfo) {
        // true means the layer fills a detected profile slot (brand, company, contact, logo and so
        // on) but the user's profile value for that slot is empty, so there is nothing to fill it
        // with.
        if (content == null || detectInfo == null) {
            return false;
        }
        //用户是否登录
        if (!UserCache.getInstance().isUserLogin()) {
            // Without a login there is no profile, so nothing counts as replaceable.
            return false;
        }
        //是否是图片或者文案
        if (!TextUtils.equals("text", content.type) && !TextUtils.equals("photo", content.type)) {
            return false;
        }
        //用户个人资料是否存在
        UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
        // A logged-in user with no cached business profile also gets false.
        if (businessInfo == null) {
            return false;
        }
        //图层对应某个识别项，而个人资料中该项为空时返回true
        if (detectInfo.brand != null && TextUtils.equals(content.name, detectInfo.brand.name) && TextUtils.isEmpty(businessInfo.brand)) {
            // Each check compares the layer name with the detected slot name and then tests
            // whether the user's value is empty; the first match returns true.
            return true;
        }

        if (detectInfo.company != null && TextUtils.equals(content.name, detectInfo.company.name) && TextUtils.isEmpty(businessInfo.company)) {
            return true;
        }

        if (detectInfo.personName != null && TextUtils.equals(content.name, detectInfo.personName.name) && TextUtils.isEmpty(businessInfo.personName)) {
            return true;
        }

        if (detectInfo.address != null && TextUtils.equals(content.name, detectInfo.address.name) && TextUtils.isEmpty(businessInfo.address)) {
            return true;
        }

        if (detectInfo.mobile != null && TextUtils.equals(content.name, detectInfo.mobile.name) && TextUtils.isEmpty(businessInfo.mobile)) {
            return true;
        }

        if (detectInfo.telephone != null && TextUtils.equals(content.name, detectInfo.telephone.name) && TextUtils.isEmpty(businessInfo.telephone)) {
            return true;
        }

        if (detectInfo.website != null && TextUtils.equals(content.name, detectInfo.website.name) && TextUtils.isEmpty(businessInfo.website)) {
            return true;
        }

        if (detectInfo.email != null && TextUtils.equals(content.name, detectInfo.email.name) && TextUtils.isEmpty(businessInfo.email)) {
            return true;
        }

        if (detectInfo.wechat != null && TextUtils.equals(content.name, detectInfo.wechat.name) && TextUtils.isEmpty(businessInfo.wechat)) {
            return true;
        }

        if (detectInfo.qq != null && TextUtils.equals(content.name, detectInfo.qq.name) && TextUtils.isEmpty(businessInfo.qq)) {
            return true;
        }

        if (detectInfo.logo != null && TextUtils.equals(content.name, detectInfo.logo.name) && TextUtils.isEmpty(businessInfo.logo)) {
            return true;
        }

        if (detectInfo.qrcode != null && TextUtils.equals(content.name, detectInfo.qrcode.name) && TextUtils.isEmpty(businessInfo.qrcode)) {
            return true;
        }
        // No matching slot, or every matching slot already has a user value, gives false.
        return false;
    }

    /**
     * 获取替换后的图片URI（下载用户的logo或二维码）
     * @param photoContent      原始图片内容
     * @param detectInfo        设计识别信息
     * @param businessInfo      用户个人资料
     * @param rootPath          图片保存的根路径
     * @param callback          回调，失败时返回空字符串
     */
    private void getReplacedPhotoURI(CanvasPhotoContent photoContent, DesignTemplateDetectInfo detectInfo, UserBusinessInfo businessInfo, String rootPath, DesignCallback.OnComplete1<String> callback) {
        // The target name is made up front; the URI is passed back only when the download
        // succeeds.
        final String newPhotoURI = "images/" + UUID.randomUUID().toString() + ".png";
        final String path = rootPath + newPhotoURI;
        //获取需要下载的图片地址
        String url = null;
        //找到对应的名称,并替换用户个人数据（logo icon）
        if (detectInfo.logo != null && TextUtils.equals(photoContent.name, detectInfo.logo.name) && !TextUtils.isEmpty(businessInfo.logo)) {
            // The logo slot is checked first, then the QR code; a layer matching the logo slot
            // while the user has no logo can still match the QR slot.
            url = businessInfo.logo;
        } else if (detectInfo.qrcode != null && TextUtils.equals(photoContent.name, detectInfo.qrcode.name) && !TextUtils.isEmpty(businessInfo.qrcode)) {
            url = businessInfo.qrcode;
        }

        // With no URL to fetch, the callback gets "" at once.
        if (!TextUtils.isEmpty(url)) {
            DownloadUtils.downloadSingleFile(url, path, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadProgress(float progress) {

                }

                @Override
                public void onDownloadFinish(boolean success) {
                    if (callback != null) {
                        // On success the relative URI images/<uuid>.png is returned, and on
                        // failure "".
                        callback.onComplete(success ? newPhotoURI:"");
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onComplete("");
            }
        }
    }

    /**
     * 获取替换后的文字及对应的字体地址
     * @param textContent       原始文字内容
     * @param detectInfo        设计识别信息
     * @param businessInfo      用户个人资料
     * @param callback          回调
     */
    private void getReplacedTextAndTypeface(CanvasTextContent textContent, DesignTemplateDetectInfo detectInfo, UserBusinessInfo businessInfo, DesignCallback.OnComplete2<String, String> callback) {
        //找到对应的名称,并替换用户个人数据(非icon）
        String rplaceText = textContent.text;
        //品牌昵称
        if (detectInfo.brand != null && TextUtils.equals(textContent.name, detectInfo.brand.name) && !TextUtils.isEmpty(businessInfo.brand)) {
            rplaceText = rplaceText.replace(detectInfo.brand.value, businessInfo.brand);
        }
        //联系公司
        if (detectInfo.company != null && TextUtils.equals(textContent.name, detectInfo.company.name) && !TextUtils.isEmpty(businessInfo.company)) {
            rplaceText = rplaceText.replace(detectInfo.company.value, businessInfo.company);
        }
        //联系人
        if (detectInfo.personName != null && TextUtils.equals(textContent.name, detectInfo.personName.name) && !TextUtils.isEmpty(businessInfo.personName)) {
            rplaceText = rplaceText.replace(detectInfo.personName.value, businessInfo.personName);
        }
        //公司地址
        if (detectInfo.address != null && TextUtils.equals(textContent.name, detectInfo.address.name) && !TextUtils.isEmpty(businessInfo.address)) {
            rplaceText = rplaceText.replace(detectInfo.address.value, businessInfo.address);
        }
        //联系电话
        if (detectInfo.mobile != null && TextUtils.equals(textContent.name, detectInfo.mobile.name) && !TextUtils.isEmpty(businessInfo.mobile)) {
            rplaceText = rplaceText.replace(detectInfo.mobile.value, businessInfo.mobile);
        }
        //联系地区码
        if (detectInfo.areaCode != null && TextUtils.equals(textContent.name, detectInfo.areaCode.name) && !TextUtils.isEmpty(businessInfo.areaCode)) {
            rplaceText = rplaceText.replace(detectInfo.areaCode.value, businessInfo.areaCode);
        }
        //座机
        if (detectInfo.telephone != null && TextUtils.equals(textContent.name, detectInfo.telephone.name) && !TextUtils.isEmpty(businessInfo.telephone)) {
            rplaceText = rplaceText.replace(detectInfo.telephone.value, businessInfo.telephone);
        }
        //公司网址
        if (detectInfo.website != null && TextUtils.equals(textContent.name, detectInfo.website.name) && !TextUtils.isEmpty(businessInfo.website)) {
            rplaceText = rplaceText.replace(detectInfo.website.value, businessInfo.website);
        }
        //邮箱号
        if (detectInfo.email != null && TextUtils.equals(textContent.name, detectInfo.email.name) && !TextUtils.isEmpty(businessInfo.email)) {
            rplaceText = rplaceText.replace(detectInfo.email.value, businessInfo.email);
        }
        //微信号
        if (detectInfo.wechat != null && TextUtils.equals(textContent.name, detectInfo.wechat.name) && !TextUtils.isEmpty(businessInfo.wechat)) {
            rplaceText = rplaceText.replace(detectInfo.wechat.value, businessInfo.wechat);
        }
        //QQ号
        if (detectInfo.qq != null && TextUtils.equals(textContent.name, detectInfo.qq.name) && !TextUtils.isEmpty(businessInfo.qq)) {
            rplaceText = rplaceText.replace(detectInfo.qq.value, businessInfo.qq);
        }

        // Only changed text needs a font subset, so the typeface service is called only in that
        // case.
        if (!TextUtils.equals(textContent.text, rplaceText)) {
            final String finalRplaceText = rplaceText;
            // Asks for a font cut for this font name that covers the new text, so the new
            // characters can be drawn.
            Api.getInstance().getCutTypefaceUrl(textContent.textFontName, rplaceText).subscribe(new ApiListener<BaseListResponse<TypefaceUrlInfo>>(){
                @Override
                public void onResponse(BaseListResponse<TypefaceUrlInfo> baseListResponse) {
                    String typefaceUrl = "";
                    if (baseListResponse != null && baseListResponse.isSucceed()) {
                        List<TypefaceUrlInfo> typefaceUrlList = baseListResponse.getResultList().getList();
                        if (typefaceUrlList != null && !typefaceUrlList.isEmpty()) {
                            // The first result's URL is used only if its font name matches the
                            // layer's font; otherwise the typeface stays "".
                            if (TextUtils.equals(textContent.textFontName, typefaceUrlList.get(0).psdTypefaceName)) {
                                typefaceUrl = typefaceUrlList.get(0).url;
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onComplete(finalRplaceText, typefaceUrl);
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    if (callback != null) {
                        // On a network error the new text is still returned, with no typeface URL.
                        callback.onComplete(finalRplaceText, "");
                    }
                }
            });
        } else {
            // Unchanged text comes back at once with no typeface URL.
            if (callback != null) {
                callback.onComplete(rplaceText, "");
            }
        }
    }
}
