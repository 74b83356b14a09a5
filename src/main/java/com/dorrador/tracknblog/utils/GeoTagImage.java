package com.dorrador.tracknblog.utils;

import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import org.apache.log4j.Logger;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.apache.sanselan.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * EXIF work on JPEG photos: the GPS position of a shot, and carrying a photo's EXIF over to its
 * re-encoded bytes.
 */
public class GeoTagImage {

    private static final Logger log = Logger.getLogger(GeoTagImage.class.getSimpleName());

    /**
     * Copies the photo at src to dest, with location written into its EXIF when there is one.
     */
    public static void markGeoTagImage(Uri src, Uri dest, Location location) {
        InputStream in = BitmapUtils.getInputStream(src);
        if (in == null) {
            return;
        }
        try {
            byte[] data;
            try {
                data = IOUtils.getInputStreamBytes(in);
            } finally {
                in.close();
            }
            File target = new File(dest.getPath());
            if (location != null) {
                setExifGPSTag(data, target, location);
            } else {
                OutputStream os = new FileOutputStream(target);
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
            }
        } catch (Exception e) {
            log.error("markGeoTagImage", e);
        }
    }

    /**
     * Writes imageData to targetFile, its EXIF holding the location's latitude and longitude; a
     * photo with neither EXIF nor location is written as it is.
     */
    public static void setExifGPSTag(byte[] imageData, File targetFile, Location location) throws Exception {
        TiffOutputSet outputSet = getOutputSet(readExif(imageData));
        if (location != null) {
            outputSet.setGPSInDegrees(location.getLongitude(), location.getLatitude());
        }
        OutputStream os = new FileOutputStream(targetFile);
        try {
            if (outputSet.getDirectories().isEmpty()) {
                os.write(imageData);
                return;
            }
            new ExifRewriter().updateExifMetadataLossless(imageData, os, outputSet);
        } finally {
            os.close();
        }
    }

    /**
     * Writes data to outputStream with the EXIF of the JPEG in exifSource; data goes unchanged
     * when the source has none.
     */
    public static void writeExifToStream(File exifSource, byte[] data, OutputStream outputStream) throws Exception {
        InputStream in = new FileInputStream(exifSource);
        try {
            writeExifToStream(in, data, outputStream);
        } finally {
            in.close();
        }
    }

    public static void writeExifToStream(InputStream exifSource, byte[] data, OutputStream outputStream) throws Exception {
        TiffImageMetadata exif = readExif(IOUtils.getInputStreamBytes(exifSource));
        if (exif == null) {
            outputStream.write(data);
            return;
        }
        new ExifRewriter().updateExifMetadataLossless(data, outputStream, exif.getOutputSet());
    }

    /**
     * The GPS position stored in the photo's EXIF, or null when it has none.
     */
    public static Location getLocation(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            TiffImageMetadata exif;
            try {
                exif = readExif(IOUtils.getInputStreamBytes(inputStream));
            } finally {
                inputStream.close();
            }
            if (exif == null || exif.getGPS() == null) {
                return null;
            }
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(exif.getGPS().getLatitudeAsDegreesNorth());
            location.setLongitude(exif.getGPS().getLongitudeAsDegreesEast());
            return location;
        } catch (Exception e) {
            log.debug("No location in the photo: " + e);
            return null;
        }
    }

    private static TiffImageMetadata readExif(byte[] jpeg) throws IOException {
        try {
            IImageMetadata metadata = Sanselan.getMetadata(jpeg);
            if (metadata instanceof JpegImageMetadata) {
                return ((JpegImageMetadata) metadata).getExif();
            }
        } catch (Exception e) {
            log.debug("No EXIF: " + e);
        }
        return null;
    }

    private static TiffOutputSet getOutputSet(TiffImageMetadata exif) throws Exception {
        TiffOutputSet outputSet = exif != null ? exif.getOutputSet() : null;
        return outputSet != null ? outputSet : new TiffOutputSet();
    }
}
