package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture files in the app's own storage, and the file path behind a picked or captured URI.
 */
public class ImageFileHelper {

    private final Context context;

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    public File createImageFile() {
        File directory = new File(context.getFilesDir(), "images");
        directory.mkdirs();
        return new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** A FileProvider URI's path (/images/...) stands for that file in createImageFile's folder. */
    public Uri getUriFromPath(String path) {
        File file = new File(path);
        if (!file.isFile() && path.startsWith("/images/")) {
            file = new File(context.getFilesDir(), path);
        }
        return Uri.fromFile(file);
    }

    /**
     * A file URI gives its path; other URIs the media store's file, or else a copy of their
     * content in the app's storage. Null when the content can't be read.
     */
    public String getRealPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                    && new File(cursor.getString(0)).isFile()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            AppLogger.logException("ImageFileHelper", e);
        }
        File file = createImageFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            AppLogger.logException("ImageFileHelper", e);
            return null;
        }
    }
}
