/*
 * Loads the EGM96 grid into memory once, usually on a background thread, and gives geoid heights
 * by bilinear interpolation between the four grid points around a position. Until loading
 * succeeds, queries return 0 and never block.
 */
package com.dorrador.tracknblog.utils.gps;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

import org.apache.log4j.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Geoid heights of the EGM96 model (res/raw/egm96.dat: a gzipped 15' grid of 721 rows from 90N to 90S
 * by 1440 columns from 0E eastwards, big-endian 16-bit centimetres), bilinearly interpolated.
 */
public class EGM96 {

    private static final int ROWS = 721;
    private static final int COLS = 1440;
    private static final double STEP = 0.25;

    private static final Logger log = Logger.getLogger(EGM96.class.getSimpleName());

    /**
     * Volatile, so a reader sees the array only once it is fully filled.
     */
    private static volatile short[] grid;

    public static void loadOffsetFileAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadOffsetFile();
            }
        }).start();
    }

    static synchronized void loadOffsetFile() {
        if (grid != null) {
            return;
        }
        // 721 × 1440 = 1,038,240 shorts, about 2 MB.
        short[] data = new short[ROWS * COLS];
        InputStream is = App.getContext().getResources().openRawResource(R.raw.egm96);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(is)));
            for (int i = 0; i < data.length; i++) {
                data[i] = in.readShort();
            }
            in.close();
            // Published only after a complete read; a truncated file throws EOFException, leaving
            // grid null so a later call can try again.
            grid = data;
        } catch (IOException e) {
            log.error("EGM96 grid not loaded", e);
        }
    }

    /**
     * Height of the geoid above the WGS84 ellipsoid in metres; 0 while the grid is not loaded.
     */
    public static double getAltitudeOffset(double lat, double lon) {
        short[] data = grid;
        if (data == null) {
            return 0;
        }
        // Moves lon into [0, 360), so -10 becomes 350.
        lon = ((lon % 360) + 360) % 360;
        double row = (90 - lat) / STEP;
        double col = lon / STEP;
        // Clamped so that row top+1 exists: lat -90 gives row 720, top 719, y 1.
        int top = Math.min((int) Math.floor(row), ROWS - 2);
        int left = (int) Math.floor(col) % COLS;
        // At lon 359.75, left is 1439 and right wraps to column 0.
        int right = (left + 1) % COLS;
        double y = row - top;
        double x = col - Math.floor(col);
        // For lat 45.1 and lon 10.3: row 179.6 gives top 179 and y 0.6; col 41.2 gives left 41 and
        // x 0.2.
        double topValue = value(data, top, left) + (value(data, top, right) - value(data, top, left)) * x;
        double bottomValue = value(data, top + 1, left) + (value(data, top + 1, right) - value(data, top + 1, left)) * x;
        return topValue + (bottomValue - topValue) * y;
    }

    private static double value(short[] data, int row, int col) {
        // Converts centimetres to metres.
        return data[row * COLS + col] / 100.0;
    }
}
