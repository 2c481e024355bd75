package com.bradario.ifmservice.libraries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LibraryHelper {

    /**
     * Clears a cell's loading GIF request once its image is shown, so a GIF that Glide delivers
     * later (for example after an image set at once from the memory cache) cannot cover it.
     */
    public static final SimpleImageLoadingListener showImage = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Glide.clear(view);
            ((ImageView) view).setImageBitmap(loadedImage);
        }
    };

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void alertmessage(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /** Reformats a date from one pattern to another; a value that does not parse is returned as it is. */
    public static String ChangeDateFormat(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
