package com.lanravio.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Device id and manifest meta-data.
 */
public class AppInfo {

    /**
     * A random id made on first use and kept, so every later call returns the same one.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = SpUtils.getString(context, "SP_DEVICE_ID", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SpUtils.put(context, "SP_DEVICE_ID", id);
        }
        return id;
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
