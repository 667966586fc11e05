// Stand-in for danikula VideoCache (com.danikula.videocache), which no registry serves: videos are downloaded into a cache folder and played from there once complete.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File mCacheDir;
    private final long mMaxCacheSize;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mLoading = new HashSet<>();

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        mCacheDir = cacheDir;
        mMaxCacheSize = maxCacheSize;
    }

    /** The cached file's URL once the video is downloaded; until then the original URL, while the download runs. */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        synchronized (mLoading) {
            if (mLoading.add(url)) {
                mExecutor.execute(() -> download(url, file));
            }
        }
        // Unlike VideoCache, which returns a local proxy URL that plays while it caches, this stub
        // returns the original URL until the download completes. Playback that starts before then
        // streams straight from the server.
        return url;
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String extension = dot < 0 ? "" : path.substring(dot);
        return new File(mCacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString() + extension);
    }

    private void download(String url, File file) {
        File temp = new File(file.getPath() + ".download");
        try {
            mCacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (temp.renameTo(file)) {
                trim();
            }
        } catch (IOException e) {
            Log.w("HttpProxyCacheServer", "caching " + url + " failed: " + e);
            temp.delete();
        } finally {
            synchronized (mLoading) {
                mLoading.remove(url);
            }
        }
    }

    /** Deletes the least recently used videos while the folder holds more than the maximum size. */
    private void trim() {
        File[] files = mCacheDir.listFiles((dir, name) -> !name.endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > mMaxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class Builder {
        private final File mCacheDir;
        private long mMaxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            mCacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            mMaxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(mCacheDir, mMaxCacheSize);
        }
    }
}
