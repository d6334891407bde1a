/*
 * Exercises ConfigHandler directly on a temp dir laid out as config, repo/global, backups and
 * repo-backups. The tests cover push and fetch, the skip and failure outcomes, snapshot pruning,
 * the exit-time rewrite, restore, and export followed by import. Each test gets a fresh dir and a
 * handler built with 2, which keeps 2 snapshots.
 */
package com.misatra.configswitch.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misatra.configswitch.core.PackReport;
import com.misatra.configswitch.core.SyncOutcome;
import com.misatra.configswitch.core.SyncReport;
import com.misatra.configswitch.discovery.BackupSnapshot;
import com.misatra.configswitch.repo.ConfigPaths;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigHandlerTest {
    @TempDir
    Path dir;
    private final ConfigHandler handler = new ConfigHandler(2);

    /**
     * Builds one ConfigPaths per relative path: the active file under config, its repo copy under
     * repo/global, its backup under backups/<timeStamp>, and the backups root. Entries given the
     * same stamp share one snapshot folder.
     */
    private ConfigPaths paths(String relativePath, String timeStamp) {
        return new ConfigPaths(relativePath, dir.resolve("config").resolve(relativePath),
                dir.resolve("repo/global").resolve(relativePath),
                dir.resolve("backups").resolve(timeStamp).resolve(relativePath), dir.resolve("backups"), "");
    }

    private void write(String path, String content) throws Exception {
        Files.createDirectories(dir.resolve(path).getParent());
        Files.writeString(dir.resolve(path), content);
    }

    private String read(String path) throws Exception {
        return Files.readString(dir.resolve(path));
    }

    @Test
    void pushThenFetchBacksUpTheReplacedFile() throws Exception {
        write("config/a.json", "pushed");
        write("config/folder/deep/b.toml", "b");
        // The folder entry is copied with everything below it, so deep/b.toml reaches the repo.
        assertEquals(new SyncReport(SyncOutcome.SUCCESS, 2),
                handler.pushActiveToGlobal(List.of(paths("a.json", "1"), paths("folder", "1"))));
        assertEquals("b", read("repo/global/folder/deep/b.toml"));
        write("config/a.json", "local");
        assertEquals(new SyncReport(SyncOutcome.SUCCESS, 1), handler.fetchGlobalToActive(List.of(paths("a.json", "2"))));
        assertEquals("pushed", read("config/a.json"));
        // Fetch backs up the replaced "local" under the snapshot named by the stamp, 2, before
        // writing the repo's "pushed" over it.
        assertEquals("local", read("backups/2/a.json"));
    }

    @Test
    void nothingToCopyIsSkippedAndAnIoErrorFails() throws Exception {
        // Nothing to copy, whether an empty list or a missing source file, gives SKIPPED rather
        // than FAILED.
        assertEquals(SyncOutcome.SKIPPED, handler.pushActiveToGlobal(List.of()).outcome());
        assertEquals(SyncOutcome.SKIPPED, handler.fetchGlobalToActive(List.of(paths("missing.json", "1"))).outcome());
        write("config/a.json", "a");
        // A plain file named repo keeps repo/global from being created, and the IO error comes
        // back as FAILED instead of being thrown.
        write("repo", "a file where the repo folder should be");
        assertEquals(SyncOutcome.FAILED, handler.pushActiveToGlobal(List.of(paths("a.json", "1"))).outcome());
    }

    @Test
    void fetchKeepsOnlyTheNewestSnapshots() throws Exception {
        write("backups/1/old.json", "1");
        write("backups/2/old.json", "2");
        write("repo/global/a.json", "new");
        write("config/a.json", "old");
        // Starting from snapshots 1 and 2, stamp 3 makes a third; with room for only 2, the
        // oldest, 1, is removed.
        handler.fetchGlobalToActive(List.of(paths("a.json", "3")));
        try (Stream<Path> snapshots = Files.list(dir.resolve("backups"))) {
            assertEquals(List.of("2", "3"), snapshots.map(path -> path.getFileName().toString()).sorted().toList());
        }
    }

    @Test
    void atExitOnlyAFileBackToItsOldContentIsFetchedAgain() throws Exception {
        write("repo/global/reverted.json", "fetched");
        write("repo/global/edited.json", "fetched");
        write("config/reverted.json", "old");
        write("config/edited.json", "old");
        // Both files go from "old" to "fetched". Afterwards reverted.json is set back to "old",
        // its content before the fetch, and edited.json to new text; applyPendingRewrites fetches
        // only the first again.
        handler.fetchGlobalToActive(List.of(paths("reverted.json", "1"), paths("edited.json", "1")));
        write("config/reverted.json", "old");
        write("config/edited.json", "edited");
        handler.applyPendingRewrites();
        assertEquals("fetched", read("config/reverted.json"));
        assertEquals("edited", read("config/edited.json"));
    }

    @Test
    void restoreCopiesTheSnapshotOverTheTarget() throws Exception {
        write("backups/1/sub/a.json", "backed up");
        write("config/sub/a.json", "current");
        // The snapshot names its files relative to its own folder, so backups/1/sub/a.json is
        // copied to config/sub/a.json.
        SyncReport report = handler.restore(new BackupSnapshot("1", List.of(Path.of("sub/a.json"))),
                dir.resolve("config"), dir.resolve("backups"));
        assertEquals(new SyncReport(SyncOutcome.SUCCESS, 1), report);
        assertEquals("backed up", read("config/sub/a.json"));
    }

    @Test
    void importBacksUpTheRepoAndUnpacksTheExport() throws Exception {
        write("repo/global/a.json", "exported");
        write("repo/mappings.txt", "a.json=\n");
        Path zip = dir.resolve("exports/out.zip");
        assertEquals(new PackReport(PackReport.outcome.SUCCESS, 2, zip),
                handler.exportRepo(dir.resolve("repo"), zip, "1.21.1"));
        write("repo/global/a.json", "changed");
        // Import writes "exported" back over "changed" and keeps a copy of the repo it replaced
        // under repo-backups.
        assertEquals(PackReport.outcome.SUCCESS,
                handler.importRepo(dir.resolve("repo"), zip, dir.resolve("repo-backups")).outcome());
        assertEquals("exported", read("repo/global/a.json"));
        try (Stream<Path> backups = Files.walk(dir.resolve("repo-backups"))) {
            assertTrue(backups.anyMatch(path -> path.endsWith("global/a.json")));
        }
        // A .zip that is not a zip archive at all is reported as NOT_A_PACKAGE.
        write("not-a-package.zip", "plain text");
        assertEquals(PackReport.outcome.NOT_A_PACKAGE,
                handler.importRepo(dir.resolve("repo"), dir.resolve("not-a-package.zip"), dir.resolve("repo-backups")).outcome());
    }
}
