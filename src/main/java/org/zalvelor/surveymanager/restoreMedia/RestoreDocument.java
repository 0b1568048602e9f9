/*
 * Downloads one document from a URL into the folder reported by DocumentStorage using PRDownloader
 * and shows the download on a DownloadButtonProgress. run builds the request and its listeners.
 * Progress, completion and failure become button states posted through the supplied Handler. The
 * button's tag holds the download id until the download is cancelled, completes or fails.
 * Cancelling also deletes, through DocumentStorage, a file named after the download with a .temp
 * suffix. After a successful download a FormActivity host is notified, and a failure shows a toast
 * on the main thread when a Context was given.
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
import org.zalvelor.surveymanager.utils.DocumentStorage;

public class RestoreDocument implements Runnable {
    /**
     * Used to set up DocumentStorage, build the failure toast and reach the FormActivity. The
     * two-argument constructor leaves it null.
     */
    private Context context;
    /**
     * Target of every button update post, so it must be set before run.
     */
    private Handler handler;
    private DownloadButtonProgress btnProgress;
    private String url;
    /**
     * Written by the progress callback and read later by the runnable that setBtnProgress posts.
     */
    private int progress = 0;

    public RestoreDocument(Context context, Handler handler,
                             DownloadButtonProgress btnProgress,String url){
        this.context = context;
        this.handler = handler;
        this.btnProgress = btnProgress;
        this.url = url;
    }

    public RestoreDocument(Handler handler, DownloadButtonProgress btnProgress) {
        this.handler = handler;
        this.btnProgress = btnProgress;
    }

    @Override
    public void run() {
        // Posted first so the button leaves idle before the request is even built.
        setBtnIndeterminate();

        // Takes the URL's last path segment, e.g. a URL ending in /files/report.pdf gives
        // report.pdf. The cancel listener then deletes report.pdf.temp.
        String fileName = new File(url).getName();
        // The DocumentStorage instance is not kept. It is created with the context just before the
        // static getDirectoryPath call that supplies the target folder.
        new DocumentStorage(context);
        String directory = DocumentStorage.getDirectoryPath();
        // A single-element array holds the id so the listeners, built before start returns it, can
        // still read the value assigned afterwards.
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
                        DocumentStorage.deleteDocument(fileName+".temp");
                        // Clearing the tag after the delete tells readers of the button that
                        // nothing is downloading.
                        setDownloadID(null);
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Percent is computed as bytes times 100 over total, e.g. 300 of 1200
                        // bytes gives 25.
                        // An unknown total (0 or -1) leaves the button indeterminate.
                        if (progress.totalBytes <= 0)
                            return;
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        RestoreDocument.this.progress = (int) progressPercent;
                        setBtnProgress();


                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        System.out.println("Media Download Complete");
                        // The three posts run in order, so the finished state is the one left on
                        // the button.
                        setBtnIndeterminate();
                        setDownloadID(null);
                        setBtnFinish();
                        // Notification happens only when the context is a FormActivity.
                        if (context != null && context instanceof FormActivity)
                            ((FormActivity) context).notifyOnMediaDownload();

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Any error, with or without a connection exception, ends in the same
                        // reset and toast.
                        if (error.getConnectionException() != null)
                            error.getConnectionException().printStackTrace();
                        // Resets the tag and returns the button to idle. The toast uses a fresh
                        // main-looper Handler so it appears on the UI thread regardless of which
                        // thread reports the error.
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
     * Stores either the Integer download id or null, and does nothing when no button was given.
     */
    private void setDownloadID(Object tag) {
        if (btnProgress != null)
            btnProgress.setTag(tag);
    }

    /**
     * Expects the id that run placed in the button's tag.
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
     * The percent is taken from the field at the moment the runnable runs, so several fast
     * callbacks can collapse into one displayed value.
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
