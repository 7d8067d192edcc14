/*
 * Downloads a file over HTTP into the public Downloads directory and tells a listener on the main
 * thread when the transfer begins and ends. downLoadFile runs on a worker thread. It blocks until
 * startDownload has run on the main looper, then streams the response body to disk. It always
 * posts finishDownload afterwards, whether the transfer succeeded, got a non-200 status or threw.
 * The listener must be set before downLoadFile is called. getVersion is a separate lookup of the
 * running package's version name.
 */
package com.dorritec.bmob;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

public class DownLoadAndInstall {

    private DownloadStateListener downloadStateListener;
    /**
     * Bound to the main looper, so both listener callbacks run on the UI thread whatever thread
     * calls downLoadFile.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //应用的版本名
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the package cannot look itself up; callers get null instead of an
            // exception.
            return null;
        }
    }

    public void setDownloadStateListener(DownloadStateListener downloadStateListener) {
        this.downloadStateListener = downloadStateListener;
    }

    //在工作线程调用：下载文件，失败返回null；两个回调都在主线程执行
    public File downLoadFile(String url) {
        File file = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //startDownload执行完才继续，调用者依赖它设置的状态
                    FutureTask<Void> started = new FutureTask<>(new Runnable() {
                        @Override
                        public void run() {
                            downloadStateListener.startDownload();
                        }
                    }, null);
                    handler.post(started);
                    // Blocks the worker until the main looper has run the posted task. Called on
                    // the main thread, this would wait on itself forever, since that thread could
                    // never run the task.
                    started.get();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    // The file is named after the URL's last path segment, e.g. .../StopHaze.apk
                    // becomes Downloads/StopHaze.apk, and FileOutputStream overwrites any earlier
                    // file of that name.
                    File target = new File(dir, Uri.parse(url).getLastPathSegment());
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Set only after the whole body is written, so an exception or a non-200
                    // response leaves the result null.
                    file = target;
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("DownLoadAndInstall", "download failed: " + url, e);
        }
        // Posted on every path, so each startDownload is followed by a finishDownload; a non-200
        // response gets a finishDownload with no start before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadStateListener.finishDownload();
            }
        });
        return file;
    }

    public interface DownloadStateListener {
        void startDownload();

        void finishDownload();
    }
}
