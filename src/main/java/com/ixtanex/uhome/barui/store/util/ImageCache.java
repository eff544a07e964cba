package com.ixtanex.uhome.barui.store.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The memory and disk cache of the ImageFetcher: decoded pictures in memory, up to a part of the
 * app's memory, and the downloaded files in a folder of the app's cache.
 */
public class ImageCache {
    /** Flushing trims the disk folder back to this many bytes. */
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /** Where and how much an ImageCache keeps. */
    public static class ImageCacheParams {
        final Context context;
        final String uniqueName;
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            this.context = context;
            this.uniqueName = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    public ImageCache(ImageCacheParams params) {
        int kiloBytes = (int) (params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, kiloBytes)) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        mDiskCacheDir = new File(params.context.getCacheDir(), params.uniqueName);
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /** The file that keeps what was downloaded from url (it may not exist yet). */
    public File getDiskCacheFile(String url) {
        mDiskCacheDir.mkdirs();
        return new File(mDiskCacheDir, hashKey(url));
    }

    /** Trims the disk folder to its size, dropping the files least recently used first. */
    public void flush() {
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (File file : files) {
            size += file.length();
            if (size > DISK_CACHE_SIZE) {
                file.delete();
            }
        }
    }

    /** Lets go of the pictures kept in memory; the files stay for the next time. */
    public void close() {
        mMemoryCache.evictAll();
    }

    private static String hashKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
