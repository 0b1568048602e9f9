/*
 * Downloads one audio or video file from a URL into a given directory with PRDownloader and shows
 * the download's progress on a DownloadButtonProgress. run starts the request and attaches
 * listeners. The progress, completion and error callbacks become button state changes, each posted
 * through the supplied Handler, so they run on that handler's thread in the order they were
 * posted. While the download is active, the button's tag holds its id, so other code can read it
 * and pass it to cancelDownload. The tag is set back to null on cancel, completion or error. On
 * success a FormActivity host is notified, and on failure a toast is shown on the main thread when
 * a Context is present.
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

public class RestoreAudioVideo implements Runnable {

    /**
     * Supplies the failure message string and is the FormActivity to notify. It is null when the
     * two-argument constructor is used, so that instance shows no toast and notifies no activity.
     */
    private Context context;
    /**
     * Every button update is posted through this handler, so it must be non-null before run is
     * called.
     */
    private Handler handler;
    private DownloadButtonProgress btnProgress;
    private String url;
    /**
     * Holds the latest percent written by the progress callback. The runnable posted by
     * setBtnProgress reads it later, so the button shows whatever value the field holds when that
     * runnable runs.
     */
    private int progress = 0;
    /**
     * Folder the file is saved in. When it is null, run reports an error without starting any
     * download.
     */
    private String directory;

    public RestoreAudioVideo(Context context,Handler handler,
                             DownloadButtonProgress btnProgress,String url,String directory){
        this.context = context;
        this.handler = handler;
        this.btnProgress = btnProgress;
        this.url = url;
        this.directory = directory;
    }

    /**
     * Leaves context, url and directory null, so running this instance goes straight to the error
     * path and shows no toast.
     */
    public RestoreAudioVideo(Handler handler, DownloadButtonProgress btnProgress) {
        this.handler = handler;
        this.btnProgress = btnProgress;
    }

    @Override
    public void run() {
        // Posted before the directory check so the button leaves its idle state even when run
        // fails at once.
        setBtnIndeterminate();
        if (directory == null)
            onDownloadError();
        else {
            // The saved file takes the last path segment of the URL, e.g. a URL ending in
            // /media/clip.mp4 is saved as clip.mp4.
            String fileName = new File(url).getName();
            // A one-element array lets the anonymous listeners read an id that is only known after
            // start returns, because captured locals must be effectively final.
            final int[] downloadId = {-1};
            downloadId[0] = PRDownloader.download(url, directory, fileName)//for audio and video only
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
                            // A null tag marks the button as having no active download.
                            setDownloadID(null);

                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Multiply before dividing so that integer division does not truncate
                            // to zero, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                            // An unknown total (0 or -1) leaves the button indeterminate.
                            if (progress.totalBytes <= 0)
                                return;
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            RestoreAudioVideo.this.progress = (int) progressPercent;
                            setBtnProgress();


                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            System.out.println("Media Download Complete");
                            // Indeterminate, tag clear and finish are posted in that order, so the
                            // button ends in the finished state.
                            setBtnIndeterminate();
                            setDownloadID(null);
                            setBtnFinish();
                            // Only a FormActivity host is told that the media download has
                            // finished.
                            if (context != null && context instanceof FormActivity)
                                ((FormActivity) context).notifyOnMediaDownload();

                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // The connection exception is only printed when present, and every
                            // kind of error then takes the same path.
                            if (error.getConnectionException() != null)
                                error.getConnectionException().printStackTrace();
                            onDownloadError();
                        }
                    });
            //also set one tag on this below for identification
            setDownloadID(downloadId[0]);
        }
    }

    /**
     * The tag is either the Integer download id or null. The null check lets the class run without
     * a button.
     */
    private void setDownloadID(Object tag) {
        if (btnProgress != null)
            btnProgress.setTag(tag);
    }

    /**
     * The id to pass is the one run stores in the button's tag.
     */
    public void cancelDownload(int downloadId) {
        PRDownloader.cancel(downloadId);
    }

    /**
     * Resets the tag and returns the button to idle. The toast goes through a new main-looper
     * Handler rather than the supplied one, so it is shown on the main thread whatever thread
     * reports the error.
     */
    private void onDownloadError() {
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
     * Reads the progress field when the posted runnable executes, not when it is posted, so quick
     * successive callbacks may show the same latest value.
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
