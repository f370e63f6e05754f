/*
 * Turns a picked Uri into a readable File. A file: Uri is used in place. Any other scheme is
 * streamed through the ContentResolver into one fixed cache file, which the next call overwrites.
 */
package com.galrorix.citates.domain.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Получение файла по Uri
 */
public class FileUtils {

    /**
     * Uri вида file: даёт сам файл, Uri вида content: копируется в папку кэша
     */
    public static File getFile(Context context, Uri uri) throws IOException {
        // getPath gives the decoded path, so the returned File is the original file itself and
        // nothing is copied.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The same name is used on every call, so a caller must be done with the returned file
        // before the next import.
        File file = new File(context.getCacheDir(), "import.tmp");
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.close();
        in.close();
        return file;
    }
}
