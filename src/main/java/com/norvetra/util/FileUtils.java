/*
 * Reads a whole regular file into a byte array by copying it through an 8192-byte buffer into an
 * in-memory stream. It returns null when the file is null, is not a regular file, or cannot be
 * read.
 */
package com.norvetra.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 读出文件的全部内容, 文件不存在或读取失败时返回null
     */
    public static byte[] fileToByteArray(File file) {
        if (file == null || !file.isFile())
            return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The capacity taken from the file length is only a starting size; the stream still
            // grows if more bytes arrive.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The input stream is closed on every path, including after a read error; a failure
            // while closing is only printed and does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
