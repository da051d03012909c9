// Stand-in for the file downloader library (not served): builds a download of a URL into a
// folder under a file name.
package com.c;

public class g_2 {

    private final com.c.f.a_2 request;

    private g_2(com.c.f.a_2 request) {
        this.request = request;
    }

    public static g_2 a(String url, String dirPath, String fileName) {
        return new g_2(new com.c.f.a_2(url, dirPath, fileName));
    }

    public com.c.f.a_2 a() {
        return request;
    }
}
