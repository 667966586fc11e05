/*
 * Integer codes naming app events such as login, user info change, logout, design saved, dialogs
 * closing and works deleted or renamed. Values run from 0 to 9 without gaps or repeats, so a new
 * event should take 10.
 */
package com.elrebex.design;

public class ReceiverAction
{
    public static final int ACTION_USER_LOGIN = 0;
    public static final int ACTION_USER_INFO_CHANGED = 1;
    public static final int ACTION_USER_LOGIN_OUT = 2;

    public static final int ACTION_DESIGN_SAVE_SUCCESS = 3;

    // 创建页面对话框消失
    public static final int ACTION_CREATE_DESIGN_DIALOG_DISMISS = 4;
    // 关闭所有活动
    public static final int ACTION_FINISH_ALL_ACTIVITY = 5;
    // 关闭对话框
    public static final int ACTION_FINISH_DESIGN_TEMPLATE_DETAIL_FRAGMENT_DIALOG = 6;
    // 关闭对话框
    public static final int ACTION_FINISH_CREATE_DESIGN_DIALOG_FRAGMENT = 7;
    // 作品删除
    public static final int ACTION_WORKS_DELETE = 8;
    // 作品重命名
    public static final int ACTION_WORKS_RENAME = 9;
}
