/*
 * Handles failures for Rx subscriptions in one place and leaves onNext to subclasses. onError
 * shows toasts depending on the kind of throwable, and onCompleted does nothing.
 */
package com.elrebex.design.api;

import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.util.ToastUtil;
import com.google.gson.Gson;

import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class ApiListener<T> extends Subscriber<T> {
  /**
   * 当被观察者执行出现异常，rx会自动调用下游的onError(Throwable e)
   *
   * @param e 异常.
   */
  @Override
  public void onError(Throwable e) {
    e.printStackTrace();

    // For an HTTP error with a known code, the code and reason toast shows first, and the 502
    // toast or the error-body toast follows it, so two toasts can appear.
    if (e instanceof HttpException) {
      HttpException httpError = (HttpException) e;
      int code = httpError.code();
      ResponseResult responseResult = ResponseResult.getResultByCode(code);
      if (null != responseResult) {
        ToastUtil.showShort(String.valueOf(responseResult.getValue()) + ": " + responseResult.getReason());
      }

      if (code == 502) {
        ToastUtil.showShort("502: 服务器正在升级...");
      } else {
        BaseResponse baseResponse = null;
        try {
          ResponseBody errorBody = ((HttpException) e).response().errorBody();
          if (errorBody != null) {
            // Reading the error body consumes it, and any read or JSON failure is ignored so the
            // plain status toast is shown instead.
            String str = errorBody.string();
            baseResponse = new Gson().fromJson(str, BaseResponse.class);
          }
        } catch (Exception ignored) {
        }

        if (baseResponse != null) {
          ToastUtil.showShort(httpError.code() + ": " + baseResponse.getMsg());
        } else {
          // For example, a 404 whose body does not parse gives "HTTP: 404".
          ToastUtil.showShort(String.format(Locale.getDefault(), "HTTP: %d", code));
        }
      }
    } else if (e instanceof Exception) {
      e.printStackTrace();

      Exception exception = (Exception) e;
      ToastUtil.showShort("异常..., " + exception.getMessage());
    } else if (e instanceof UnknownHostException) {
      ToastUtil.showShort("请检查您的网络连接~");
    }
  }

  /**
   * 当被观察者正确执行完毕且未抛出异常的情况下，rx会自动调用下游的onCompleted()
   * <p>
   * 默认情况下不做任何处理
   */
  @Override
  public void onCompleted() {
  }

  /**
   * 当被观察者正确执行完毕后返回成功数据，rx会自动调用下游的onNext(T object)。
   *
   * @param t 接口返回的结果
   */
  @Override
  public abstract void onNext(T t);

}
