/*
 * Opens the APK at the application's sourceDir as a ZipFile and returns channel data in one of two
 * forms. One is a Channel map built from the zip comment; the other is the UTF-8 text of a named
 * entry. Both close the zip through try-with-resources and return null for the failures they
 * catch.
 */
package com.u2020.sdk.mc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Reads the channel info from the installed APK, opened as a zip.
 */
public class MCReader {

    /**
     * The APK's zip comment is a JSON object whose "extraInfo" object is the channel's map, each
     * value as its text, so a numeric id reads as a quoted one. No comment, no file or bad JSON
     * gives null.
     */
    public static Channel getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            // For {"extraInfo":{"ksAppId":"90001","ksAppName":"demo_game"}} the map holds two
            // string entries; a comment with no extraInfo object throws here and also ends in
            // null.
            JSONObject extraInfo = new JSONObject(apk.getComment()).getJSONObject("extraInfo");
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = extraInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, extraInfo.getString(key));
            }
            return new Channel(map);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of one entry of the APK, or null when it or the APK is missing.
     */
    public static String getChannel(Context context, String entryName) {
        // Only IOException is caught here, so any other exception reaches the caller, unlike the
        // comment reader.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            InputStream in = apk.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or -1; the entry's stream is closed with the ZipFile when
            // the try block ends.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after the whole entry is read, so a multibyte UTF-8
            // character split across two buffers stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
