/*
 * Drives the config screen end to end by typing launcher commands into the shared TestGame: it
 * opens the screen with the key binding, presses buttons by their labels, drops files and waits,
 * then reads the status lines the screen draws. Push and fetch move files between the game's
 * config folder and the repo's global folder. Restore copies a backup snapshot back, and export
 * and import send the repo through a zip. All tests share one game dir and repo for the whole run,
 * so each works on files of its own name, and any check that lists a shared folder must tolerate
 * what other tests left there.
 */
package com.misatra.configswitch.client.gui;

import static com.misatra.configswitch.TestGame.GAME_DIR;
import static com.misatra.configswitch.TestGame.REPO;
import static com.misatra.configswitch.TestGame.run;
import static com.misatra.configswitch.TestGame.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The screen's jobs, typed into the launcher as a user would. */
class ConfigScreenTest {
    private static final Path CONFIG = GAME_DIR.resolve("config");

    private static void write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    @Test
    void pushCopiesTheSelectedConfigAndRecordsItsMod() throws Exception {
        // Both loaded ids are in the name; the longer one, configswitch, is its mod.
        write(CONFIG.resolve("minecraft-configswitch-push.json"), "pushed");
        // Pressing Push before ticking any row copies nothing and reports skipped with 0 files; a
        // row is ticked by pressing its label, "[ ] file - mod name".
        run("key key.configswitch.open", "press Push", "wait");
        assertTrue(texts().contains("Push: skipped, nothing to copy, 0 files"));
        run("press [ ] minecraft-configswitch-push.json - Config Switch", "press Push", "wait");
        assertTrue(texts().contains("Push: done, 1 files"));
        // The pushed copy lands under the repo's global folder, and mappings.txt gains a
        // file=modid line for it.
        assertEquals("pushed", Files.readString(REPO.resolve("global/minecraft-configswitch-push.json")));
        assertTrue(Files.readAllLines(REPO.resolve("mappings.txt"))
                .contains("minecraft-configswitch-push.json=configswitch"));
    }

    @Test
    void fetchReplacesTheActiveConfigAndBacksItUp() throws Exception {
        write(REPO.resolve("global/fetch.json"), "from repo");
        write(CONFIG.resolve("fetch.json"), "local");
        run("key key.configswitch.open", "press [ ] fetch.json - no mod", "press Fetch", "wait");
        assertTrue(texts().contains("Fetch: done, 1 files"));
        assertEquals("from repo", Files.readString(CONFIG.resolve("fetch.json")));
        List<String> backedUp = new ArrayList<>();
        try (Stream<Path> snapshots = Files.list(GAME_DIR.resolve("configswitch/backups"))) {
            // Snapshots made by other tests lack fetch.json and are passed over, so the single
            // "local" found shows the replaced content was backed up exactly once.
            for (Path file : snapshots.map(snapshot -> snapshot.resolve("fetch.json")).toList()) {
                if (Files.exists(file)) {
                    backedUp.add(Files.readString(file));
                }
            }
        }
        assertEquals(List.of("local"), backedUp);
    }

    @Test
    void restoreBringsTheSnapshotBack() throws Exception {
        // A snapshot is a folder under configswitch/backups, listed on the Restore page as its
        // name followed by its file count.
        write(GAME_DIR.resolve("configswitch/backups/19990101-000000/restore.json"), "backed up");
        write(CONFIG.resolve("restore.json"), "current");
        run("key key.configswitch.open", "press Restore", "press 19990101-000000 - 1 files", "wait");
        assertTrue(texts().contains("Restore: done, 1 files"));
        assertTrue(texts().contains("[ ] restore.json - no mod"));
        assertEquals("backed up", Files.readString(CONFIG.resolve("restore.json")));
    }

    @Test
    void exportedZipIsImportedByADrop() throws Exception {
        write(REPO.resolve("global/export.json"), "exported");
        // Appending keeps the lines earlier tests recorded; the empty value after "=" maps
        // export.json to no mod, as the row label checked at the end shows.
        Files.writeString(REPO.resolve("mappings.txt"), "export.json=\n", StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        run("key key.configswitch.open", "press Export", "wait");
        assertTrue(texts().contains("Export done"));
        Path zip;
        try (Stream<Path> exports = Files.list(REPO.resolve("exports"))) {
            // findFirst relies on the exports folder holding only this test's zip.
            zip = exports.findFirst().orElseThrow();
        }
        Files.delete(REPO.resolve("global/export.json"));
        run("press Close", "press Import", "drop " + zip, "wait");
        assertTrue(texts().contains("Import done"));
        assertEquals("exported", Files.readString(REPO.resolve("global/export.json")));
        run("press Close");
        assertTrue(texts().contains("[ ] export.json - no mod"));
    }

    @Test
    void droppedFileThatIsNotAZipKeepsThePanelWaiting() throws Exception {
        write(CONFIG.resolve("dropped.json"), "{}");
        run("key key.configswitch.open", "press Import", "drop " + CONFIG.resolve("dropped.json"));
        // A dropped file without the .zip extension is refused with this message, and the panel
        // keeps offering Cancel instead of importing.
        assertTrue(texts().contains("Only .zip packages can be imported"));
        assertTrue(texts().contains("Cancel"));
        run("press Cancel");
        assertFalse(texts().contains("Cancel"));
    }
}
