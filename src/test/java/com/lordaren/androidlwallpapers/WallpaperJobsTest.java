/*
 * Robolectric tests that drive the app's screens end to end against a local WallpaperServer,
 * started once for the class and published through the wallpapers.server system property. Each
 * test first clears Picasso's singleton, then walks the flow through chained helpers: launch
 * builds LoadingActivity and returns the intent it starts, browse opens WallpapersActivity with
 * that intent and waits for three grid cells, and preview taps the second cell and rebuilds
 * ApplyWallpaperActivity from a parcelled copy of its intent. runUntil advances the looper clock
 * and real time together, so other threads get time to finish their work between looper steps.
 * whileServerIsDown stops the server around a step to reach the failure paths.
 */
package com.lordaren.androidlwallpapers;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.timmy.net.response.WPListResponse;
import com.timmy.net.response.WPResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {
    /**
     * Opaque ARGB values compared with drawn pixels: BLUE for the first listed image, GREEN for
     * the second.
     */
    private static final int BLUE = 0xFF2196F3, GREEN = 0xFF4CAF50;
    /**
     * Shared by all tests; whileServerIsDown replaces it with a restarted instance, so the port is
     * always read through this field.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back from the bound
        // address.
        server = WallpaperServer.start(0);
        System.setProperty("wallpapers.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Each test starts as a new process of the app would, with no image in Picasso's memory cache. */
    @Before
    public void newPicasso() throws Exception {
        // Clearing the private static field makes Picasso build a new instance on next use, so no
        // bitmap cached by an earlier test is reused; this relies on the field's name in the
        // Picasso version used.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the step with the stand-in stopped, as when the network is down, then starts it again. */
    private static void whileServerIsDown(ThrowingRunnable step) throws Throwable {
        // The port is saved before stopping so the restart reuses it, and URLs the app already
        // holds point at a live server again afterwards.
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            step.run();
        } finally {
            // In finally, so a failed assertion inside the step still leaves a server for later
            // tests.
            server = WallpaperServer.start(port);
        }
    }

    /** Runs the main looper in short steps of the clock until done, or about ten seconds. */
    private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // Each step moves the looper clock 50 ms, then sleeps 50 ms of real time; 200 steps make
        // the ten-second limit.
        for (int step = 0; step < 200 && !done.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The condition is read once more after the loop so callers can assert on the final state.
        return done.getAsBoolean();
    }

    private static BasicApplication app() {
        return (BasicApplication) RuntimeEnvironment.getApplication();
    }

    private Intent launch() throws InterruptedException {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // peek leaves the intent queued, so the get below can still return it.
        assertTrue(runUntil(() -> shadowOf(loading).peekNextStartedActivity() != null));
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    private GridView browse() throws InterruptedException {
        // The launch intent is passed on, so WallpapersActivity starts as it would after loading.
        WallpapersActivity wallpapers = Robolectric.buildActivity(WallpapersActivity.class, launch()).setup().get();
        GridView grid = wallpapers.findViewById(R.id.wallpapersGv);
        // Three is the image count that launchLoadsTheListForThisDeviceAndOpensTheGrid expects
        // from the server.
        assertTrue(runUntil(() -> grid.getChildCount() == 3));
        return grid;
    }

    /** The colour that the view draws at its centre. */
    private static int pixel(View view) {
        // The bitmap takes the view's laid-out size, so the view must already be measured and laid
        // out.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Taps the second cell and opens the screen it asks for with its intent, parcelled as the system does. */
    private ApplyWallpaperActivity preview() throws InterruptedException {
        GridView grid = browse();
        // The second cell should map to the second entry of the list, checked by the test that
        // compares URLs.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf((WallpapersActivity) grid.getContext()).getNextStartedActivity();
        // Writing and re-reading the intent through a Parcel checks that the WPResponse extra
        // survives parcelling.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at what was just written.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(ApplyWallpaperActivity.class, Intent.CREATOR.createFromParcel(parcel))
                .setup().get();
    }

    @Test
    public void launchLoadsTheListForThisDeviceAndOpensTheGrid() throws Exception {
        Intent next = launch();

        assertEquals(WallpapersActivity.class.getName(), next.getComponent().getClassName());
        WPListResponse list = app().getWallpapers();
        assertEquals(3, (int) list.count);
        // The list must be requested for this device, e.g. a device of 1080 by 1920 gives a large
        // URL ending in ?size=1080x1920.
        String size = BasicApplication.deviceWidth + "x" + BasicApplication.deviceHeight;
        // The URL itself is the failure message, so a mismatch prints what was requested.
        assertTrue(list.wp.get(0).large, list.wp.get(0).large.endsWith("/androidl/blue.png?size=" + size));
    }

    @Test
    public void launchSaysSoAndClosesWhenTheRequestFails() throws Throwable {
        whileServerIsDown(() -> {
            // With the server down, the loading screen must finish without starting another
            // screen, show loading_failed and leave no list stored.
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            assertTrue(runUntil(loading::isFinishing));
            assertEquals(app().getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(loading).peekNextStartedActivity());
            assertEquals(null, app().getWallpapers());
        });
    }

    @Test
    public void browseShowsEachThumbInASquareCell() throws Exception {
        GridView grid = browse();

        ImageView cell = (ImageView) grid.getChildAt(0);
        // The cell starts from the loading_image placeholder; only later does its centre turn
        // BLUE, once the thumb has been drawn.
        assertEquals(R.drawable.loading_image, shadowOf(cell.getDrawable()).getCreatedFromResId());
        assertEquals(cell.getWidth(), cell.getHeight());
        assertTrue(runUntil(() -> pixel(cell) == BLUE));
    }

    @Test
    public void browseWithoutWallpapersShowsAnEmptyGrid() {
        WPListResponse none = new WPListResponse();
        none.count = 0;
        // A missing list and one with count 0 and wp unset must both give an empty grid; the
        // activity is built without an intent, reading the list from the application.
        for (WPListResponse list : new WPListResponse[] {null, none}) {
            app().setWallpapers(list);
            WallpapersActivity wallpapers = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
            assertEquals(0, ((GridView) wallpapers.findViewById(R.id.wallpapersGv)).getCount());
        }
    }

    @Test
    public void tappingACellPreviewsThatWallpaperOrSaysItFailed() throws Throwable {
        ApplyWallpaperActivity preview = preview();

        WPResponse second = app().getWallpapers().wp.get(1);
        // The parcelled extra must carry the same large and thumb URLs as the second list entry.
        WPResponse shown = preview.getIntent().getParcelableExtra(WallpapersActivity.WPRESPONSE);
        assertEquals(second.large, shown.large);
        assertEquals(second.thumb, shown.thumb);
        ImageView image = preview.findViewById(R.id.wallpaperPreviewIv);
        assertTrue(runUntil(() -> image.getDrawable() != null));
        assertEquals(GREEN, pixel(image));
        // The progress bar is hidden once the image has loaded.
        assertEquals(View.GONE, preview.findViewById(R.id.loadingPb).getVisibility());

        // Picasso is reset so the retry cannot come from the memory cache and really reaches the
        // stopped server.
        newPicasso();
        whileServerIsDown(() -> {
            // Built from the same intent as the preview, so only the server's state differs.
            ApplyWallpaperActivity failed =
                    Robolectric.buildActivity(ApplyWallpaperActivity.class, preview.getIntent()).setup().get();
            View loading = failed.findViewById(R.id.loadingPb);
            assertTrue(runUntil(() -> loading.getVisibility() == View.GONE));
            assertEquals(app().getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void setWallpaperSetsTheLargeImageAndSaysWhetherItWorked() throws Throwable {
        ApplyWallpaperActivity preview = preview();
        View progress = preview.findViewById(R.id.applyWallpaperPb);
        View applied = preview.findViewById(R.id.wallpaperAppliedTv);

        // The click starts applying and shows the progress bar at once.
        preview.findViewById(R.id.bottomBar).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        WallpaperManager manager = WallpaperManager.getInstance(preview);
        assertTrue(runUntil(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        Bitmap wallpaper = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Width equal to deviceWidth and a GREEN pixel show that the large image of the second
        // entry was set.
        assertEquals(BasicApplication.deviceWidth, wallpaper.getWidth());
        assertEquals(GREEN, wallpaper.getPixel(0, 0));
        // The applied label stays hidden after the set itself; it waits for the wallpaper-changed
        // broadcast.
        assertEquals(View.GONE, applied.getVisibility());

        // The broadcast is sent by hand, and idle() delivers it on the main looper.
        preview.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, applied.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // A second click with the server down must hide the progress bar again and show
        // wallpaper_not_applied.
        whileServerIsDown(() -> {
            preview.findViewById(R.id.bottomBar).performClick();
            assertTrue(runUntil(() -> progress.getVisibility() == View.GONE));
            assertEquals(app().getString(R.string.wallpaper_not_applied), ShadowToast.getTextOfLatestToast());
        });
    }
}
