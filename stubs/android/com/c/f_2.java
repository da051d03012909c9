// Stand-in for the file downloader library (not served): told when a download starts.
package com.c;

public interface f_2 {
    void a();
}
