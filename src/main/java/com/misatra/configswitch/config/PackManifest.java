/*
 * JSON manifest written into every export zip under ENTRY_NAME; unpack rejects a package whose
 * format differs from DEFAULT_FORMAT.
 */
package com.misatra.configswitch.config;

public record PackManifest(
        int format,
        String exportedAt,
        String context) {
    public final static int DEFAULT_FORMAT = 1;
    public final static String ENTRY_NAME = "configswitch-export.json";
}
