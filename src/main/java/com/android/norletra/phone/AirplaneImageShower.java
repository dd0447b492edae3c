/*
 * Shows one remote picture in a single ImageView, setting a bitmap the loader returns at once or
 * the one its callback delivers.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.AsyncImageLoader;

/**
 * 纸飞机图片: shows the picture of the image_url extra full screen; a tap or Back closes it.
 */
public class AirplaneImageShower extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airplane_imageshower);
        final ImageView image = (ImageView) findViewById(R.id.airplane_image_show);
        // A non-null return is set right away below; results delivered to imageLoaded set the same
        // view.
        Bitmap cached = new AsyncImageLoader(this).loadBitmap(getIntent().getStringExtra("image_url"),
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap) {
                        image.setImageBitmap(imageBitmap);
                    }
                });
        if (cached != null) {
            image.setImageBitmap(cached);
        }
        // Only the image view listens, so a tap on it finishes the activity.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
