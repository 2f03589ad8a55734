/*
 * Shows the images of a mosaic page, passed as the mosaicimages extra, in a three-column grid.
 * Each cell loads its image from the current app's folder, and tapping a cell opens
 * WebViewActivity on the file URL of that image's link.
 */
package com.wellario.seattleclouds.mosaic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.WebViewActivity;

import java.util.List;

public class MosaicActivity extends Activity
{
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        final App app = (App) getApplication();
        final List<MosaicImage> images = getIntent().getParcelableArrayListExtra("mosaicimages");

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // The layout id 0 is never inflated because getView is overridden.
        grid.setAdapter(new ArrayAdapter<MosaicImage>(this, 0, images) {
            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                // A new ImageView is built on every call; convertView is not reused.
                ImageView view = new ImageView(MosaicActivity.this);
                view.setImageDrawable(Drawable.createFromPath(app.getAppFilePath() + "/" + getItem(position).getImage()));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Intent intent = new Intent(MosaicActivity.this, WebViewActivity.class);
                // The link is resolved inside the app folder, so page2.html opens the app's own
                // page2.html file.
                intent.putExtra("url", app.getAppFileURL(images.get(position).getLink()));
                startActivity(intent);
            }
        });
        setContentView(grid);
    }
}
