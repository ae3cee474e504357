/*
 * Robolectric tests of how NetUrlNew appends signed parameters and how splitQuery reads them back.
 * generateUrl is checked both for an OkHttp Request and for a URL with a method. Other tests cover
 * how stored preferences change its output, generateUrlNew's signed map, and splitQuery's ordering
 * and decoding.
 */
package com.lanravio.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanravio.common.utils.AppInfo;
import com.lanravio.common.utils.SignUtils;
import com.lanravio.common.utils.SpUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUrlNewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String base = NetUrlNew.BASE_CLIENT_RES_URL;

    /**
     * Key-order assertions below depend on splitQuery keeping first-seen order, which the last
     * test checks.
     */
    private static Map<String, String> query(String url) throws Exception {
        return NetUrlNew.splitQuery(new URL(url));
    }

    @Test
    public void generateUrlAppendsTheSignedParametersInOrder() throws Exception {
        // A POST with an empty body whose URL already carries one parameter, task=rate.
        Request post = new Request.Builder().url(base + "api/task/claim?task=rate")
                .post(RequestBody.create(null, "")).build();
        Map<String, String> q = query(NetUrlNew.generateUrl(post, ctx));
        // The existing parameter stays first and the added ones follow in this fixed order.
        assertEquals(List.of("task", "deviceId", "locale", "vn", "bundleId", "ts", "checksum", "bundleSource", "env"),
                new ArrayList<>(q.keySet()));
        assertEquals(AppInfo.getDeviceId(ctx), q.get("deviceId"));
        assertEquals(ctx.getPackageName(), q.get("bundleId"));
        assertEquals("GooglePlay", q.get("bundleSource"));
        assertEquals("production", q.get("env"));
        // The checksum input uses a different order from the query: the lowercase method and path,
        // then deviceId, bundleId, vn, locale and ts, then "42".
        assertEquals(SignUtils.sign("post/api/task/claim" + q.get("deviceId") + q.get("bundleId") + q.get("vn")
                + q.get("locale") + q.get("ts") + "42"), q.get("checksum"));

        String get = NetUrlNew.generateUrl(base + "api/app/settings", "get", ctx);
        // With no existing query, deviceId comes right after the "?".
        assertTrue(get, get.startsWith(base + "api/app/settings?deviceId="));
    }

    @Test
    public void storedReferrerWinsOverTheChannelAndAaidIsSentOnlyWhenStored() throws Exception {
        // A stored referrer replaces the GooglePlay value in bundleSource, and a stored aaid adds
        // one key.
        SpUtils.put(ctx, "SP_GP_REFER", "utm_source_play");
        SpUtils.put(ctx, "SP_AAID", "aaid-1");
        Map<String, String> q = query(NetUrlNew.generateUrl(base + "api/offers", "get", ctx));
        assertEquals("utm_source_play", q.get("bundleSource"));
        // Indexes 7 and 8 are the eighth and ninth keys, so aaid sits just before env.
        assertEquals(List.of("aaid", "env"), new ArrayList<>(q.keySet()).subList(7, 9));
        assertEquals("aaid-1", q.get("aaid"));
    }

    @Test
    public void generateUrlNewSignsExactlyItsNineEntries() throws Exception {
        Map<String, String> q = query(NetUrlNew.generateUrlNew(base + "api/offers", "get", ctx));
        // newSign is taken out first because the signature covers only the other nine entries.
        String newSign = q.remove("newSign");
        assertEquals(List.of("deviceId", "locale", "vn", "bundleId", "ts", "bundleSource", "aaid", "env", "versionCode"),
                new ArrayList<>(q.keySet()));
        // Unlike generateUrl, aaid is always present here, even empty, and versionCode is added.
        assertEquals("", q.get("aaid"));
        assertEquals(SignUtils.signParams(q, null), newSign);
    }

    @Test
    public void splitQueryKeepsOrderAndDecodes() throws Exception {
        // A repeated key keeps its first position but takes its last value. Percent escapes decode
        // as UTF-8: %20 gives a space, %26 gives "&", and %C3%A9 gives é.
        Map<String, String> q = query("http://h/p?b=1&a=x%20y%26z&c=%C3%A9&b=2");
        assertEquals(List.of("b", "a", "c"), new ArrayList<>(q.keySet()));
        assertEquals(List.of("2", "x y&z", "\u00e9"), new ArrayList<>(q.values()));
    }
}
