/*
 * Downloads one URL to a local file on a background thread. The shared set
 * BaseActivity.downloadingUrls stops two tasks from fetching the same URL at once, and
 * BaseActivity.downloadSizeList records the expected size while the transfer runs. Gzip responses
 * are decompressed as they are written. For main.js, preload.ss and data.ss URLs, a stored version
 * key is compared and updated, and outdated cached files are deleted. The finally block removes
 * incomplete files and always clears both shared entries, even after an error.
 */
package com.mivivan.myappcsjs.resource;

import android.content.Context;
import android.os.AsyncTask;

import com.mivivan.webgame.BaseActivity;
import com.mivivan.webgame.Util.GameResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class ResourceDownloadTask extends AsyncTask<String, Void, Void> {
    private String url;
    private Context context;
    private String filePath;

    public ResourceDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(String ... params) {
        boolean useGzip = false;
        boolean isSuccess = false;
        url = params[0];
        filePath = params[1];

        // Checking and adding happen under one lock, so only one of two tasks racing on the same
        // URL goes ahead.
        synchronized (BaseActivity.downloadingUrls) {
            if (BaseActivity.downloadingUrls.contains(url)) {
                // This return comes before the try, so the finally block does not remove the URL
                // claimed by the task already downloading it.
                return null;
            } else {
                BaseActivity.downloadingUrls.add(url);
            }
        }


        HttpURLConnection connection = null;
        OutputStream output = null;
        int totalByte = 0;

        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestProperty("Accept-Encoding", "gzip,identity");
            // Connecting times out after 15 s and reading after 180 s. A read timeout throws
            // IOException, which leads to the partial-file cleanup.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(180 * 1000);
            // Any non-200 status stops the task here, but the finally block still disconnects and
            // releases the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            // This is the encoded length, so for gzip it is the compressed size, which is why the
            // size check below skips gzip downloads.
            totalByte = connection.getContentLength();
            String encoding = connection.getContentEncoding();
            // Only an exact "gzip" encoding turns on decompression.
            if (encoding != null && encoding.equals("gzip")) {
                useGzip = true;
            }

            // A one-entry map from the file path to its expected length, found again by that key
            // and removed in finally.
            HashMap<String, Integer> map = new HashMap<>();
            map.put(params[1], totalByte);
            BaseActivity.downloadSizeList.add(map);

            // Overwrites any existing file at filePath.
            output = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024 * 4];

            int count;

            if (useGzip) {
                GZIPInputStream gzipInput = new GZIPInputStream(input);
                while ((count = gzipInput.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                gzipInput.close();

                // Set only after the whole stream is read, so an exception during decompression
                // leaves it false for the cleanup below.
                isSuccess = true;
            } else {
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }

            input.close();

            // 版本变化时先清除旧版本缓存，再记录新版本
            if (params[0].contains("main.js")) {
                String oldVer = GameResManager.getGameVer(context, "gameVer");
                if (oldVer != null && !oldVer.isEmpty() && !oldVer.equals(ResourceCacheManager.extractRelativePath(params[0]))) {
                    ResourceCacheManager.deleteDir(new File(ResourceCacheManager.getCachePath(oldVer)).getParent());
                    // Clearing the key straight after deleting means a failure before the next
                    // save leaves no key pointing at deleted files.
                    GameResManager.saveGameVer(context, "gameVer", "");
                }

                String ver = ResourceCacheManager.extractRelativePath(params[0]);

                GameResManager.saveGameVer(context, "gameVer", ver);
            } else if (params[0].contains("preload.ss")) {
                String oldVer =  GameResManager.getGameVer(context, "preloadVer");
                if (oldVer != null && !oldVer.isEmpty() && !oldVer.equals(ResourceCacheManager.extractRelativePath(params[0]))) {
                    ResourceCacheManager.deleteFile(new File(ResourceCacheManager.getCachePath(oldVer)), true);
                    GameResManager.saveGameVer(context, "preloadVer", "");
                }

                String ver = ResourceCacheManager.extractRelativePath(params[0]);

                GameResManager.saveGameVer(context, "preloadVer", ver);
            } else if (params[0].contains("data.ss")) {
                String oldVer =  GameResManager.getGameVer(context, "dataVer");
                if (oldVer != null && !oldVer.isEmpty() && !oldVer.equals(ResourceCacheManager.extractRelativePath(params[0]))) {
                    ResourceCacheManager.deleteFile(new File(ResourceCacheManager.getCachePath(oldVer)), true);
                    GameResManager.saveGameVer(context, "dataVer", "");
                }

                String ver = ResourceCacheManager.extractRelativePath(params[0]);

                GameResManager.saveGameVer(context, "dataVer", ver);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != connection) {
                connection.disconnect();
            }

            // Flushing and closing come before the length check, so file.length() counts every
            // byte written.
            if (null != output) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            File file = new File(filePath);
            // gzip 下载未完成时清理缓存并重置版本记录；普通下载大小不符时删除文件
            if (useGzip && !isSuccess) {
                if (params[0].contains("main.js")) {
                    ResourceCacheManager.deleteDir(file.getParent());
                    GameResManager.saveGameVer(context, "gameVer", "");
                } else if (params[0].contains("preload.ss")) {
                    ResourceCacheManager.deleteFile(file, true);
                    GameResManager.saveGameVer(context, "preloadVer", "");
                } else if (params[0].contains("data.ss")) {
                    ResourceCacheManager.deleteFile(file, true);
                    GameResManager.saveGameVer(context, "dataVer", "");
                } else {
                    file.delete();
                }
            } else {
                // A plain download is kept only if its length equals Content-Length. For example,
                // 4096 bytes written against a declared 5000 means the file is deleted.
                if (file.length() != totalByte && !useGzip) {
                    file.delete();
                }
            }

            synchronized (BaseActivity.downloadingUrls) {
                BaseActivity.downloadingUrls.remove(url);
            }

            // Removes every recorded entry for this filePath. The break leaves the inner loop
            // right after iterator.remove, so the removed map is not iterated further.
            synchronized (BaseActivity.downloadSizeList) {
                Iterator<HashMap<String, Integer>> iterator = BaseActivity.downloadSizeList.iterator();
                while (iterator.hasNext()) {
                    HashMap<String, Integer> map = iterator.next();
                    Set<Map.Entry<String, Integer>> set = map.entrySet();
                    for (Map.Entry<String, Integer> entry : set) {
                        if (entry.getKey().equals(filePath)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {

    }
}
