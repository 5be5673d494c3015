/*
 * Application subclass created before any activity. In onCreate it stores the screen size in
 * pixels and the application context in static fields. It also holds the wallpaper list that
 * LoadingActivity fetches, so WallpapersActivity can read it through getApplication().
 */
package com.lordaren.androidlwallpapers;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.timmy.net.response.WPListResponse;

public class BasicApplication extends Application {

    public static int deviceHeight;
    public static int deviceWidth;


    private WPListResponse wallpapers;

    /**
     * NetService reads this to find the cache directory. It is null until onCreate has run.
     */
    private static Context context;


    public static Context getContext() {
        return context;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        deviceHeight = dm.heightPixels;
        deviceWidth = dm.widthPixels;

        context = getApplicationContext();
    }

    public WPListResponse getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(WPListResponse wallpapers) {
        this.wallpapers = wallpapers;
    }


}
