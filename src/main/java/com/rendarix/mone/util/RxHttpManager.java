/*
 * Sets up the RxHttp library at app start with an OkHttp client that stores cookies in files and
 * uses 10-second timeouts, plus a disk cache for responses.
 */
package com.rendarix.mone.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpManager {

    // simple
    public static OkHttpClient simpleClient = new OkHttpClient.Builder().build();

    /**
     * Call this before any RxHttp request. The cache holds 100000 bytes and is read only when the
     * network request fails. "time" is left out of the cache key, so requests that differ only in
     * that parameter share one entry.
     */
    public static void init(Application app) {
        File cookieCacheDir = new File(app.getExternalCacheDir(), "RxHttpCookie");

        OkHttpClient okClient =  new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieCacheDir))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // 初始化
        RxHttp.init(okClient);

        // 调试
        RxHttp.setDebug(false, true);
        // 缓存
        RxHttpPlugins.setCache(new File(app.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // 过滤缓存key
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
