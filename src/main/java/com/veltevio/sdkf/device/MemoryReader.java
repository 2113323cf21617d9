/*
 * Parses /proc/meminfo line by line into a MemoryInfo, keeping five fields converted from kB to
 * bytes. An I/O error, or a value that is not a number on any line, discards everything read so
 * far and yields an all-zero MemoryInfo.
 */
package com.veltevio.sdkf.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the system's memory from /proc/meminfo.
 */
public final class MemoryReader {

    /**
     * In bytes. All zero when /proc/meminfo can not be read; available stays 0 on kernels that do
     * not report it.
     */
    public static class MemoryInfo {
        public long total;
        public long free;
        public long available;
        public long buffers;
        public long cached;
    }

    public static MemoryInfo read() {
        MemoryInfo info = new MemoryInfo();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Lines such as "MemTotal:       16318468 kB".
            for (String line; (line = reader.readLine()) != null; ) {
                // "MemTotal:       16318468 kB" splits into ["MemTotal:", "16318468", "kB"], which
                // gives 16318468 × 1024 = 16710111232 bytes.
                String[] parts = line.split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                // Every line with two tokens is parsed, not just the five kept, so a non-numeric
                // second token on any line throws NumberFormatException.
                long bytes = Long.parseLong(parts[1]) * 1024;
                if (parts[0].equals("MemTotal:")) {
                    info.total = bytes;
                } else if (parts[0].equals("MemFree:")) {
                    info.free = bytes;
                } else if (parts[0].equals("MemAvailable:")) {
                    info.available = bytes;
                } else if (parts[0].equals("Buffers:")) {
                    info.buffers = bytes;
                } else if (parts[0].equals("Cached:")) {
                    info.cached = bytes;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return new MemoryInfo();
        }
        return info;
    }
}
