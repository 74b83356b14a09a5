/*
 * Builds and sends a multipart bug report holding the text, device model, platform, app version,
 * SDK level, an optional zip of log files for the chosen dates, and screenshots read from content
 * URIs. Files and images are read fully into memory before sendReport is called. Exceptions from
 * reading them or from the call propagate out of execute, and the result is always null.
 */
package com.dorrador.tracknblog.api.async;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.api.http.ZipWrapper;
import com.dorrador.tracknblog.utils.DateFormat;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.sanselan.util.IOUtils;
import org.joda.time.DateTime;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class BugReportSender extends ServerRequest<Object>{

    String text;
    List<DateTime> dates;
    List<Uri> pictures;

    public BugReportSender(String text, List<DateTime> dates, List<Uri> pictures) {
        this.dates = dates;
        this.pictures = pictures;
        this.text = text;
    }

    @Override
    public Object execute() throws Exception {
        // Log files are read from an "Dorrador" folder on external storage.
        File appDirectory = new File( Environment.getExternalStorageDirectory() + File.separator + "Dorrador" );

        List<File> logs = new ArrayList<File>();

        if(!dates.isEmpty()) {
            for(DateTime date : dates) {

                // Each date becomes a file-name prefix; every file in the folder whose name starts
                // with it is collected.
                String filterFileName = DateFormat.getFileName(date);
                File[] files = appDirectory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File f, String name) {
                        return name.startsWith(filterFileName);
                    }
                });

                // listFiles returns null when the folder is missing or unreadable, which just adds
                // no logs for that date.
                if(files != null) logs.addAll(Arrays.asList(files));
            }
        }

        byte[] zipBytes = null;

        // With no matching logs, no zip is built and the archive part is left out.
        if(!logs.isEmpty()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(baos));
            try{
                for(File f : logs) {
                    // Each whole log file is held in memory before being written as a flat zip
                    // entry named after the file.
                    byte[] buf = IOUtils.getFileBytes(f);

                    ZipEntry zipEntry = new ZipEntry(f.getName());
                    os.putNextEntry(zipEntry);

                    os.write(buf);
                    os.closeEntry();

                }
            } finally {
                os.close();
            }
            // Read only after close, which finishes the zip and flushes the buffered stream into
            // baos; reading earlier would give incomplete bytes.
            zipBytes = baos.toByteArray();
        }


        MultipartTypedOutput output = new MultipartTypedOutput();
        output.addPart("text", new TypedString(text));
        output.addPart("model", new TypedString(Build.MODEL));
        output.addPart("platform", new TypedString("Android"));
        // If package info cannot be read, the app_version part is simply omitted.
        try {
            PackageInfo info = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(),0);
            output.addPart("app_version", new TypedString(info.versionName));
        } catch (Exception e) {
        }
        output.addPart("os_version", new TypedString(String.valueOf(Build.VERSION.SDK_INT)));

        if(zipBytes != null)
            output.addPart("archive", new ZipWrapper("application/zip", zipBytes));

        // Each URI becomes its own part under the shared name "screenshots", labelled image/jpg
        // whatever the source format.
        for(Uri uri : pictures) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            InputStream inputStream = App.getContext().getContentResolver().openInputStream(uri);
            IOUtils.copyStreamToStream(inputStream, baos);

            output.addPart("screenshots", new ImageWrapper("image/jpg",baos.toByteArray()));
        }

        ApiRequest.getService().sendReport(output);

        return null;
    }
}
