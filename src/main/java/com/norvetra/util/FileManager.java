/*
 * Handles file system chores through a stateless, lazily created singleton. It creates directories
 * and files along with their parents, deletes files or whole trees, copies through a FileChannel,
 * totals and formats sizes, and writes UTF-8 text. Most methods swallow failures: the results of
 * deletions and mkdirs are ignored, and copy and write only print the IOException. createFile is
 * the only method that throws.
 */
package com.norvetra.util;

import com.norvetra.base.BasePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * 文件、目录操作
 */
public class FileManager {

    private static FileManager instance;

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public void createDir(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs also creates missing parents; its boolean result is ignored, so a failure is
        // silent.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void createFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            // Parents are created first because createNewFile throws IOException when the parent
            // directory is missing.
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    /**
     * 删除文件, 或删除整个目录(含其中所有内容)
     */
    public void deleteFile(String path) {
        deleteRecursive(new File(path));
    }

    private void deleteRecursive(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 只删除单个文件, 目录不处理
     */
    public void deleteSingleFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 复制文件, 成功返回true
     */
    public boolean fileChannelCopy(File source, File target) {
        // A missing source or a directory source returns false without touching target; an
        // existing target file is truncated and overwritten.
        if (source == null || !source.isFile())
            return false;
        if (target.getParentFile() != null)
            target.getParentFile().mkdirs();
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            FileChannel inChannel = in.getChannel();
            // Transfers from offset 0 for the source's full length straight between the two
            // channels.
            inChannel.transferTo(0, inChannel.size(), out.getChannel());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, including after the true return or an
            // exception.
            close(in);
            close(out);
        }
    }

    /**
     * 文件或目录(递归)的大小, 单位字节
     */
    public long getFileSize(File file) {
        // A missing path counts as 0, and a directory sums its contents recursively, with
        // unreadable directories adding 0.
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Thresholds step by powers of 1024, with two decimals above bytes: 1023 gives 1023B, 1536
        // gives 1.50K, and 3221225472 gives 3.00G.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * 学习资源的本地路径: 学习目录 + 资源名
     */
    public String getStudyFilePath(String fileName) {
        // Plain concatenation, with no separator inserted between the directory and the name.
        return BasePath.STUDY_PATH + fileName;
    }

    /**
     * 把字符串(UTF-8)写入文件, 覆盖原内容
     */
    public void writeInputString(File file, String content) {
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // Null content writes an empty file, and earlier contents are always replaced because
            // the stream opens in overwrite mode.
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }
    }

    /**
     * Close errors are printed, not thrown, so cleanup never replaces the caller's own result.
     */
    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
