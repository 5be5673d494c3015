/*
 * Retrofit interface for the wallpaper list: GET /api/wallpapersv2.php with ds set to the screen
 * size and f set to the folder. The reply is parsed into a WPListResponse and delivered to the
 * callback.
 */
package com.timmy.net;

import com.timmy.net.response.WPListResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface Api {

    @GET("/api/wallpapersv2.php")
    public void getWallpapers(
            @Query("ds") String deviceSize,
            @Query("f") String folder,
            Callback<WPListResponse> callback);
}
