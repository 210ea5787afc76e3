/*
 * Shows a titleless dialog from dialog_image_source whose camera and gallery buttons each call one
 * abstract method. The subclass decides what to start and when to dismiss, since neither click
 * closes the dialog.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.yella.driver.R;

/**
 * Lets the user take a picture with the camera or choose one from the gallery.
 */
public abstract class ImageSourceDialog extends Dialog {

    public ImageSourceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_source);
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraClick();
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryClick();
            }
        });
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();
}
