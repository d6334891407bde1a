/*
 * Feeds RepoPacker.unpack a series of bad zip packages and checks that each is refused with the
 * expected outcome. After every case, the repo's folder tree must be exactly as it was. The zip
 * helper writes the manifest entry first, when one is given, then each entry with its own name as
 * content.
 */
package com.misatra.configswitch.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.misatra.configswitch.core.PackReport;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepoPackerTest {
    private static final String MANIFEST = "{\"format\":1}";

    @TempDir
    Path dir;
    /**
     * Counts the zips built in this test so each gets a new file name and none overwrites a case
     * still to be run.
     */
    private int zips;

    /** A zip with the given manifest (none when null) and entries, each holding its own name. */
    private Path zip(String manifest, String... entries) throws Exception {
        Path zip = dir.resolve("package" + zips++ + ".zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
            if (manifest != null) {
                zos.putNextEntry(new ZipEntry(PackManifest.ENTRY_NAME));
                zos.write(manifest.getBytes(StandardCharsets.UTF_8));
            }
            for (String entry : entries) {
                zos.putNextEntry(new ZipEntry(entry));
                zos.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    private List<Path> files(Path root) throws Exception {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.sorted().toList();
        }
    }

    @Test
    void rejectedPackagesLeaveTheRepoUntouched() throws Exception {
        // The repo sits one level below parent and the whole of parent is compared, so an entry
        // that escapes the repo by "../" would show up too.
        Path repo = dir.resolve("parent/repo");
        Files.createDirectories(repo.resolve("global"));
        Files.writeString(repo.resolve("global/kept.json"), "kept");
        List<Path> before = files(dir.resolve("parent"));
        // A format of 2 gives NOT_A_PACKAGE just like a missing manifest, while a manifest that is
        // not JSON, an escaping path, or a file that another entry also needs as a folder is
        // CORRUPTED. Only entries that clash with kept.json, a file already on disk, give
        // IO_FAILED.
        Object[][] cases = {
                {zip(MANIFEST, "global/a.json", "../outside.json"), PackReport.outcome.CORRUPTED},
                {zip(null, "global/a.json"), PackReport.outcome.NOT_A_PACKAGE},
                {zip("{\"format\":2}", "global/a.json"), PackReport.outcome.NOT_A_PACKAGE},
                {zip("{not json", "global/a.json"), PackReport.outcome.CORRUPTED},
                {zip(MANIFEST, "global/a.json", "global/a.json/b.json"), PackReport.outcome.CORRUPTED},
                {zip(MANIFEST, "global/b/c.json", "global/b"), PackReport.outcome.CORRUPTED},
                {zip(MANIFEST, "global/a.json", "global/kept.json/x.json"), PackReport.outcome.IO_FAILED},
                {zip(MANIFEST, "global/kept.json/"), PackReport.outcome.IO_FAILED},
        };
        for (Object[] rejected : cases) {
            assertEquals(rejected[1], RepoPacker.unpack(repo, (Path) rejected[0]).outcome(), rejected[0].toString());
            // Checked after every case, so even the IO_FAILED ones must leave no partial folder or
            // file behind.
            assertEquals(before, files(dir.resolve("parent")));
        }
    }
}
