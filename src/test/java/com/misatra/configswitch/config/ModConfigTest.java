/*
 * Checks ModConfig.load on one file: a missing file is written out with maxBackupCount 10, a valid
 * value is read back, and text that does not parse gives the default 10 again.
 */
package com.misatra.configswitch.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModConfigTest {

    @Test
    void writesTheDefaultThenReadsAChangedValue(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("configswitch.json");
        assertEquals(10, ModConfig.load(file).maxBackupCount());
        assertTrue(Files.readString(file).contains("\"maxBackupCount\": 10"));
        Files.writeString(file, "{\"maxBackupCount\": 3}");
        assertEquals(3, ModConfig.load(file).maxBackupCount());
        Files.writeString(file, "{broken");
        assertEquals(10, ModConfig.load(file).maxBackupCount());
    }
}
