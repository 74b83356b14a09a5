package com.dorrador.tracknblog.utils;

import android.os.Environment;

import org.apache.log4j.Level;

import java.io.File;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * Sends log4j output to logcat and to a file a day, "Dorrador/&lt;ddMMyyyy&gt;.txt" on external
 * storage, where BugReportFragment lists the days and BugReportSender collects the files.
 */
public class Logger {

    public static void configure() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Dorrador");
        dir.mkdirs();
        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(new File(dir, DateFormat.getFileName() + ".txt").getAbsolutePath());
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
    }
}
