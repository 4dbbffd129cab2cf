// Stand-in for Google Play services' image loader: decodes the image at a file URL and answers a
// BitmapDrawable, or null when it cannot.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class ImageManager {

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        // Decodes and calls back at once here; the real ImageManager loads in background and calls
        // back later.
        boolean file = "file".equals(uri.getScheme()) && new File(uri.getPath()).isFile();
        Bitmap bitmap = file ? BitmapFactory.decodeFile(uri.getPath()) : null;
        listener.onImageLoaded(uri, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap), true);
    }
}
