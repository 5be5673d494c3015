/*
 * Shows the wallpaper list stored in BasicApplication as a grid of thumbnails. onCreate sets an
 * adapter only when a list is stored and its reported count is positive; otherwise the grid stays
 * empty. Each cell loads its thumb URL through Picasso, showing a placeholder drawable while it
 * loads. Tapping a cell starts ApplyWallpaperActivity with that WPResponse parcelled under
 * WPRESPONSE.
 */
package com.lordaren.androidlwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.squareup.picasso.Picasso;
import com.timmy.net.response.WPResponse;
import com.lordaren.androidlwallpapers.utils.Log;
import com.lordaren.androidlwallpapers.utils.SquareImageView;

import java.util.List;

public class WallpapersActivity extends Activity {
    /**
     * Extra key shared with ApplyWallpaperActivity, which reads the WPResponse back under the same
     * name.
     */
    public static final String WPRESPONSE = "WPResponse";

    private GridView wallpapersGv;

    private List<WPResponse> wallpapers;
    private GridViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallpapers);

        wallpapersGv = findViewById(R.id.wallpapersGv);

        if (((BasicApplication) getApplication()).getWallpapers() != null) {
            // The check uses the server-reported count, not the size of the wp list.
            int count = ((BasicApplication) getApplication()).getWallpapers().count;
            if (count > 0) {
                wallpapers = ((BasicApplication) getApplication()).getWallpapers().wp;
                adapter = new GridViewAdapter(this, R.layout.item_grid,
                        wallpapers);
                wallpapersGv.setAdapter(adapter);
            }
        }
    }

    public class GridViewAdapter extends ArrayAdapter<WPResponse> {

        public GridViewAdapter(Context context, int resource, List<WPResponse> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("position : " + position);

            // Reads from the activity's wallpapers field, which is the same list given to the
            // ArrayAdapter constructor.
            final WPResponse wpResponse = wallpapers.get(position);
            // A new view is inflated for every call and convertView is not reused. Scrolling a
            // cell back into view inflates it again and asks Picasso for the thumbnail again.
            View gridItemView = getLayoutInflater().inflate(R.layout.item_grid, parent, false);
            SquareImageView thumbnailIv = gridItemView.findViewById(R.id.thumbnailIv);
            Picasso.with(WallpapersActivity.this)
                    .load(wpResponse.thumb)
                    .placeholder(R.drawable.loading_image)
                    .into(thumbnailIv);
            // The listener captures the final wpResponse, so each cell sends its own item and not
            // whichever position was bound last.
            thumbnailIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent applywpActivityIntent = new Intent(WallpapersActivity.this, ApplyWallpaperActivity.class);
                    applywpActivityIntent.putExtra(WPRESPONSE, wpResponse);
                    startActivity(applywpActivityIntent);

                }
            });
            return gridItemView;
        }
    }

}
