// Stand-in for the file downloader library (not served): builds a download of a URL into a
// folder under a file name.
package com.downloader.request;

public class DownloadRequestBuilder {

    private final DownloadRequest request;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        request = new DownloadRequest(url, dirPath, fileName);
    }

    /**
     * Returns the one request made in the constructor; the library's build() makes a new request
     * each call.
     */
    public DownloadRequest build() {
        return request;
    }
}
