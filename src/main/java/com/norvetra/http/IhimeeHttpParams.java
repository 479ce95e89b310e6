/*
 * Collects form fields and upload files that IhimeeClient reads directly through its
 * package-private maps.
 */
package com.norvetra.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文字参数和上传文件
 */
public class IhimeeHttpParams {
    /**
     * Insertion order is kept for the request, and putting a key a second time replaces its
     * earlier value without moving it.
     */
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        // A null value is sent as an empty string rather than dropped.
        params.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) throws FileNotFoundException {
        // A null file, a directory or a missing path throws. The message is the key when the file
        // is null and the path otherwise.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(file == null ? key : file.getPath());
        }
        files.put(key, file);
    }
}
