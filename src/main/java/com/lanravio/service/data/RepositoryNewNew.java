/*
 * Builds one Retrofit client on first use and exposes each backend endpoint as a method that takes
 * an Observer. Each request passes through an OkHttp interceptor that swaps its URL for the one
 * NetUrlNew.generateUrl returns. Gson then parses the reply into a BaseBean. The private call
 * helper subscribes on the io scheduler and delivers results on the Android main thread, so
 * observers can touch views directly. reportEvent wraps its arguments in a JSON body before
 * sending.
 */
package com.lanravio.service.data;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.NetUrlNew;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.OffersNew;
import com.lanravio.service.data.bean.reponse.ReviewData;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.tiktok.TikTokUserInfoNew;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's calls. Every request is signed by NetUrlNew before it leaves, and every answer is
 * delivered on the main thread.
 */
public class RepositoryNewNew {
    /**
     * Created lazily by getInstance; because that method is synchronized, two threads cannot each
     * build their own client.
     */
    private static RepositoryNewNew instance;
    private final Api api;

    /**
     * Paths are relative to NetUrlNew.BASE_CLIENT_RES_URL. Each method returns a cold Observable,
     * so no request is made until call subscribes to it.
     */
    interface Api {
        @GET("api/app/settings")
        Observable<BaseBean<AppSettings>> getAppSetting();

        @GET("api/offers")
        Observable<BaseBean<OffersNew>> getOffers();

        @POST("api/pay/google")
        Observable<BaseBean<String>> googlePayCallBack(@Body PaymentRequest request);

        @POST("api/pay/review-vip")
        Observable<BaseBean<String>> reviewVipGooglePayCallBack(@Body PaymentRequest request);

        @GET("api/review/data")
        Observable<BaseBean<ReviewData>> getReviewData(@Query("username") String username);

        @POST("api/task/claim")
        Observable<BaseBean<String>> claimTaskReward(@Query("task") String task);

        @POST("api/event")
        Observable<BaseBean<String>> reportEvent(@Body RequestBody event);

        @GET("api/tiktok/user")
        Observable<BaseBean<TikTokUserInfoNew.UserInfo>> getTikTokUser(@Query("username") String username);

        @GET("api/instagram/user")
        Observable<BaseBean<InstagramSession.InsUser>> getInsUser(@Query("username") String username);
    }

    private RepositoryNewNew() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Uses the application context from AppContextHolder, so App.onCreate must
                    // have run before the first request.
                    String url = NetUrlNew.generateUrl(request, AppContextHolder.getContext());
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();
        // RxJava2CallAdapterFactory lets Api methods return Observable, and the Gson converter
        // turns JSON replies into BaseBean objects and @Body objects into JSON.
        api = new Retrofit.Builder()
                .baseUrl(NetUrlNew.BASE_CLIENT_RES_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    public static synchronized RepositoryNewNew getInstance() {
        if (instance == null) {
            instance = new RepositoryNewNew();
        }
        return instance;
    }

    /**
     * Subscribing here starts the request on an io thread; observeOn moves every callback,
     * including errors, to the main thread.
     */
    private <T> void call(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void getAppSetting(Observer<BaseBean<AppSettings>> observer) {
        call(api.getAppSetting(), observer);
    }

    public void getOffers(Observer<BaseBean<OffersNew>> observer) {
        call(api.getOffers(), observer);
    }

    public void googlePayCallBack(Observer<BaseBean<String>> observer, PaymentRequest request) {
        call(api.googlePayCallBack(request), observer);
    }

    public void reviewVipGooglePayCallBack(Observer<BaseBean<String>> observer, PaymentRequest request) {
        call(api.reviewVipGooglePayCallBack(request), observer);
    }

    public void getReviewData(String username, Observer<BaseBean<ReviewData>> observer) {
        call(api.getReviewData(username), observer);
    }

    /**
     * task is "rate", "download" or "fb".
     */
    public void claimTaskReward(String task, Observer<BaseBean<String>> observer) {
        call(api.claimTaskReward(task), observer);
    }

    public void getTikTokUser(String username, Observer<BaseBean<TikTokUserInfoNew.UserInfo>> observer) {
        call(api.getTikTokUser(username), observer);
    }

    public void getInsUser(String username, Observer<BaseBean<InstagramSession.InsUser>> observer) {
        call(api.getInsUser(username), observer);
    }

    /**
     * Sends {"type": type, "data": data} as a JSON body. A JSONException is only logged, so the
     * event still goes out with whatever fields were set. A null data leaves out the data key,
     * because JSONObject.put with a null value removes the name.
     */
    public void reportEvent(String type, JSONObject data, Observer<BaseBean<String>> observer) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            event.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        call(api.reportEvent(RequestBody.create(MediaType.parse("application/json"), event.toString())), observer);
    }
}
