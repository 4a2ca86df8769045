package com.lantetec.gameorganizer.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Looks up how much disk space an installed package takes.
 */
public class PackageManagerStats {

    public interface PackageSizeLookupListener {
        void onSuccess(SizeInfo info);

        void onError();
    }

    public static class SizeInfo {
        /**
         * Bytes of the package's code (its apk files) and of its data directory.
         */
        public final long codeSize;
        public final long dataSize;

        SizeInfo(long codeSize, long dataSize) {
            this.codeSize = codeSize;
            this.dataSize = dataSize;
        }

        public long total() {
            return codeSize + dataSize;
        }
    }

    /**
     * Measures the package's files on a background thread and answers the listener from there. A
     * package that is not installed gets onError.
     */
    public static void lookupPackageSize(Context ctx, final String apkPackage, final PackageSizeLookupListener listener) {
        final PackageManager pm = ctx.getPackageManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApplicationInfo info;
                try {
                    info = pm.getApplicationInfo(apkPackage, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onError();
                    return;
                }
                long codeSize = info.sourceDir == null ? 0 : sizeOf(new File(info.sourceDir));
                if (info.splitSourceDirs != null) {
                    for (String split : info.splitSourceDirs) {
                        codeSize += sizeOf(new File(split));
                    }
                }
                long dataSize = info.dataDir == null ? 0 : sizeOf(new File(info.dataDir));
                listener.onSuccess(new SizeInfo(codeSize, dataSize));
            }
        }).start();
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
