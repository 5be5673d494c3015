/*
 * Splash screen that requests the wallpaper list for this device's screen size. It asks the cdn
 * Api for folder "androidl". On success it stores the list in BasicApplication, starts
 * WallpapersActivity and finishes itself. On failure it shows a toast and finishes. The list is
 * only handed over through the Application object, never through the intent.
 */
package com.lordaren.androidlwallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.timmy.net.Api;
import com.timmy.net.NetService;
import com.timmy.net.response.WPListResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_res);

        // The size string is built from the statics BasicApplication sets in its onCreate, which
        // runs before any activity. For example, a 1080 by 1920 screen gives "1080x1920".
        Api service = NetService.getRestApi("cdn");
        service.getWallpapers(BasicApplication.deviceWidth + "x" + BasicApplication.deviceHeight,
                "androidl", remoteCallback);
    }

    /**
     * A field initializer, so the callback already exists when onCreate passes it to
     * getWallpapers. The isFinishing checks keep a late reply from starting screens or showing
     * toasts after this activity has been closed.
     */
    Callback<WPListResponse> remoteCallback = new Callback<WPListResponse>() {
        @Override
        public void success(WPListResponse response, Response response2) {
            if (!isFinishing()) {
                ((BasicApplication)getApplication()).setWallpapers(response);

                Intent showWallpapers = new Intent(LoadingActivity.this, WallpapersActivity.class);
                startActivity(showWallpapers);

                Log.e("timmy", "wallpaper list ready");
                Log.e("timmy", response.toString());

                LoadingActivity.this.finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (!isFinishing()) {
                Toast.makeText(LoadingActivity.this, R.string.loading_failed, Toast.LENGTH_LONG).show();
                LoadingActivity.this.finish();
            }
        }
    };
}
