// Stand-in for the PRDownloader library, which no registry serves: the OnProgressListener callback
// of a download started with PRDownloader.download(..).
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
