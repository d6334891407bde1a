/*
 * Result of a pack or unpack: the outcome, the number of regular files written, and the package
 * path.
 */
package com.misatra.configswitch.core;

import java.nio.file.Path;

public record PackReport(PackReport.outcome outcome, int fileCount, Path location) {

    public enum outcome {
        SUCCESS,
        NOT_A_PACKAGE,
        IO_FAILED,
        CORRUPTED,
    }
}
