package com.wellario.seattleclouds.mosaic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.WebViewActivity;

import java.util.List;

// Shows the images of a mosaic page as a grid; a tap opens the image's link page
public class MosaicActivity extends Activity
{
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        final App app = (App) getApplication();
        final List<MosaicImage> images = getIntent().getParcelableArrayListExtra("mosaicimages");

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return images.size(); }
            public Object getItem( int position ) { return images.get(position); }
            public long getItemId( int position ) { return position; }

            public View getView( int position, View convertView, ViewGroup parent ) {
                ImageView view = new ImageView(MosaicActivity.this);
                view.setAdjustViewBounds(true);
                view.setImageDrawable(Drawable.createFromPath(app.getAppFilePath() + "/" + images.get(position).getImage()));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Intent intent = new Intent(MosaicActivity.this, WebViewActivity.class);
                intent.putExtra("url", app.getAppFileURL(images.get(position).getLink()));
                startActivity(intent);
            }
        });
        setContentView(grid);
    }
}
