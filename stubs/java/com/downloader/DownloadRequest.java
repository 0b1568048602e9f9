// Stand-in for the PRDownloader library, which no registry serves: one download. It is written to
// dirPath/fileName.temp with HttpURLConnection on its own thread and renamed to dirPath/fileName
// when complete; every callback runs on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private static final String TAG = "PRDownloader";
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private volatile boolean cancelled;
    private int downloadId;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    // Kept for the chain; this stand-in has no pause, so it is never called.
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        downloadId = PRDownloader.register(this);
        new Thread(this::download, "PRDownloader-" + downloadId).start();
        return downloadId;
    }

    void cancel() {
        cancelled = true;
        mainHandler.post(() -> {
            if (onCancelListener != null)
                onCancelListener.onCancel();
        });
    }

    private void download() {
        File dir = new File(dirPath);
        File temp = new File(dir, fileName + ".temp");
        File target = new File(dir, fileName);
        HttpURLConnection connection = null;
        deliver(() -> {
            if (onStartOrResumeListener != null)
                onStartOrResumeListener.onStartOrResume();
        });
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.config.connectTimeout);
            connection.setReadTimeout(PRDownloader.config.readTimeout);
            int code = connection.getResponseCode();
            if (code >= 400) {
                Log.w(TAG, "download " + downloadId + " failed: HTTP " + code + " for " + url);
                deliver(() -> onDownloadListener.onError(new Error(null)));
                return;
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = 0;
            dir.mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS || current == total) {
                        lastReport = now;
                        final Progress progress = new Progress(current, total);
                        deliver(() -> {
                            if (onProgressListener != null)
                                onProgressListener.onProgress(progress);
                        });
                    }
                }
            }
            if (cancelled) {
                temp.delete();
                return;
            }
            target.delete();
            if (!temp.renameTo(target))
                throw new IOException("cannot rename " + temp + " to " + target);
            deliver(() -> onDownloadListener.onDownloadComplete());
        } catch (IOException | RuntimeException e) {
            if (cancelled) {
                temp.delete();
                return;
            }
            Log.w(TAG, "download " + downloadId + " failed for " + url, e);
            deliver(() -> onDownloadListener.onError(new Error(e)));
        } finally {
            if (connection != null)
                connection.disconnect();
            PRDownloader.finished(downloadId);
        }
    }

    /**
     * Runs the callback on the main thread unless the download was cancelled meanwhile.
     */
    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (!cancelled)
                callback.run();
        });
    }
}
