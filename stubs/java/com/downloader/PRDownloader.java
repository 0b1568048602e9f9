// Stand-in for the PRDownloader library, which no registry serves: downloads a url into
// dirPath/fileName on a background thread and reports to listeners on the main thread.
package com.downloader;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {

    private static final String TAG = "PRDownloader";
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    /**
     * Nothing is kept between runs (no download database), so there is nothing to clean up.
     */
    public static void cleanUp(int days) {
        Log.d(TAG, "cleanUp(" + days + "): no download database is kept, nothing to remove");
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = running.remove(downloadId);
        if (request != null)
            request.cancel();
    }

    static int register(DownloadRequest request) {
        int id = nextId.getAndIncrement();
        running.put(id, request);
        return id;
    }

    static void finished(int downloadId) {
        running.remove(downloadId);
    }
}
