/*
 * Registers a photo file with the device media store. addImageToGallery inserts a JPEG entry
 * stamped with the current time and streams the file's bytes into it through copyfile. It then
 * asks the media store for a mini thumbnail of the entry and hands it to storeThumbnail, which
 * scales it to 50 by 50 and saves it as a micro thumbnail. If imageUri is null or an exception
 * reaches addImageToGallery, the new entry is deleted and null is returned; otherwise the entry's
 * content URI string is returned.
 */
package com.dorrador.tracknblog.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrador.tracknblog.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CapturePhotoUtils {
    /**
     * Inserts the image into the gallery and populates the meta data with
     * DATE_ADDED and DATE_TAKEN. Also stores a micro thumbnail for it.
     */

    public static String addImageToGallery(Uri imageUri) {

        // Stays null unless a URI survives every step below, so callers get null for any failure
        // that reaches this method.
        String savedImageURL = null;
        ContentResolver cr = App.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (imageUri != null) {
                //copy image from temporary file to permanent directory
                copyfile(imageUri, url);
                // parseId reads the numeric id at the end of the content URI. That id is used both
                // to fetch the mini thumbnail and to link the micro thumbnail row.
                long id = ContentUris.parseId(url);
                // If no thumbnail comes back, storeThumbnail throws on source.getWidth() and the
                // catch below deletes the new entry.
                Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                storeThumbnail(cr, bmp, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
            } else {
                // Without a source file the row is removed at once, so no empty entry is left
                // behind.
                cr.delete(url, null, null);
                url = null;
            }

        } catch (Exception e) {
            // url is still null when the insert itself threw, and then there is nothing to delete.
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        if (url != null) {
            savedImageURL = url.toString();
        }

        return savedImageURL;
    }

    private static final Bitmap storeThumbnail(ContentResolver cr, Bitmap source, long id, float width,
                                               float height, int kind) {

        // Create the thumbnail
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the source to exactly width by height, so aspect ratio
        // is not kept. For example, a 512 by 384 source at 50 by 50 gets factors of about 0.098
        // and 0.130.
        matrix.setScale(width / source.getWidth(), height / source.getHeight());
        Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());

        // The row is inserted first, and then the JPEG bytes are streamed into it at quality 100.
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

        try {

            OutputStream thumbOut = cr.openOutputStream(url);

            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();


            return thumb;

        } catch (IOException ex) {

            // The inserted thumbnail row stays in place. addImageToGallery ignores this return
            // value.
            return null;

        }

    }


    static void copyfile(Uri source, Uri dest) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // source.getPath() is opened as a filesystem path, so the source must be a file URI.
            // Writing goes through the content resolver instead.
            inputStream = new BufferedInputStream(new FileInputStream(source.getPath()));

            File d = new File(dest.getPath());
            if (!d.exists())
                d.mkdirs();
            ContentResolver cr = App.getContext().getContentResolver();
            outputStream = new BufferedOutputStream(cr.openOutputStream(dest));

            // Copies 1024 bytes at a time and writes only the count that was actually read, until
            // read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered output stream flushes whatever bytes are still in its buffer.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
