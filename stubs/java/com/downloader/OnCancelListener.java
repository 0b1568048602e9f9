// Stand-in for the PRDownloader library, which no registry serves: the OnCancelListener callback
// of a download started with PRDownloader.download(..).
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
