/*
 * Shows icons for list rows without blocking the UI thread. DisplayImage sets a bitmap from the
 * memory cache at once; otherwise it shows the default drawable and hands the download to a
 * four-thread pool. The worker decodes the image, caches it under its URL and posts it back to the
 * main looper for the view. A failed fetch is not cached, so the next call for that URL downloads
 * again.
 */
package com.mk.iptv.LazzyImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mk.iptv.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads icons from their URLs off the UI thread and keeps the fetched images in memory.
 * The default image shows until an image arrives, and stays where none can be had.
 */
public class ImageLoader {

    /**
     * Synchronized because pool threads put while the UI thread gets; nothing removes entries, so
     * every decoded image stays for the loader's lifetime.
     */
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Views may only be changed on the main thread, so results are posted through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.defaultimg);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap fetched = fetch(url);
                // Null means the download or decode failed; the default image stays in place.
                if (fetched == null)
                    return;
                memoryCache.put(url, fetched);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(fetched);
                    }
                });
            }
        });
    }

    /**
     * Any exception, such as a bad URL or a network error, gives null, as does data that
     * BitmapFactory cannot decode.
     */
    private Bitmap fetch(String url) {
        try (InputStream is = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        }
    }
}
