// Stand-in for the file downloader library (not served): told on the main looper how a download
// ended, a() when the file is saved and b() when it failed.
package com.c;

public interface c_2 {
    void a();

    void b();
}
