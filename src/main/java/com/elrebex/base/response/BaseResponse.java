/*
 * Generic envelope for an HTTP reply: a status code, sequence counters, server time, two message
 * strings and a typed result payload.
 */
package com.elrebex.base.response;

/**
 * http返回的消息数据
 */

public class BaseResponse<T> {
    private int ret;
    /**
     * currentSeq and seqTotal have getters but no setters in this class.
     */
    private int currentSeq;
    private int seqTotal;
    private long systemTime;
    private T result;
    private String errorMsg;
    private String msg;

    /**
     * Success means ret equals 0, which is also the field's default, so a reply that never sets
     * ret counts as succeeded.
     */
    public boolean isSucceed() {
        return ret == 0;
    }

    public int getCurrentSeq() {
        return currentSeq;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public int getRet() {
        return ret;
    }

    public int getSeqTotal() {
        return seqTotal;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}
