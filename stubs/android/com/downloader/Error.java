// Stand-in for the file downloader library (not served): the failure a download ended with.
package com.downloader;

/**
 * Empty here, while the library's Error tells server and connection failures apart.
 */
public class Error {
}
