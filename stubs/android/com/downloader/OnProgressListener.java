// Stand-in for the file downloader library (not served): a listener the app sets and nothing calls.
package com.downloader;

/**
 * Declares no onProgress(Progress), which the library's listener has.
 */
public interface OnProgressListener {
}
