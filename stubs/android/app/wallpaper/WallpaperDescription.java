// Stand-in for API 36's android.app.wallpaper.WallpaperDescription, which the SDK 35 jar lacks
// and Robolectric 4.18.1's WallpaperManager shadow refers to; on the test classpath only.
package android.app.wallpaper;

import android.util.SparseArray;

public class WallpaperDescription {
    public SparseArray getCropHints() {
        return null;
    }
}
