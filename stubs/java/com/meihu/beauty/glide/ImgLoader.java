// Stand-in for the MeiHu beauty SDK's Glide-based ImgLoader: loads URLs, files and resources with BitmapFactory.
package com.meihu.beauty.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImgLoader {

    public interface OnLoad {
        void loaded(Bitmap bitmap);
    }

    private static final String LOCAL = "local:";
    private static final String ASSET = "file:///android_asset/";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImgLoader");
        t.setDaemon(true);
        return t;
    });
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // Latest source asked for each view, so a late result never lands on a reused view.
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    public static void displayNet(Context context, String url, ImageView imageView) {
        display(context, url, imageView);
    }

    public static void displayFile(Context context, String path, ImageView imageView) {
        display(context, path, imageView);
    }

    public static void displayLocal(Context context, int resId, ImageView imageView) {
        display(context, LOCAL + resId, imageView);
    }

    public static void clear(Context context, ImageView imageView) {
        PENDING.remove(imageView);
        imageView.setImageDrawable(null);
    }

    public static void clearDiskCache(Context context) {
        // This loader keeps no disk cache of its own.
    }

    public static void clearMemory(Context context) {
        MEMORY.evictAll();
    }

    public static void loadBitmap(Context context, String source, OnLoad onLoad) {
        load(context, source, bitmap -> {
            if (bitmap != null) {
                onLoad.loaded(bitmap);
            }
        });
    }

    private static void display(Context context, String source, ImageView imageView) {
        PENDING.put(imageView, source);
        load(context, source, bitmap -> {
            if (!source.equals(PENDING.get(imageView))) {
                return;
            }
            PENDING.remove(imageView);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (source.startsWith(LOCAL)) {
                // Not a bitmap resource (e.g. an XML drawable): let the view inflate it.
                imageView.setImageResource(Integer.parseInt(source.substring(LOCAL.length())));
            }
        });
    }

    private static void load(Context context, String source, OnLoad result) {
        Bitmap cached = MEMORY.get(source);
        if (cached != null) {
            result.loaded(cached);
            return;
        }
        Context app = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            Bitmap bitmap = decode(app, source);
            if (bitmap != null) {
                MEMORY.put(source, bitmap);
            }
            MAIN.post(() -> result.loaded(bitmap));
        });
    }

    private static Bitmap decode(Context context, String source) {
        try {
            if (source.startsWith(LOCAL)) {
                return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(source.substring(LOCAL.length())));
            }
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            }
            if (source.startsWith(ASSET)) {
                try (InputStream in = context.getAssets().open(source.substring(ASSET.length()))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            return BitmapFactory.decodeFile(source);
        } catch (Exception e) {
            return null;
        }
    }
}
