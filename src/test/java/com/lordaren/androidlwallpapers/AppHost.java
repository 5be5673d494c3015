package com.lordaren.androidlwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, doing only the phone's part: it opens the launcher
 * activity, runs the main looper for ten seconds, opens each activity that the app asks for, and prints
 * the screens and the last message shown. Not one of the tests: the README's start command runs it
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        for (int step = 0; step < 200; step++) {
            if (intent != null) {
                Class<? extends Activity> activity =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(activity, intent).setup().get();
                System.out.println("screen: " + screen.getLocalClassName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        GridView grid = screen.findViewById(R.id.wallpapersGv);
        System.out.println("shows: " + screen.getLocalClassName()
                + (grid == null ? "" : ", a grid of " + grid.getCount() + " wallpapers")
                + (screen.isFinishing() ? ", closed" : "")
                + (ShadowToast.getTextOfLatestToast() == null ? "" : ", saying: " + ShadowToast.getTextOfLatestToast()));
    }
}
