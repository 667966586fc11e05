/*
 * Checked exception pairing an integer result code, ret, with a message. The message goes both to
 * the superclass and to msg; setMsg changes only msg, so getMessage() still returns the first
 * text.
 */
package com.elrebex.base.exception;

import com.elrebex.base.response.BaseResponse;

public class CustomHttpException extends Exception
{
    private int ret;
    private String msg;

    public CustomHttpException(int ret, String msg)
    {
        super(msg);
        this.ret = ret;
        this.msg = msg;
    }

    public String getMsg()
    {
        return msg;
    }

    public int getRet()
    {
        return ret;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public void setRet(int ret)
    {
        this.ret = ret;
    }

    /**
     * Takes ret and msg from a BaseResponse, which must not be null.
     */
    public CustomHttpException(BaseResponse baseResponse)
    {
        super(baseResponse.getMsg());
        this.ret = baseResponse.getRet();
        this.msg = baseResponse.getMsg();
    }
}
