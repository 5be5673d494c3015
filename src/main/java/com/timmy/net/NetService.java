/*
 * Lazily builds the Retrofit Api objects used to reach the wallpaper server and keeps them in
 * static fields for reuse. getRestApi returns one of two instances chosen by the server name:
 * "cdn", or anything else. Both are configured the same way: a Jackson mapper that ignores unknown
 * JSON fields, an OkHttp client with a 9 s connect timeout and a 5 s read timeout, a 5 MB response
 * cache under retrofit-cache in the app cache directory, and a server URL taken from a system
 * property. getPicasso lazily builds a shared Picasso instance. Both methods rely on
 * BasicApplication.getContext, so they only work after the Application's onCreate has run.
 */
package com.timmy.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.lordaren.androidlwallpapers.BasicApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

public class NetService {
    private static final String RETROFIT_CACHE_DIR = "retrofit-cache";
    private static final int CONNECT_TIMEOUT_MILLIS = 9000;
    private static final int READ_TIMEOUT_MILLIS = 5000;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int RETROFIT_CACHE_SIZE = 5 * 1024 * 1024; // 5 MB
    /**
     * Stays null until the first getRestApi call for that server name, then the same instance is
     * returned on every later call.
     */
    private static Api cdnApi;
    private static Api directApi;
    private static HttpResponseCache cdnRetrofitCache;
    private static HttpResponseCache directRetrofitCache;
    private static Picasso sPicasso;

    public static Api getRestApi(String server) {
        // Any value other than "cdn" falls through to the direct instance. A null server name
        // throws NullPointerException here.
        if (server.equals("cdn")) {
            if (cdnApi == null) {
                ObjectMapper objectMapper = new ObjectMapper();
                // With this setting, extra keys in the server's JSON are skipped instead of
                // failing the whole response.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                final OkHttpClient okHttpclient = new OkHttpClient();
                okHttpclient.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                okHttpclient.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                try {
                    File cacheDir = new File(BasicApplication.getContext().getCacheDir(),
                            RETROFIT_CACHE_DIR);
                    // The result of mkdirs is not checked. If creating the cache throws
                    // IOException, the stack trace is printed and the client is built without a
                    // response cache.
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    cdnRetrofitCache = new HttpResponseCache(
                            cacheDir,
                            RETROFIT_CACHE_SIZE);
                    okHttpclient.setResponseCache(cdnRetrofitCache);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                // The server URL comes from the wallpapers.server system property, falling back to
                // the default given here.
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setServer(System.getProperty("wallpapers.server", "http://themecdn.example"))
                        .setConverter(new JacksonConverter(objectMapper))
                        .setClient(new OkClient(okHttpclient))
                        .build();
                // FULL logs request and response headers and bodies for every call.
                restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
                cdnApi = restAdapter.create(Api.class);
            }
            return cdnApi;
        } else {
            if (directApi == null) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                final OkHttpClient okHttpclient = new OkHttpClient();
                okHttpclient.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                okHttpclient.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                try {
                    File cacheDir = new File(BasicApplication.getContext().getCacheDir(),
                            RETROFIT_CACHE_DIR);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    directRetrofitCache = new HttpResponseCache(
                            cacheDir,
                            RETROFIT_CACHE_SIZE);
                    okHttpclient.setResponseCache(directRetrofitCache);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setServer(System.getProperty("wallpapers.server", "http://themecdn.example"))
                        .setConverter(new JacksonConverter(objectMapper))
                        .setClient(new OkClient(okHttpclient))
                        .build();
                restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
                directApi = restAdapter.create(Api.class);
            }
            return directApi;
        }
    }

    /**
     * Built on the first call and reused afterwards, with Picasso's debugging indicators turned
     * off.
     */
    public static Picasso getPicasso() {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(BasicApplication.getContext()).debugging(false)
                    .build();
        }
        return sPicasso;
    }
}
