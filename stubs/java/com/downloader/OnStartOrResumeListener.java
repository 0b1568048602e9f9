// Stand-in for the PRDownloader library, which no registry serves: the OnStartOrResumeListener callback
// of a download started with PRDownloader.download(..).
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
