/*
 * Checks how the app's Observer turns an error passed to onError into the single message it hands
 * to OnFail.
 */
package com.lanravio.common.net;

import static org.junit.Assert.assertEquals;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ObserverTest {

    /**
     * Builds an Observer that records only OnFail messages and calls onError directly, with no Rx
     * stream involved.
     */
    private static List<String> failures(Throwable error) {
        List<String> failed = new ArrayList<>();
        new Observer<Object>() {
            @Override public void OnCompleted() { }
            @Override public void OnSuccess(Object o) { }
            @Override public void OnFail(String errorMsg) { failed.add(errorMsg); }
            @Override public void OnDisposable(Disposable d) { }
        }.onError(error);
        return failed;
    }

    private static HttpException http(int code, String body) {
        // An HttpException around a Retrofit error Response with the given status code and
        // JSON-typed body.
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void errorsBecomeMessages() {
        // For a 429, the body's msg is followed by the code. A 401 gives msg alone. A 500 with an
        // empty body or a 502 with a non-JSON body falls back to the HttpException's own message,
        // and an IOException gives its message.
        assertEquals(List.of("busy429"), failures(http(429, "{\"code\":429,\"msg\":\"busy\"}")));
        assertEquals(List.of("sign error"), failures(http(401, "{\"code\":401,\"msg\":\"sign error\"}")));
        assertEquals(List.of("HTTP 500 Response.error()"), failures(http(500, "")));
        assertEquals(List.of("HTTP 502 Response.error()"), failures(http(502, "<html>")));
        assertEquals(List.of("timeout"), failures(new IOException("timeout")));
    }
}
