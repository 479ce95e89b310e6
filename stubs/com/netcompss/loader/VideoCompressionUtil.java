package com.netcompss.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the netcompss ffmpeg video compression loader (not served by any registry). No
 * encoder here: compress() copies the source video to the target path on a background thread,
 * reporting onProgress (percent copied, each new value once), then onFinish and onSuccess(src,
 * dst); when the source is missing or the copy fails it reports onFinish and onFailed and leaves
 * no target file. exit() stops a running copy: the partial target is deleted and nothing more is
 * reported. Callbacks come on the main thread.
 */
public class VideoCompressionUtil {
    private final String sourcePath;
    private final String targetPath;
    private final VideoCompressionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    public VideoCompressionUtil(Activity activity, String sourcePath, String targetPath, VideoCompressionListener listener) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.listener = listener;
    }

    public void compress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = copy();
                if (!ok) {
                    new File(targetPath).delete();
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
                deliver(ok ? new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(sourcePath, targetPath);
                    }
                } : new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed();
                    }
                });
            }
        }, "VideoCompression").start();
    }

    /** Stops a running compression; the target is removed and no callback follows. */
    public void exit(Activity activity) {
        stopped = true;
        new File(targetPath).delete();
    }

    private boolean copy() {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long total = Math.max(1, source.length());
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final int percent = (int) (done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            }
        } catch (IOException e) {
            return false;
        }
        return !stopped;
    }

    private void deliver(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    r.run();
                }
            }
        });
    }

    public interface VideoCompressionListener {
        void onProgress(int progress);

        void onFinish();

        void onSuccess(String sourceVideoPath, String targetVideoPath);

        void onFailed();
    }
}
