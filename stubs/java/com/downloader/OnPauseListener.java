// Stand-in for the PRDownloader library, which no registry serves: the OnPauseListener callback
// of a download started with PRDownloader.download(..).
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
