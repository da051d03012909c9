// Stand-in for the file downloader library (not served): builds a download of a URL into a
// folder under a file name.
package com.c;

public class g_2 {

    private final String url;
    private final String dirPath;
    private final String fileName;

    private g_2(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public static g_2 a(String url, String dirPath, String fileName) {
        return new g_2(url, dirPath, fileName);
    }

    public com.c.f.a_2 a() {
        return new com.c.f.a_2(url, dirPath, fileName);
    }
}
