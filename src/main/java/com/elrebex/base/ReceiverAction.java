/*
 * Defines the integer action codes sent between screens to announce events such as login changes,
 * saved or edited works, completed payments and requests for particular activities to close.
 * Receivers tell events apart only by these values. All of them are distinct but not contiguous,
 * so a new action needs a number not used here.
 */
package com.elrebex.base;

public class ReceiverAction {
    /**
     * In the 0 to 24 block, 1 and 7 are unused.
     */
    public static final int ACTION_USER_LOGIN = 0;
    public static final int ACTION_USER_LOGIN_OUT = 2;

    /**
     * The user info and business info codes use values far from the small sequential codes.
     */
    public static final int ACTION_USER_INFO_CHANGED = 6666;
    public static final int ACTION_USER_BUSINESSIAL_INFO_CHANGED = 8888;

    public static final int ACTION_SAVE_WORKS_FINISHED = 3;
    public static final int ACTION_USER_LOGIN_FAILED = 4;
    // 这个是哨兵消息，用来通知主页面关闭对应所有的页面
    public static final int ACTION_FINISH_ALL_ACTIVITY = 5;
    public static final int ACTION_USER_LOGIN_CANCEL = 6;
    public static final int ACTION_WORKS_DELETE = 8;
    public static final int ACTION_WORKS_RENAME = 9;
    public static final int ACTION_CHECK_UPDATE = 10;

    public static final int ACTION_CANVAS_STAGE_SIZE_CHANGED = 11;

    public static final int ACTION_PROMOTE_VIP = 12;
    public static final int ACTION_SHOW_RECEIVE_VIP_POPUP_WINDOW = 13;
    public static final int ACTION_FINISH_VIP_ACTIVITY = 14;
    public static final int ACTION_COLLECT_WORKS = 15;
    public static final int ACTION_CANCEL_COLLECT_WORKS = 16;

    public static final int ACTION_PAYMENT_SUCCESSFUL = 17;
    public static final int ACTION_WORKS_COPY = 18;
    public static final int ACTION_CHECK_AND_SHOW_VIP_DISCOUNT_WINDOW = 19;
    public static final int ACTION_SHOW_VIP_INVITE_WINDOW = 20;
    public static final int ACTION_START_VIP_DISCOUNT_ACTIVITY = 21;
    public static final int ACTION_UPDATE_RECENT_USED_TOOL = 22;
    public static final int ACTION_SHOW_SPOKESMAN_WINDOW = 23;
    public static final int ACTION_PAYMENT_AI_AVATAR_SUCCESSFUL = 24;

    /**
     * Draft and upload events use the 100 range, with 101 declared before 100, so check the whole
     * block before picking a new value.
     */
    public static final int ACTION_DRAFT_UPDATE = 101;
    public static final int ACTION_SAVE_DRAFT_FINISHED = 100;
    public static final int ACTION_WORKS_UPLOAD_COMPLETED = 102;
    /**
     * Codes 66 to 79 ask specific photo and AI activities to finish or report matting completion;
     * 73 to 76 are unused.
     */
    public static final int ACTION_FINISH_PHOTO_PICKER_ACTIVITY = 66;
    public static final int ACTION_FINISH_PHOTO_PICKER_AND_IMPORT_ACTIVITY = 67;
    public static final int ACTION_FINISH_PHOTO_EDIT_ACTIVITY = 68;
    public static final int ACTION_FINISH_PHOTO_MATTING_ACTIVITY = 69;

    public static final int ACTION_PHOTO_MATTING_COMPLETED = 70;
    public static final int ACTION_FINISH_AI_AVATAR_MAKE_ACTIVITY = 71;
    public static final int ACTION_FINISH_GENDER_SELECTION_ACTIVITY = 72;
    public static final int ACTION_FINISH_AI_BACKGROUND_TEMPLATE_LIST_ACTIVITY = 77;
    public static final int ACTION_FINISH_AI_BACKGROUND_MAKE_ACTIVITY = 78;
    public static final int ACTION_FINISH_AI_BACKGROUND_CUSTOM_ACTIVITY = 79;
}
