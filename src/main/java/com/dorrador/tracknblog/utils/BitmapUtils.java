/*
 * Decodes photos from file paths or content URIs into bitmaps that are downsampled against a size
 * bound and turned upright from their EXIF orientation, and checks whether a photo meets minimum
 * dimensions. Each decode opens the same source up to three times: one stream for bounds only, one
 * for pixels and one buffered for EXIF, because every read consumes its stream. Bitmaps go back
 * out as JPEG at quality 80 to files, the public Pictures folder or a 200-pixel-wide preview.
 * fixImageSync chains these steps: it reads the location, decodes, overwrites the file and writes
 * the preview. saveToGallery and fixImage each start a new thread per call, and initImageLoader
 * configures the shared Universal Image Loader singleton.
 */
package com.dorrador.tracknblog.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.sanselan.util.IOUtils;

public class BitmapUtils {
    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(BitmapUtils.class.getSimpleName());
    /**
     * Bound passed by fixImageSync to decode; getScaledBitmap keeps doubling the sample size while
     * both sides are at or above it.
     */
    public static final int MAX_TRAINING_SIZE = 1200;

    /**
     * Works only on file paths, since every stream comes from uri.getPath(). It returns null on an
     * I/O error, on OutOfMemoryError or when BitmapFactory cannot decode the data.
     */
    public static Bitmap decodeFileDayBlog(Uri uri, int width, int height) {
        //Decode image size
        try (InputStream streamBound = new FileInputStream(uri.getPath());
             InputStream streamDraw = new FileInputStream(uri.getPath());
             BufferedInputStream streamExif = new BufferedInputStream(new FileInputStream(uri.getPath()))) {
            // One of 0, 90, 180 or 270, and 0 when the EXIF data cannot be read.
            int angle = getRotationAngle(streamExif);

            Bitmap bitmap = getScaledBitmapDayBlog(streamBound, streamDraw, width, height, angle);

            if (bitmap == null) return bitmap;

            Matrix matrix = new Matrix();
            matrix.postRotate(angle);

            // With filtering on, the pixels are rotated upright, so a 90 or 270 degree angle swaps
            // the output width and height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


            return bitmap;
        } catch (OutOfMemoryError | IOException e) {
            return null;
        }
    }

    /**
     * Checks dimensions without allocating pixels. Only SUCCESS, WRONG_SIZE or ERROR come back
     * from here.
     */
    public static Result isPhotoCorrect(Uri uri, int width, int height) {
        //Decode image size
        try (InputStream streamBound = new FileInputStream(uri.getPath());
             BufferedInputStream streamExif = new BufferedInputStream(new FileInputStream(uri.getPath()))) {

            int angle = getRotationAngle(streamExif);
            log.debug("angle " + angle);

            BitmapFactory.Options inJustDecode = new BitmapFactory.Options();
            inJustDecode.inJustDecodeBounds = true;
            // If the bounds decode fails, BitmapFactory sets outWidth and outHeight to -1, so an
            // undecodable file yields WRONG_SIZE for any positive limits.
            BitmapFactory.decodeStream(streamBound, null, inJustDecode);

            int imgWidth = inJustDecode.outWidth;
            int imgHeight = inJustDecode.outHeight;

            // A stored 4000x3000 image with angle 90 is compared as 3000x4000, the way it will be
            // displayed.
            if (angle == 90 || angle == 270) {
                imgWidth = inJustDecode.outHeight;
                imgHeight = inJustDecode.outWidth;
            }

            log.debug("imgHeight " + imgHeight);
            log.debug("imgWidth " + imgWidth);

            // Both sides must meet their limit: 3000x4000 against 1080x1920 passes, while
            // 3000x1500 against the same limits fails on height.
            if (imgWidth >= width && imgHeight >= height)
                return Result.SUCCESS;

            return Result.WRONG_SIZE;
        } catch (OutOfMemoryError | IOException e) {
            return Result.ERROR;
        }
    }

    /**
     * A "content" scheme goes through the ContentResolver; every other scheme is treated as a file
     * path.
     */
    public static Bitmap decode(Uri uri, int maxSize) {
        if (uri.getScheme().equals("content")) {
            return decodeFileFromRes(uri, maxSize);
        } else {
            return decodeFile(uri, maxSize);
        }
    }

    /**
     * Returns null on any failure, and the caller owns and must close the stream.
     */
    public static InputStream getInputStream(Uri uri) {
        try {
            if (uri.getScheme().equals("content")) {
                return App.getContext().getContentResolver().openInputStream(uri);
            } else {
                return new FileInputStream(uri.getPath());
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compresses the bitmap to JPEG, then passes those bytes with a fresh stream over the original
     * source to GeoTagImage.writeExifToStream and returns what it wrote. Any exception gives null.
     */
    private static byte[] toByteArray(Uri uri, Bitmap bitmap) {
        try {
            InputStream fileStream;
            ByteArrayOutputStream outputStream = null;

            outputStream = new ByteArrayOutputStream();
            byte[] bytes = BitmapUtils.bitmapToBytes(bitmap);

            if (uri.getScheme().equals("content")) {
                fileStream = App.getContext().getContentResolver().openInputStream(uri);
            } else {
                fileStream = new FileInputStream(uri.getPath());
            }

            GeoTagImage.writeExifToStream(fileStream, bytes, outputStream);

            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On OutOfMemoryError it retries with the bound divided by 1.2, for example 1200, then 1000,
     * then 833. The streams are already closed by try-with-resources when the catch runs.
     */
    public static Bitmap decodeFile(Uri uri, int maxSize) {
        //Decode image size
        try (InputStream streamBound = new FileInputStream(uri.getPath());
             InputStream streamDraw = new FileInputStream(uri.getPath());
             BufferedInputStream streamExif = new BufferedInputStream(new FileInputStream(uri.getPath()))) {

            Matrix matrix = getRotationMatrix(streamExif);

            Bitmap bitmap = getScaledBitmap(streamBound, streamDraw, maxSize);

            if (bitmap == null) return bitmap;

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return decodeFile(uri, (int) (maxSize / 1.2));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same steps as decodeFile, but all three streams come from the ContentResolver, and the bound
     * is divided by 1.3 on each OutOfMemoryError retry.
     */
    public static Bitmap decodeFileFromRes(Uri uri, int maxSize) {
        //Decode image size
        ContentResolver contentResolver = App.getContext().getContentResolver();
        try (InputStream streamBound = contentResolver.openInputStream(uri);
             InputStream streamDraw = contentResolver.openInputStream(uri);
             BufferedInputStream streamExif = new BufferedInputStream(contentResolver.openInputStream(uri))) {

            Matrix matrix = getRotationMatrix(streamExif);

            Bitmap bitmap = getScaledBitmap(streamBound, streamDraw, maxSize);

            if (bitmap == null) return bitmap;

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            return bitmap;
        } catch (OutOfMemoryError e) {
            return decodeFileFromRes(uri, (int) (maxSize / 1.3));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Bounds are swapped for 90 and 270 degrees before the ratio is taken, so the sample size
     * matches the displayed orientation. width and height must be nonzero.
     */
    private static Bitmap getScaledBitmapDayBlog(InputStream streamBound, InputStream streamDraw, int width, int height, int angle) throws OutOfMemoryError {
        BitmapFactory.Options inJustDecode = new BitmapFactory.Options();
        inJustDecode.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(streamBound, null, inJustDecode);

        int imgWidth = inJustDecode.outWidth;
        int imgHeight = inJustDecode.outHeight;

        if (angle == 90 || angle == 270) {
            imgWidth = inJustDecode.outHeight;
            imgHeight = inJustDecode.outWidth;
        }

        // Integer division happens before the cast, so each ratio is floored: 3000x4000 against
        // 1080x1920 gives min(2, 2) = 2. An image smaller than the target gives 0, which
        // BitmapFactory treats as 1.
        double scale = Math.min((double) (imgWidth / width), (double) (imgHeight / height));

        log.debug("outWidth " + inJustDecode.outWidth);
        log.debug("outHeight " + inJustDecode.outHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds a sample size down to a power of two, so a scale of 3 decodes at 2.
        options.inSampleSize = (int) scale;

        log.debug("scale " + options.inSampleSize);

        // A separate stream is needed because the bounds pass already consumed streamBound.
        return BitmapFactory.decodeStream(streamDraw, null, options);
    }

    /**
     * Example for a 4000x3000 image with bound 1200: scale 2 gives 2000x1500, still at or above
     * 1200, and scale 4 gives 1000x750, which ends the loop. The result can therefore fall below
     * the bound on both sides. A failed bounds decode leaves -1 sizes, so scale stays 1.
     */
    private static Bitmap getScaledBitmap(InputStream streamBound, InputStream streamDraw, int maxSize) throws OutOfMemoryError {
        BitmapFactory.Options inJustDecode = new BitmapFactory.Options();
        inJustDecode.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(streamBound, null, inJustDecode);
        int scale = 1;
        while (inJustDecode.outWidth / scale >= maxSize &&
                inJustDecode.outHeight / scale >= maxSize) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;

        return BitmapFactory.decodeStream(streamDraw, null, options);
    }

    /**
     * Files are named by the current time in milliseconds inside the public Pictures folder.
     * Failures are only printed, and the caller gets no completion signal.
     */
    public static void saveToGallery(final Uri uri) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + File.separator + "Dorrador";

                File dir = new File(imageDirectory);
                dir.mkdirs();

                File imageFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
                if (!dir.exists())
                    dir.mkdirs();

                // Decodes through the file-path branch with a bound of 1000, already rotated
                // upright before it is re-encoded.
                Bitmap bitmap = decodeFile(uri, 1000);

                if (bitmap != null) {
                    byte[] data = BitmapUtils.bitmapToBytes(bitmap);
                    try {
                        IOUtils.writeToFile(data, imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Maps EXIF orientation to a clockwise angle: 3 to 180, 6 to 90 and 8 to 270. The mirrored
     * values 2, 4, 5 and 7, and unknown values, give 0, so mirroring is ignored. An empty
     * directory list or a failed read ends in the catch and returns 0.
     */
    private static int getRotationAngle(BufferedInputStream bis) {
        try {
            ExifIFD0Directory exifIFD0Directory = ImageMetadataReader.readMetadata(bis).getDirectoriesOfType(ExifIFD0Directory.class).iterator().next();
            int rotate = 0;
            int orientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
            switch (orientation) {
                case 1:
                    break;
                case 2: // Flip X
                    break;
                case 3: // PI rotation
                    rotate = 180;
                    break;
                case 4: // Flip Y
                    break;
                case 5: // - PI/2 and Flip X
                    break;
                case 6: // -PI/2 and -width
                    rotate = 90;
                    break;
                case 7: // PI/2 and Flip
                    break;
                case 8: // PI / 2
                    rotate = 270;
                    break;
                default:
                    break;
            }
            return rotate;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Uses the same orientation mapping as getRotationAngle but returns a rotation Matrix, or null
     * instead of 0 when reading fails.
     */
    private static Matrix getRotationMatrix(BufferedInputStream bis) {
        try {
            ExifIFD0Directory exifIFD0Directory = ImageMetadataReader.readMetadata(bis).getDirectoriesOfType(ExifIFD0Directory.class).iterator().next();
            int rotate = 0;
            int orientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
            switch (orientation) {
                case 1:
                    break;
                case 2: // Flip X
                    break;
                case 3: // PI rotation
                    rotate = 180;
                    break;
                case 4: // Flip Y
                    break;
                case 5: // - PI/2 and Flip X
                    break;
                case 6: // -PI/2 and -width
                    rotate = 90;
                    break;
                case 7: // PI/2 and Flip
                    break;
                case 8: // PI / 2
                    rotate = 270;
                    break;
                default:
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            return matrix;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * JPEG at quality 80. Returns null when compress reports failure.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos))
            return null;
        return baos.toByteArray();
    }

    public enum Result {
        SUCCESS, ERROR, WRONG_ORIENTATION, WRONG_SIZE
    }

    public static void setLocation(Uri uri, LocationWithSpeed locationWithSpeed) {
    }

    /**
     * Returns a new filtered bitmap rotated clockwise by angle degrees. The input bitmap is left
     * as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The source is read through the ContentResolver and the target is written to its path.
     * Exceptions are only printed.
     */
    public static void copy(Uri src, Uri target) {
        try {
            InputStream inputStream = App.getContext().getContentResolver().openInputStream(src);
            File outputFile = new File(target.getPath());
            OutputStream outputStream = new FileOutputStream(outputFile);

            IOUtils.copyStreamToStream(inputStream, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-encodes as JPEG at quality 80 and leaves writing targetFile, along with the location, to
     * GeoTagImage.setExifGPSTag.
     */
    public static void copy(Bitmap bitmap, File targetFile, Location location) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            byte[] imageData = out.toByteArray();
            // toByteArray already returned its own copy, so clearing the buffer does not affect
            // imageData.
            out.reset();

            GeoTagImage.setExifGPSTag(imageData, targetFile, location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the plain JPEG bytes with no metadata. Every exception is swallowed.
     */
    public static void copy(Bitmap bitmap, File targetFile) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            byte[] imageData = out.toByteArray();
            out.reset();

            try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                outputStream.write(imageData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Width is fixed at 200 and height keeps the aspect ratio: 1200x900 gives 200 / 1.333, rounded
     * to 150. Scaling is unfiltered, and the file sits next to the source with "_preview"
     * appended.
     */
    public static void createPreview(Bitmap bitmap, Uri uri) {
        try {
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            int height = Math.round(200 / aspectRatio);
            Bitmap previewBitmap = Bitmap.createScaledBitmap(bitmap, 200, height, false);

            File previewFile = new File(uri.getPath() + "_preview");
            copy(previewBitmap, previewFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs fixImageSync on a new thread per call, with no completion signal.
     */
    public static void fixImage(final Uri uri) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fixImageSync(uri);
            }
        });
        thread.start();
    }

    public static void fixImageSync(Uri uri) {

        InputStream inputStream = getInputStream(uri);

        // The location must be read before copy overwrites the file at the same path.
        Location location = GeoTagImage.getLocation(inputStream);

        // decode picks the content or file branch. Note that the target file below always comes
        // from uri.getPath().
        Bitmap bitmap = decode(uri, MAX_TRAINING_SIZE);

        if (bitmap == null)
            return;

        File targetFile = new File(uri.getPath());

        copy(bitmap, targetFile, location);

        createPreview(bitmap, uri);

        // Recycled only after both the full image and the preview are written, since both use this
        // bitmap.
        bitmap.recycle();
    }

    /**
     * Images are cached in memory and on disk, and decoded with integer sample sizes. LIFO order
     * serves the most recent request first.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();

        // The singleton ignores a second init while it is initialized, so it is destroyed first to
        // make the new configuration take effect.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(config);
    }
}
