// Stand-in for SVGAPlayer-Android's SVGACache: cache keys and the file cache of downloaded SVGA sources.
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SVGACache {

    public static final SVGACache INSTANCE = new SVGACache();

    public enum Type {
        FILE
    }

    private File cacheDir;

    private SVGACache() {
    }

    public void onCreate(Context context, Type type) {
        cacheDir = new File(context.getCacheDir(), "svga");
        cacheDir.mkdirs();
    }

    public String buildCacheKey(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    File cacheFile(String key) {
        return cacheDir == null ? null : new File(cacheDir, key + ".svga");
    }
}
