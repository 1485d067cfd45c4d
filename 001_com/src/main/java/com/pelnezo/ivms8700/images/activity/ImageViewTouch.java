/*
 * Thin subclass of ZoomImageView whose only addition, displayBitmap, sets the bitmap and, when
 * reset is true, then calls ZoomImageView's resetZoom once the new bitmap is in place.
 */
package com.pelnezo.ivms8700.images.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.pelnezo.ivms8700.widget.ZoomImageView;

/**
 * 可缩放的大图视图（即 ZoomImageView），displayBitmap 显示一张图，可选复位缩放
 */
public class ImageViewTouch extends ZoomImageView {

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayBitmap(Bitmap bitmap, boolean reset) {
        setImageBitmap(bitmap);
        if (reset) {
            resetZoom();
        }
    }
}
