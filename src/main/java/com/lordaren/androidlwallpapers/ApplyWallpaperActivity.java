/*
 * Shows a full-size preview of one wallpaper passed in the launching intent and lets the user set
 * it as the system wallpaper. onCreate reads the parcelled WPResponse, starts a Picasso load of
 * its large URL into a Target that fills the preview, wires the bottom bar to applyWallpaper and
 * registers a receiver. applyWallpaper downloads the same URL again on a worker thread and streams
 * it into WallpaperManager. Success is shown only when the wallpaper-changed broadcast arrives,
 * and failure through a toast posted back to the UI thread. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.lordaren.androidlwallpapers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.timmy.net.response.WPResponse;
import com.lordaren.androidlwallpapers.utils.Log;

import java.io.InputStream;
import java.net.URL;

public class ApplyWallpaperActivity extends Activity {

    private ImageView wallpaperPreviewIv;
    private ProgressBar loadingPb;
    private RelativeLayout bottomBar;
    private ProgressBar applyWallpaperPb;

    private WPResponse wpResponse;

    private TextView wallpaperAppliedTv;


    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a Target kept
     * only in a local variable could be collected before either callback runs.
     */
    Target target;

    /**
     * Reacts to the system broadcast sent after the wallpaper changes. This is the only place that
     * hides the apply spinner and shows the applied message after a successful apply, because
     * applyWallpaper posts nothing on success.
     */
    final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
                Log.d("ACTION_WALLPAPER_CHANGED received");
                wallpaperAppliedTv.setVisibility(View.VISIBLE);
                applyWallpaperPb.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apply_wallpaper);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The key is the same constant WallpapersActivity uses with putExtra, and the object
            // is rebuilt by WPResponse.CREATOR.
            wpResponse = extras.getParcelable(WallpapersActivity.WPRESPONSE);
            Log.d("large : "+wpResponse.large+", thumb : "+wpResponse.thumb);
        } else {
            finish();
        }

        wallpaperPreviewIv = findViewById(R.id.wallpaperPreviewIv);
        loadingPb = findViewById(R.id.loadingPb);

        // On success the bitmap replaces the preview and the loading spinner is hidden. On failure
        // the spinner is hidden and the loading_failed toast is shown. The placeholder callback is
        // left empty.
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                wallpaperPreviewIv.setImageBitmap(bitmap);
                loadingPb.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                loadingPb.setVisibility(View.GONE);
                Toast.makeText(ApplyWallpaperActivity.this, R.string.loading_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(this)
                .load(wpResponse.large)
                .into(target);

        applyWallpaperPb = findViewById(R.id.applyWallpaperPb);

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Apply btn clicked");
                // The spinner is shown before the download starts. It is hidden again either by
                // the receiver or by the failure path in applyWallpaper.
                applyWallpaperPb.setVisibility(View.VISIBLE);
                applyWallpaper();
            }
        });

        wallpaperAppliedTv = findViewById(R.id.wallpaperAppliedTv);
        // Stays hidden until the wallpaper-changed broadcast arrives.
        wallpaperAppliedTv.setVisibility(View.GONE);

        // Registered after applyWallpaperPb and wallpaperAppliedTv have been found, so the views
        // the receiver touches are already set when it fires.
        registerReceiver(mReceiver,new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    }

    private void applyWallpaper() {

        // The download and setStream both block, so they run on a new thread. Android rejects
        // network access on the main thread.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                WallpaperManager myWallpaperManager = WallpaperManager
                        .getInstance(getApplicationContext());
                try {
                    // For an http URL, getContent returns the response body as an InputStream. The
                    // inner finally closes it even if setStream throws.
                    InputStream is = (InputStream) new URL(wpResponse.large).getContent();
                    try {
                        myWallpaperManager.setStream(is);
                    } finally {
                        is.close();
                    }

                } catch (Exception e) {
                    // Failures from the download, the cast or setStream all end up here. Because
                    // this runs on the worker thread, the UI changes have to be posted through
                    // runOnUiThread.
                    Log.e("Exception : ", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyWallpaperPb.setVisibility(View.GONE);
                            Toast.makeText(ApplyWallpaperActivity.this, R.string.wallpaper_not_applied, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        new Thread(myRunnable).start();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();

    }
}
