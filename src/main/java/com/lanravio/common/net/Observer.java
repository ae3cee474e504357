/*
 * Adapts RxJava's Observer to four abstract callbacks, forwarding subscription, items and
 * completion one to one and turning every error into a single message string for OnFail.
 * Subclasses implement the capitalized methods; only onError does work of its own, reading the
 * JSON body of Retrofit HTTP errors.
 */
package com.lanravio.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

import okhttp3.ResponseBody;

public abstract class Observer<T> implements io.reactivex.Observer<T> {

    @Override
    public void onComplete() {
        OnCompleted();
    }

    @Override
    public void onError(Throwable e) {

        // The message comes from the JSON error body. For code 429, "429" is appended, e.g.
        // "busy429". If the body is null or empty, or parsing throws, OnFail gets the HTTP error's
        // own message, e.g. "HTTP 500 Internal Server Error".
        if(e instanceof HttpException)
        {
            try {
                HttpException httpException = (HttpException) e;
                ResponseBody response = httpException.response().errorBody();
                if(response != null){
                    // The body can be read only once, so it is parsed from this one string.
                    String json = response.string();
                    if (!TextUtils.isEmpty(json)) {
                        BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
                        if (baseBean.getCode() == 429) {
                            OnFail(baseBean.getMsg() + 429);
                        }
                        else {
                            OnFail(baseBean.getMsg());
                        }
                    } else {
                        OnFail(e.getMessage());
                    }
                } else {
                    OnFail(e.getMessage());
                }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
                OnFail(e.getMessage());
            }

        }
        else{
            // Non-HTTP errors, such as network failures, pass their message straight through,
            // which may be null.
            OnFail(e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
        OnSuccess(t);
    }

    public abstract void OnCompleted();

    public abstract void OnSuccess(T t);

    public abstract void OnFail(String errorMsg);

    public abstract void OnDisposable(Disposable d);

    @Override
    public void onSubscribe(Disposable d) {
        OnDisposable(d);
    }
}
