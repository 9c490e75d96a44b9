/*
 * Stand-in for the SVGA player's SVGAParser (com.opensource.svgaplayer.SVGAParser): loads an
 * animation file from its URL with a real request, on its own thread, and reports on the main
 * thread complete when the file came back with content, else error.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    public void parse(final URL url, final ParseCompletion callback) {
        if (url == null) {
            report(false, callback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(load(url), callback);
            }
        }).start();
    }

    /** Reads the whole file; true when it answered 2xx with at least one byte. */
    private static boolean load(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                total += n;
            }
            in.close();
            return total > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(final boolean loaded, final ParseCompletion callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    // The bytes are only counted, and onComplete gets a new entity holding none of
                    // them, unlike the library, which decodes the file into it.
                    callback.onComplete(new SVGAVideoEntity());
                } else {
                    callback.onError();
                }
            }
        });
    }
}
