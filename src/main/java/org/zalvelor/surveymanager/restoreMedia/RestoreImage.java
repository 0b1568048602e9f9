/*
 * Downloads one image from a URL with PRDownloader into the folder given by ImageStorage. After
 * completion it passes the file name to ImageStorage.saveFormPicturesFromDownloads and then marks
 * the button finished. Every button change, such as indeterminate, progress, idle or finish, is
 * posted through the supplied Handler. The button's tag carries the download id while the transfer
 * is active, so cancelDownload can be called with it. Cancelling deletes a .temp file of the same
 * name through ImageStorage. A FormActivity host is notified on success, and a failure shows a
 * toast on the main thread when a Context was given.
 */
package org.zalvelor.surveymanager.restoreMedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;

import java.io.File;

import org.zalvelor.surveymanager.FormActivity;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.ImageStorage;

public class RestoreImage implements Runnable{
    /**
     * Needed by ImageStorage, the failure toast and the FormActivity notification. The
     * two-argument constructor leaves it null.
     */
    private Context context;
    /**
     * All button updates are posted here, so it must be non-null before run.
     */
    private Handler handler;
    private DownloadButtonProgress btnProgress;
    private String url;
    /**
     * Shared between the progress callback, which writes it, and the posted setBtnProgress
     * runnable, which reads it when it runs.
     */
    private int progress = 0;

    public RestoreImage(Context context, Handler handler,
                           DownloadButtonProgress btnProgress,String url){
        this.context = context;
        this.handler = handler;
        this.btnProgress = btnProgress;
        this.url = url;
    }

    public RestoreImage(Handler handler, DownloadButtonProgress btnProgress) {
        this.handler = handler;
        this.btnProgress = btnProgress;
    }

    @Override
    public void run() {
        // Posted before the request is built so the button shows activity immediately.
        setBtnIndeterminate();

        // The file name is the URL's last path segment, e.g. a URL ending in /img/site.jpg gives
        // site.jpg. That same name is used for the .temp delete and for the later save step.
        String fileName = new File(url).getName();
        // The ImageStorage instance is discarded. It is constructed with the context right before
        // the static getDirectoryPath call that provides the download folder.
        new ImageStorage(context);
        String directory = ImageStorage.getDirectoryPath();
        // Wrapping the id in a one-element array lets listeners created before start returns read
        // the id assigned after it.
        final int[] downloadId = {-1};
        downloadId[0] = PRDownloader.download(url, directory, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        setDownloadID(downloadId[0]);//setting downloadId as a tag of the btn so that it is accessible to all
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        //delete this temp file created in downloads
                        ImageStorage.deleteImage(fileName+".temp");
                        // The tag goes back to null once the partial file is deleted.
                        setDownloadID(null);
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Multiply first to avoid integer truncation, e.g. 50 of 200 bytes gives
                        // 25.
                        // An unknown total (0 or -1) leaves the button indeterminate.
                        if (progress.totalBytes <= 0)
                            return;
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        RestoreImage.this.progress = (int) progressPercent;
                        setBtnProgress();


                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        System.out.println("Media Download Complete");
                        // The button stays indeterminate while the save step runs. Finish is
                        // posted only after saveFormPicturesFromDownloads returns.
                        setBtnIndeterminate();
                        //move the downloaded image from downloaded  directory to form_pictures directory using function in ImageStorage
                        new ImageStorage(context);
                        ImageStorage.saveFormPicturesFromDownloads(fileName);
                        setDownloadID(null);
                        setBtnFinish();
                        // Only a FormActivity host receives the download notification.
                        if (context != null && context instanceof FormActivity)
                            ((FormActivity) context).notifyOnMediaDownload();

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Printing the connection exception is the only difference between error
                        // kinds.
                        if (error.getConnectionException() != null)
                            error.getConnectionException().printStackTrace();
                        // Clears the tag and sets the button idle. The toast is posted to a fresh
                        // main-looper Handler so it is shown on the UI thread.
                        setDownloadID(null);
                        setBtnIdle();
                        if (context != null) {
                            final String message = context.getResources().getString(R.string.download_failed);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.showCustomToast(message, Toast.LENGTH_SHORT, R.color.error, R.color.white, context);
                                }
                            });

                        }

                    }
                });
        //also set one tag on this below for identification
        setDownloadID(downloadId[0]);
    }

    /**
     * The tag holds the Integer id or null. A missing button makes this a no-op.
     */
    private void setDownloadID(Object tag) {
        if (btnProgress != null)
            btnProgress.setTag(tag);
    }

    /**
     * Callers pass the id read from the button's tag.
     */
    public void cancelDownload(int downloadId) {
        PRDownloader.cancel(downloadId);
    }



    private void setBtnIndeterminate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (btnProgress != null) {
                    btnProgress.setIndeterminate();
                }
            }
        });
    }

    private void setBtnDeterminate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (btnProgress != null) {
                    btnProgress.setDeterminate();
                }
            }
        });
    }


    /**
     * Uses the field's value at execution time, so the displayed percent can lag behind or skip
     * callbacks.
     */
    private void setBtnProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (btnProgress != null) {
                    // leave the indeterminate state before showing progress
                    if (btnProgress.getCurrState() == 2) {
                        btnProgress.setDeterminate();
                    }
                    btnProgress.setCurrentProgress(progress);
                }
            }
        });
    }


    private void setBtnIdle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (btnProgress != null) {
                    btnProgress.setIdle();
                }
            }
        });
    }

    private void setBtnFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (btnProgress != null) {
                    btnProgress.setFinish();
                }
            }
        });
    }
}
