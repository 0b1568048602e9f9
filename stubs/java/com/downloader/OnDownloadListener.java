// Stand-in for the PRDownloader library, which no registry serves: the OnDownloadListener callback
// of a download started with PRDownloader.download(..).
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
