package com.lanravio.service.data;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.NetUrlNew;
import com.lanravio.common.net.Observer;
import com.lanravio.service.TestBackend;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.utils.analytics.EventTracker;
import com.lanravio.service.utils.analytics.EventType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Test
    public void appSettingsComeFromTheBackendData() {
        TestBackend.reset();
        AtomicReference<AppSettings> got = new AtomicReference<>();
        RepositoryNewNew.getInstance().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override public void OnCompleted() { }
            @Override public void OnSuccess(BaseBean<AppSettings> bean) { got.set(bean.getData()); }
            @Override public void OnFail(String errorMsg) { throw new AssertionError(errorMsg); }
            @Override public void OnDisposable(Disposable d) { }
        });
        // waitFor keeps running the main looper until the callback has stored the settings.
        TestBackend.waitFor(() -> got.get() != null);
        // 120 coins is the user's balance in the default data file.
        assertEquals(120, got.get().user.coins);
    }

    /** A plain Retrofit + Rx client without the app's signing interceptor. */
    interface Unsigned {
        @GET
        Observable<BaseBean<Object>> get(@Url String url);
    }

    /** "ok" on success, else the message the app's Observer reports. */
    private static String answer(String url) {
        // Null means no answer yet; either callback fills it in.
        AtomicReference<String> got = new AtomicReference<>();
        // No interceptor is added, so the URL reaches the backend unchanged, whether correctly
        // signed or altered.
        new Retrofit.Builder().baseUrl(NetUrlNew.BASE_CLIENT_RES_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Unsigned.class).get(url)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<Object>>() {
                    @Override public void OnCompleted() { }
                    @Override public void OnSuccess(BaseBean<Object> bean) { got.set(bean.getMsg()); }
                    @Override public void OnFail(String errorMsg) { got.set(errorMsg); }
                    @Override public void OnDisposable(Disposable d) { }
                });
        TestBackend.waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void anAlteredChecksumGetsSignError() {
        TestBackend.reset();
        String url = NetUrlNew.generateUrl(NetUrlNew.BASE_CLIENT_RES_URL + "api/app/settings", "get",
                RuntimeEnvironment.getApplication());
        assertEquals("ok", answer(url));
        // The regex matches 32 lowercase hex digits. Replacing them with a different value of the
        // same length leaves only the signature wrong.
        assertEquals("sign error", answer(url.replaceFirst("checksum=[0-9a-f]{32}", "checksum=" + "0".repeat(32))));
    }

    @Test
    public void trackedEventsReachTheBackendWithTheirType() throws Exception {
        BackendServer server = TestBackend.reset();
        // Only events received after this count are searched.
        int before = server.events().size();
        EventTracker.instance.trackEvent(EventType.PAY_START, new JSONObject().put("sku", "coins_100"));
        // Other tests' late events may arrive too: look for this one among those received since.
        String sent = "{\"type\":\"PAY_START\",\"data\":{\"sku\":\"coins_100\"}}";
        // Compares the JSON text exactly, so the field order (type, then data) matters.
        TestBackend.waitFor(() -> server.events().stream().skip(before).anyMatch(e -> e.toString().equals(sent)));
    }
}
