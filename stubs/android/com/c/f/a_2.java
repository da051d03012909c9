// Stand-in for the file downloader library (not served): one download, run for real over HTTP
// on a background thread, its end told on the main looper.
package com.c.f;

import android.os.Handler;
import android.os.Looper;

import com.c.b_2;
import com.c.c_2;
import com.c.d_2;
import com.c.e_2;
import com.c.f_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 {

    public f_2 n;
    public d_2 o;
    public b_2 p;
    public e_2 l;

    private final String url;
    private final String dirPath;
    private final String fileName;

    public a_2(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** Starts the download. */
    public void a(final c_2 listener) {
        if (n != null) {
            n.a();
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = download();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            listener.a();
                        } else {
                            listener.b();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download() {
        File target = new File(dirPath, fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return false;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            target.delete();
            return false;
        }
    }
}
