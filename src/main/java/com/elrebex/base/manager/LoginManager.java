/*
 * Holds process-wide login state in a lazily created singleton: an integer result flag taken from
 * the RESULT_FLAG_* constants, an optional parameter list, and one reused LoginDialog. Callers
 * store a flag and its parameters, then call showLoginDialog, and other code can read them back
 * through the getters. The flag and list are plain fields, so each set overwrites the earlier
 * value, and nothing in this class clears them.
 */
package com.elrebex.base.manager;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.ui.dialog.LoginDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginManager
{
    private static LoginManager mInstance;

    /**
     * The values 0 through 19 are distinct, but setLoginResultFlag accepts any int and never
     * checks it against these constants.
     */
    public static int RESULT_FLAG_NULL = 0;//不操作
    //个人空间（模板保存）
    public static int RESULT_FLAG_SAVE_DESIGN = 1;
    //个人空间
    public static int RESULT_FLAG_PERSONAL_SPACE = 2;
    //企业空间
    public static int RESULT_FLAG_TEAM_SPACE = 3;
    //企业信息
    public static int RESULT_FLAG_BUSINESSIAL_INFO = 4;
    //会员中心
    public static int RESULT_FLAG_PAYMENT_ACTIVITY = 5;
    //上传
    public static int RESULT_FLAG_UPLOAD = 6;
    //会员中心 --- payment dialog
    public static int RESULT_FLAG_PAYMENT_DIALOG = 7;
    //邀请码
    public static int RESULT_FLAG_INVITE_CODE_ACTIVITY = 8;
    //AI设计记录
    public static int RESULT_FLAG_AI_CREATOR_RECORD_ACTIVITY = 9;
    //处理图片
    public static int RESULT_FLAG_HANDLE_PHOTO = 10;
    //保存照片
    public static int RESULT_FLAG_SAVE_PHOTO = 11;
    //处理AI底图的样图
    public static int RESULT_FLAG_HANDLE_SAMPLE_FOR_AI_BACKGROUND = 12;
    //执行去水印操作
    public static int RESULT_FLAG_EXECUTE_REMOVE_WATERMARK = 13;
    //执行AI滤镜
    public static int RESULT_FLAG_EXECUTE_AI_FILTER = 14;
    //执行AI扩图
    public static int RESULT_FLAG_EXECUTE_AI_EXPAND = 15;

    //执行模板生成底图操作
    public static int RESULT_FLAG_EXECUTE_AI_BACKGROUND_WITH_TEMPLATE = 16;
    //执行自定义生成底图操作
    public static int RESULT_FLAG_EXECUTE_AI_BACKGROUND_WITH_CUSTOM = 17;
    //执行AI绘画-直接生成
    public static int RESULT_FLAG_EXECUTE_AI_PAINTING_DIRECT = 18;
    //执行AI绘画-高级生成
    public static int RESULT_FLAG_EXECUTE_AI_PAINTING_WITH_ADVANCED = 19;

    //登录框
    private LoginDialog mLoginDialog = null;
    //登录结果标志
    private int mLoginResultFlag;
    //登录结果标志参数列表
    private List<Object> mLoginResultFlagParamList;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static LoginManager getInstance()
    {
        if(mInstance == null)
        {
            synchronized (LoginManager.class)
            {
                if(mInstance == null)
                {
                    mInstance = new LoginManager();
                }
            }
        }
        return mInstance;
    }

    public int getLoginResultFlag()
    {
        return mLoginResultFlag;
    }

    public List<Object> getLoginResultFlagParamList()
    {
        return mLoginResultFlagParamList;
    }

    /**
     * Returns the first list element only when it is a String. A null list, an empty list, a null
     * first element or a non-String first element all give an empty string, so callers never get
     * null here.
     */
    public String getLoginResultFlagParamString()
    {
        if(mLoginResultFlagParamList != null && (!mLoginResultFlagParamList.isEmpty()))
        {
            Object object = mLoginResultFlagParamList.get(0);
            if(object != null && object instanceof String)
                return (String) object;
        }

        return "";
    }

    public void setLoginResultFlag(int loginResultFlag)
    {
        mLoginResultFlag = loginResultFlag;
    }

    public void setLoginResultFlagParamList(List<Object> resultFlagParamList)
    {
        mLoginResultFlagParamList = resultFlagParamList;
    }

    /**
     * Replaces the whole list with a new one-element list, so any earlier parameters are dropped.
     * A null param is stored as is and later read back as an empty string by
     * getLoginResultFlagParamString.
     */
    public void setLoginResultFlagParamString(String param)
    {
        List<Object> list = new ArrayList<>();
        list.add(param);
        setLoginResultFlagParamList(list);
    }

    /**
     * A null activity does nothing. The dialog is created once and then reused, and its parent
     * activity is reset on every call so it follows the activity passed in most recently.
     */
    public void showLoginDialog(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
            return;

        if(mLoginDialog == null)
        {
            mLoginDialog = new LoginDialog();
        }
        mLoginDialog.setParentActivity(fragmentActivity);
        mLoginDialog.showAllowingStateLoss("");
    }
}
