/*
 * Builds signed request URLs for the API by appending device, app and locale query parameters plus
 * a signature to a URL that lies under BASE_CLIENT_RES_URL. The two generateUrl overloads share
 * one body: they sign a joined string of method, path and parameters with SignUtils.sign and
 * append it as checksum. The generateUrlNew overloads instead sign a parameter map with
 * SignUtils.signParams and append it as newSign. getCurrentLanguage supplies the default locale
 * when no "language" preference is stored, and splitQuery turns an existing query string into the
 * map that the four-argument generateUrlNew signs.
 */
package com.lanravio.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.lanravio.common.utils.AppInfo;
import com.lanravio.service.utils.Logger;
import com.lanravio.common.utils.SignUtils;
import com.lanravio.common.utils.SpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

public class NetUrlNew {

    /**
     * Same steps as the String overload further down, but the URL and the lowercased HTTP method
     * are read from the OkHttp request.
     */
    public static String generateUrl(Request request, Context context){

        //计算sign
        //请求uri
        String url  = request.url().toString();
        String method = request.method().toLowerCase();
        // The URL must contain BASE_CLIENT_RES_URL, or index 1 does not exist and the call throws;
        // the path between the base and any "?" is kept, e.g. base + "v1/user?id=3" gives
        // "v1/user".
        String uri= url.split(BASE_CLIENT_RES_URL)[1].split("\\?")[0];
        String deviceId = "" + AppInfo.getDeviceId(context);
        String bundleId = context.getPackageName();
        // Stays "Unknown" when the package lookup fails, and that value then goes into both the
        // signature and the vn parameter.
        String vn = "Unknown";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(bundleId, 0);
             vn = pInfo.versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // A stored "language" preference wins over the device locale.
        String locale = SpUtils.getString(context, "language", getCurrentLanguage(context));
        // Milliseconds since the epoch; the same value is signed and sent as ts, so the two always
        // match.
        Long ts = new Date().getTime();

        // The signed text is method, "/", path, then deviceId, bundleId, vn, locale, ts and "42"
        // joined with no separators, e.g. "get/v1/user" followed directly by the device id and the
        // rest.
        String sign = SignUtils.sign(method + "/" + uri + deviceId + bundleId + vn + locale + ts + "42");
        Logger.logDebug("NetUrlNew", method + "/" + uri + deviceId + bundleId + vn + locale + ts + "42");
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        // Picks "&" when the URL already has a query, so the appended parameters extend it rather
        // than start a second one.
        if(url.contains("?"))
        {
            sb.append("&deviceId=");
        }
        else
        {
            sb.append("?deviceId=");
        }
        sb.append(deviceId);
        sb.append("&locale=");
        sb.append(locale);
        sb.append("&vn=");
        sb.append(vn);
        sb.append("&bundleId=");
        sb.append(bundleId);
        sb.append("&ts=");
        sb.append(ts);
        sb.append("&checksum=");
        sb.append(sign);
        sb.append("&bundleSource=");

        // The stored referrer, when non-empty, is sent as bundleSource; otherwise the
        // UMENG_CHANNEL manifest value is.
        if(!TextUtils.isEmpty(SpUtils.getString(context,"SP_GP_REFER","")))
        {
            sb.append(SpUtils.getString(context,"SP_GP_REFER",""));
        }
        else {
            sb.append(AppInfo.getMetaData(context, "UMENG_CHANNEL"));
        }

        // The aaid parameter is left out entirely when no id is stored.
        if(!TextUtils.isEmpty(SpUtils.getString(context,"SP_AAID","")))
        {
            sb.append("&aaid=");
            sb.append(SpUtils.getString(context, "SP_AAID", ""));
        }
        sb.append("&env=");
        sb.append(AppInfo.getMetaData(context, "PAY_ENV"));
        Logger.logInfo("NetUrlNew", sb.toString());
        return sb.toString();
    }

    /**
     * Unlike generateUrl, vn is a fixed string rather than the package version, bundleSource
     * always comes from UMENG_CHANNEL, and aaid is sent even when empty. The signature is built
     * from the parameter map alone, but the URL must still contain BASE_CLIENT_RES_URL.
     */
    public static String generateUrlNew(String url,String method, Context context){
        //计算sign
        //请求uri
        String uri= url.split(BASE_CLIENT_RES_URL)[1].split("\\?")[0];
        String deviceId = "" + AppInfo.getDeviceId(context);
        String bundleId = context.getPackageName();
        String vn = "0.3.3";
        String locale = SpUtils.getString(context, "language", getCurrentLanguage(context));
        String bundleSource = AppInfo.getMetaData(context, "UMENG_CHANNEL");
        String env = AppInfo.getMetaData(context, "PAY_ENV");
        String aaid = SpUtils.getString(context,"SP_AAID","");
        String ts = String.valueOf(new Date().getTime());

        Map<String, String> params = new HashMap<>();
        params.put("deviceId",deviceId);
        params.put("locale",locale);
        params.put("vn",vn);
        params.put("bundleId",bundleId);
        params.put("ts",ts);
        params.put("bundleSource",bundleSource);
        params.put("aaid",aaid);
        params.put("env",env);
        params.put("versionCode", "400");
        String newSign = SignUtils.signParams(params, null);

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if(url.contains("?"))
        {
            sb.append("&deviceId=");
        }
        else
        {
            sb.append("?deviceId=");
        }
        sb.append(deviceId);
        sb.append("&locale=");
        sb.append(locale);
        sb.append("&vn=");
        sb.append(vn);
        sb.append("&bundleId=");
        sb.append(bundleId);
        sb.append("&ts=");
        sb.append(ts);
        sb.append("&bundleSource=");
        sb.append(bundleSource);
        sb.append("&aaid=");
        sb.append(aaid);
        sb.append("&env=");
        sb.append(AppInfo.getMetaData(context, "PAY_ENV"));
        sb.append("&versionCode=");
        sb.append("400");
        sb.append("&newSign=");
        sb.append(newSign);
        Logger.logInfo("NetUrlNew", sb.toString());
        return sb.toString();
    }

    /**
     * Returns a tag such as "en-US"; on API levels below 21 it is assembled by hand from language
     * and country.
     */
    public static String getCurrentLanguage(Context context){
        Locale currentLocale = context.getResources().getConfiguration().locale;
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            language = currentLocale.toLanguageTag();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(currentLocale.getLanguage());
            if (currentLocale.getCountry() != null) {
                sb.append("-").append(currentLocale.getCountry());
            }
            language = sb.toString();
        }
        return language;
    }

    /**
     * Decodes each key and value as UTF-8 and keeps them in query order; a later duplicate key
     * replaces the earlier value. The URL must have a query, and every pair must contain "=".
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> queryPairs = new LinkedHashMap<>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return queryPairs;
    }


    /**
     * Read once when the class loads; the app.base.url system property overrides the default.
     */
    public static final String BASE_CLIENT_RES_URL = System.getProperty("app.base.url", "https://api.service.example/");

    /**
     * Same as the Request overload, except the method string is used as given, without
     * lowercasing.
     */
    public static String generateUrl(String url, String method, Context context){
        //计算sign
        //请求uri
        String uri= url.split(BASE_CLIENT_RES_URL)[1].split("\\?")[0];
        String deviceId = "" + AppInfo.getDeviceId(context);
        String bundleId = context.getPackageName();
        String vn = "Unknown";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(bundleId, 0);
            vn = pInfo.versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        String locale = SpUtils.getString(context, "language", getCurrentLanguage(context));
        Long ts = new Date().getTime();

        String sign = SignUtils.sign(method + "/" + uri + deviceId + bundleId + vn + locale + ts + "42");
        Logger.logDebug("NetUrlNew", method + "/" + uri + deviceId + bundleId + vn + locale + ts + "42");
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if(url.contains("?"))
        {
            sb.append("&deviceId=");
        }
        else
        {
            sb.append("?deviceId=");
        }
        sb.append(deviceId);
        sb.append("&locale=");
        sb.append(locale);
        sb.append("&vn=");
        sb.append(vn);
        sb.append("&bundleId=");
        sb.append(bundleId);
        sb.append("&ts=");
        sb.append(ts);
        sb.append("&checksum=");
        sb.append(sign);
        sb.append("&bundleSource=");

        if(!TextUtils.isEmpty(SpUtils.getString(context,"SP_GP_REFER","")))
        {
            sb.append(SpUtils.getString(context,"SP_GP_REFER",""));
        }
        else {
            sb.append(AppInfo.getMetaData(context, "UMENG_CHANNEL"));
        }

        if(!TextUtils.isEmpty(SpUtils.getString(context,"SP_AAID","")))
        {
            sb.append("&aaid=");
            sb.append(SpUtils.getString(context, "SP_AAID", ""));
        }
        sb.append("&env=");
        sb.append(AppInfo.getMetaData(context, "PAY_ENV"));
        Logger.logInfo("NetUrlNew", sb.toString());
        return sb.toString();
    }

    /**
     * Signs the parameters already present in url's query and appends the result as newSign; url
     * must already carry a query, since "&" is appended unconditionally.
     */
    public static String generateUrlNew(String url, String method, Context context, String new_url) throws IOException {
        //计算sign
        String newSign = SignUtils.signParams(splitQuery(new URL(url)), null);

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("&newSign=");
        sb.append(newSign);
        return sb.toString();
    }
}
