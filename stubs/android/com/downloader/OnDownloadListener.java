// Stand-in for the file downloader library (not served): told on the main looper how a download
// ended, onDownloadComplete() when the file is saved and onError() when it failed.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
