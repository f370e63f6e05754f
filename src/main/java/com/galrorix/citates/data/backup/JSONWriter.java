/*
 * Serialises a JSONObject to a file as UTF-8 text and parses such a file back, so saveToJSON and
 * getJSONObject round-trip the same object. Both methods are static and share no state.
 */
package com.galrorix.citates.data.backup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Запись и чтение JSON файлов (UTF-8)
 */
public class JSONWriter {

    /** Сохраняет объект в файл */
    public static void saveToJSON(File file, JSONObject jsonObject) throws IOException {
        // Opened without append, so an existing file is truncated and its whole content replaced.
        OutputStream out = new FileOutputStream(file);
        out.write(jsonObject.toString().getBytes("UTF-8"));
        out.close();
    }

    /** Читает объект из файла */
    public static JSONObject getJSONObject(File file) throws IOException, JSONException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();
        // Decoding waits until every chunk is collected, so a multi-byte UTF-8 character split
        // between two 8192-byte reads is still decoded whole.
        return new JSONObject(out.toString("UTF-8"));
    }
}
