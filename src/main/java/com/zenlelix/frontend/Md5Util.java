package com.zenlelix.frontend;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.HashingSink;
import okio.Okio;

public class Md5Util {
    /**
     * The file's MD5 as 32 lower-case hex digits, or null when the file cannot be read.
     */
    public static String getFileMd5(String path) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            HashingSink sink = HashingSink.md5(Okio.blackhole());
            source.readAll(sink);
            return sink.hash().hex();
        } catch (IOException e) {
            return null;
        }
    }
}
