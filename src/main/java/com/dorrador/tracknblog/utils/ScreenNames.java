package com.dorrador.tracknblog.utils;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Analytics screen names of the app's screens, read from res/raw/screen_names.properties
 * (class simple name = screen name).
 */
public class ScreenNames {

    private static final Logger log = Logger.getLogger(ScreenNames.class.getSimpleName());
    private static final Properties names = new Properties();

    public static void read() {
        InputStream is = App.getContext().getResources().openRawResource(R.raw.screen_names);
        try {
            names.load(is);
            is.close();
        } catch (IOException e) {
            log.error("Screen names not read", e);
        }
    }

    /**
     * The screen name of the class, or its simple name when none is listed.
     */
    public static String getName(Class<?> cls) {
        return names.getProperty(cls.getSimpleName(), cls.getSimpleName());
    }
}
