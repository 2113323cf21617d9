/*
 * Looks up Android system properties in a map filled by running getprop once through a shell and
 * parsing each "[key]: [value]" line. The map is built on the first call and never refreshed, so
 * later property changes are not seen.
 */
package com.veltevio.sdkf.device;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SystemProperties {

    private static Map<String, String> propCache;

    public static String getSystemProperty(Context pContext, String key) {
        if (key == null || key.trim().equals("")) {
            return null;
        }

        if (propCache == null) {
            propCache = new HashMap<>();
            List<String> lines = ProcessUtil.runCommand(pContext,
                    new String[]{"/system/bin/sh", "-c", "getprop"});
            if (lines != null && lines.size() > 0) {
                Pattern pt = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
                Matcher mt;
                for (String line : lines) {
                    mt = pt.matcher(line);
                    if (mt.find()) {
                        propCache.put(mt.group(1), mt.group(2));
                    }
                }
            }
        }

        // A missing key gives null, and so does every key when getprop failed and left the map
        // empty.
        if (propCache.containsKey(key)) {
            return propCache.get(key);
        }

        return null;
    }
}
