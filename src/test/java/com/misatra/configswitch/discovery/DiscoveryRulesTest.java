/*
 * Checks the rules that decide which config subfolders and file names count as mod config. It
 * covers the verdict and reason SubdirAnalyzer gives each folder of a sample config dir, the match
 * ConfigFlavor makes between a file name and a mod's name, and the path skip rule in
 * NonConfigFilter.
 */
package com.misatra.configswitch.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscoveryRulesTest {

    @Test
    void subdirVerdicts(@TempDir Path config) throws Exception {
        for (String file : new String[] {"flavored/flavored-extra.json", "parent/child/common.toml", "cache/a.json",
                "flat/a.json", "misc/data.bin"}) {
            Files.createDirectories(config.resolve(file).getParent());
            Files.writeString(config.resolve(file), "x");
        }
        // The flat-name set holds "Flat" while the folder is "flat", so that match ignores case;
        // toMap would also throw if any folder were reported twice.
        Map<String, String> verdicts = SubdirAnalyzer.analyze(config, Set.of("Flat")).entries().stream()
                .collect(Collectors.toMap(SubdirReport.Entry::relativePath, entry -> entry.verdict() + " " + entry.reason()));
        assertEquals(Map.of(
                "flavored", "ADOPTED FLAVOR",
                "parent", "ADOPTED SUBDIR",
                "parent/child", "ADOPTED FLAVOR",
                "cache", "SKIPPED BLACKLIST",
                "flat", "SKIPPED FLAT_FOUND",
                "misc", "UNRECOGNIZED NONE"), verdicts);
    }

    @Test
    void flavorAcronymAndSkipRules() {
        // Short names match by the initials of the mod name's capitalised parts: jc for
        // JourneyCompass and fb for Foo Bar.
        assertTrue(ConfigFlavor.isConfigLike("jc-waypoints.json", "JourneyCompass"));
        assertTrue(ConfigFlavor.isConfigLike("fb.json", "Foo Bar (Forge)"));
        assertFalse(ConfigFlavor.isConfigLike("fbf.dat", "Foo"));
        assertTrue(NonConfigFilter.isSkipped("mod/0123456789ABCDEF"));
        assertTrue(NonConfigFilter.isSkipped("Minimap_Per_World"));
        assertFalse(NonConfigFilter.isSkipped("journey/waypoints"));
    }
}
