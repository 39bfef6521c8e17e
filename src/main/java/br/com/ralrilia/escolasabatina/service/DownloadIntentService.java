/*
 * Downloads zipped books one at a time on a background HandlerThread, then unzips each one,
 * patches its HTML files and reports to a DownloadListener. Clients bind through DownloadBinder
 * and call startDownloading, which queues a Message with the listener, the URL and the target
 * path. handleMessage runs each message in order: it fetches the size, streams the file, unzips
 * it, rewrites the HTML and deletes the zip. cancelDownload runs on the caller's thread and shares
 * mCurrentPosition and mCancel with the worker. onStartCommand must have run before
 * startDownloading or cancelDownload, because it creates the handler that both of them use.
 */
package br.com.ralrilia.escolasabatina.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import br.com.ralrilia.escolasabatina.util.Unzipper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadIntentService extends Service {

    /**
     * Keys of the Bundle that carries the URL and the target path from startDownloading to
     * handleMessage.
     */
    public static final String URL = "url";
    public static final String PATH = "path";

    private static final String TAG = DownloadIntentService.class.getSimpleName();

    /**
     * True from onCreate until onDestroy, so callers can check for the service through isRunning
     * without binding to it.
     */
    private static boolean sIsRunning;
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    private final IBinder mBinder = new DownloadBinder();

    int mCounter = 0;
    /**
     * Volatile because cancelDownload writes it on the caller's thread while the download loop
     * reads it on the worker thread after every chunk.
     */
    volatile boolean mCancel = false;
    /**
     * Written by the worker thread only; cancelDownload compares against it to tell the running
     * item from queued ones.
     */
    int mCurrentPosition;

    public static boolean isRunning() {
        return sIsRunning;
    }

    public class DownloadBinder extends Binder {
        public DownloadIntentService getService() {
            // Return this instance so clients can call public methods
            return DownloadIntentService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service stops once clients unbind. Returning false means onRebind is not called on
        // later binds.
        stopSelf();
        return false;
    }

    @Override
    public void onCreate() {
        sIsRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Create and Launch Thread
        HandlerThread thread = new HandlerThread(TAG);
        // Each onStartCommand call starts a new thread and replaces mServiceHandler, so later
        // messages go to the newest thread.
        thread.start();

        // Get the looper
        mServiceLooper = thread.getLooper();

        // Handler to handle messages in a queue
        mServiceHandler = new ServiceHandler(mServiceLooper);

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;

    }

    /**
     * Position becomes the message "what" so cancelDownload can remove it from the queue.
     */
    public void startDownloading(String url, String pathFile, DownloadListener listener, int position) {

        mCounter++;
        // Message to be process
        Message msg = mServiceHandler.obtainMessage();
        msg.obj = listener;
        msg.what = position;

        //Sending external params
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(PATH, pathFile);

        msg.setData(bundle); //set the message parameter
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Say positions 3 and 5 are queued and 3 is running. cancelDownload(5) removes message 5 and
     * reports false at once through the listener passed here. cancelDownload(3) only sets mCancel,
     * and the worker reports the result later. If the position is not queued at all,
     * removeMessages does nothing, but the listener is still told false.
     */
    public void cancelDownload(int position, DownloadListener listener) {
        if (mCurrentPosition == position) {
            mCancel = true;
        } else {
            mServiceHandler.removeMessages(position);
            if (listener != null)
                listener.onProcessCompleted(false);
        }
    }

    @Override
    public void onDestroy() {
        sIsRunning = false;
        super.onDestroy();
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        // Process message received in a queue
        @Override
        public void handleMessage(Message msg) {

            // This is the listener given to startDownloading. It may be null, so every callback
            // below is guarded.
            DownloadListener listener = (DownloadListener) msg.obj;

            Bundle data = msg.getData();
            String urlBook = data.getString(URL);
            String targetBook = data.getString(PATH);

            // Recorded before downloading so cancelDownload can tell the running item from queued
            // ones; a cancel of the item before this one no longer applies.
            mCurrentPosition = msg.what;
            mCancel = false;
            boolean downloaded = false;

            try {

                URL url = new URL(urlBook);
                // Opens a separate connection only to read Content-Length. A result of -1 means
                // the length is unknown or an error occurred; that skips the download, and the
                // listener gets false.
                int fileSize = getFileSize(url);
                if (fileSize > 0) {
                    if (listener != null)
                        listener.setTotalSize(fileSize);
                    // The download itself uses a new connection with 10-second connect and read
                    // timeouts.
                    URLConnection ucon = url.openConnection();
                    ucon.setConnectTimeout(10000);
                    ucon.setReadTimeout(10000);

                    // Define InputStreams to read from the URLConnection.
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    // Open the FileOutputStream here
                    FileOutputStream fos = openFileOutput(new File(targetBook).getName(), Context.MODE_PRIVATE);

                    byte[] buffer = new byte[32 * 1024];
                    int length;
                    int total = 0;
                    int progressCounter = 0;
                    while ((length = bis.read(buffer)) != -1) {
                        // A cancel is checked after a read and before the write, so the chunk just
                        // read is dropped. Streams still close and downloaded becomes true, but
                        // the mCancel check later skips the unzip.
                        if (mCancel) break;
                        fos.write(buffer, 0, length);
                        total += length;
                        // The post-increment fires callbacks on chunks 0, 20, 40 and so on, which
                        // is about every 640 KB when reads fill the 32 KB buffer. The 100L keeps
                        // total * 100 from overflowing an int: 30,000,000 * 100 is larger than
                        // Integer.MAX_VALUE.
                        if (listener != null && progressCounter++ % 20 == 0) {
                            listener.updateProgress(total);    //number of bytes loaded
                            // For 5,000,000 of 20,000,000 bytes this gives 25.
                            listener.onProgressPercent((int) ((total * 100L) / fileSize));   //percent loaded
                        }
                    }

                    // Close file and connection to website
                    fos.close();
                    bis.close();
                    downloaded = true;
                }

            } catch (IOException e) {
                // Any IOException, a malformed URL included, leaves downloaded false, so the else
                // branch reports false.
                e.printStackTrace();

            }

            // A cancel or a failed download skips unzipping; mCancel stays true until the next
            // download starts.
            if (!mCancel && downloaded) {
                // Unzip Book
                Unzipper unzip = new Unzipper(targetBook);
                // Only this result reaches the listener. Failures in the HTML rewrite below do not
                // change it.
                boolean unzipped = unzip.unzip();

                // Fix Html files
                File tempFile = new File(targetBook.replace(".zip", "/"));

                FilenameFilter htmlFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".html");
                    }
                };

                String sep = System.getProperty("line.separator");
                // listFiles returns null when the folder is missing or is not a directory, and
                // then the rewrite is skipped. Only .html files directly inside the folder are
                // matched, not those in subfolders.
                File[] tempFiles = tempFile.listFiles(htmlFilter);
                if (tempFiles != null) {
                    for (File currentFile : tempFiles) {
                        StringBuffer sb = new StringBuffer();
                        try {
                            FileInputStream fis = new FileInputStream(currentFile);
                            InputStreamReader isr = new InputStreamReader(fis);
                            BufferedReader br = new BufferedReader(isr);
                            String currentLine = "";
                            while ((currentLine = br.readLine()) != null) {
                                // Turns the escaped line-break entity back into a real <br /> tag.
                                if (currentLine.contains("&lt;br /&gt;")) {
                                    currentLine = currentLine.replace("&lt;br /&gt;", "<br />");
                                }
                                // Only a line that, once trimmed, exactly matches this viewport
                                // tag is swapped. Any other form of the tag is left as it is.
                                if (currentLine.trim().equals("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />"))
                                    currentLine = "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0; user-scalable=no; target-densityDpi=device-dpi\" />";
                                // Lines are rejoined with the platform separator, so line endings
                                // are normalised and the file ends with a separator.
                                sb.append(currentLine);
                                sb.append(sep);
                            }
                            fis.close();
                            isr.close();
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Overwrites the file in place with the rebuilt text in the platform
                            // default charset.
                            FileWriter fstream = new FileWriter(currentFile);
                            BufferedWriter out = new BufferedWriter(fstream);
                            out.write(sb.toString());
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (listener != null)
                    listener.onProcessCompleted(unzipped);
            } else {
                if (listener != null)
                    listener.onProcessCompleted(false);
            }

            // The zip is deleted after success, failure or cancel alike.
            new File(targetBook).delete();

        }

    }

    /**
     * HttpURLConnection.getContentLength returns -1 when the length is absent or larger than an
     * int. The connection is always disconnected in finally.
     */
    private static int getFileSize(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            return conn.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * handleMessage calls every callback except getURL on the worker thread, so implementations
     * that touch the UI must switch threads themselves.
     */
    public interface DownloadListener {

        /**
         * Callback method that return the internet address of the book
         */
        String getURL();

        /**
         * Callback method that return if download finished successful of not
         */
        void onProcessCompleted(boolean success);

        /**
         * Callback method that return the progress percentage (0-100)
         */
        void onProgressPercent(int value);

        /**
         * Callback method that return the total downloaded of the book
         */
        void updateProgress(int value);

        /**
         * Callback method to update UI with total size info
         */
        void setTotalSize(int value);
    }
}
