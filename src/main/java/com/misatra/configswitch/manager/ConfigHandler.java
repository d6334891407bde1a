/*
 * Carries out the copies that ConfigFileServices runs on its worker thread: push copies instance
 * configs into the repo, fetch backs up the instance's files and then overwrites them from the
 * repo, and restore copies a snapshot back. Every copy goes through copy, which walks files and
 * folders alike and counts regular files. A count of 0 makes the report SKIPPED. Fetch also
 * records each copied file with its pre-fetch hash in pendingRewrites, which a shutdown hook
 * checks at exit. Fetch and import trim their backup folders with prune.
 */
package com.misatra.configswitch.manager;

import com.misatra.configswitch.config.PackManifest;
import com.misatra.configswitch.config.RepoPacker;
import com.misatra.configswitch.core.IConfigFileService;
import com.misatra.configswitch.core.PackReport;
import com.misatra.configswitch.core.SyncOutcome;
import com.misatra.configswitch.core.SyncReport;
import com.misatra.configswitch.discovery.BackupSnapshot;
import com.misatra.configswitch.repo.ConfigPaths;
import com.misatra.configswitch.repo.ConfigRepo;
import com.misatra.configswitch.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Copies configs between this instance and the global repo, keeps backups, and packs the repo.
 */
public class ConfigHandler implements IConfigFileService {

    /**
     * Number of newest snapshot folders that prune keeps in a backup root.
     */
    private final int maxBackupCount;
    /** Fetched files to check once more when the game exits. */
    private final List<PendingRewrite> pendingRewrites = Collections.synchronizedList(new ArrayList<>());

    public ConfigHandler(int maxBackupCount) {
        this.maxBackupCount = maxBackupCount;
        // Registered once per handler; the hook thread runs applyPendingRewrites when the JVM
        // exits.
        Runtime.getRuntime().addShutdownHook(new Thread(this::applyPendingRewrites, "configswitch-rewrite"));
    }

    @Override
    public SyncReport pushActiveToGlobal(List<ConfigPaths> paths) {
        try {
            int count = 0;
            for (ConfigPaths path : paths) {
                // Selected configs with no file in the instance are skipped, not counted.
                if (Files.exists(path.active())) {
                    count += copy(path.active(), path.global(), null);
                }
            }
            // An IOException at any config ends the loop; copies already made stay in place, and
            // the report is FAILED with a count of 0.
            return report(count);
        } catch (IOException e) {
            Log.error("Push failed", e);
            return new SyncReport(SyncOutcome.FAILED, 0);
        }
    }

    @Override
    public SyncReport fetchGlobalToActive(List<ConfigPaths> paths) {
        try {
            int count = 0;
            Set<Path> backupRoots = new HashSet<>();
            for (ConfigPaths path : paths) {
                if (!Files.exists(path.global())) {
                    continue;
                }
                if (Files.exists(path.active())) {
                    // The current file goes to the snapshot folder of this request's timestamp
                    // before it is overwritten; a config missing here has nothing to back up.
                    copy(path.active(), path.backup(), null);
                    // Collected in a set, so each backup root is pruned once after all copies.
                    backupRoots.add(path.backupRoot());
                }
                // Passing the list queues a rewrite check for each file written.
                count += copy(path.global(), path.active(), pendingRewrites);
            }
            for (Path backupRoot : backupRoots) {
                prune(backupRoot);
            }
            return report(count);
        } catch (IOException e) {
            Log.error("Fetch failed", e);
            return new SyncReport(SyncOutcome.FAILED, 0);
        }
    }

    @Override
    public SyncReport restore(BackupSnapshot snapshot, Path targetRoot, Path backupRoot) {
        Path snapshotDir = backupRoot.resolve(snapshot.timeStamp());
        try {
            int count = 0;
            for (Path relativePath : snapshot.relativePaths()) {
                // Each snapshot path is resolved by its string against both roots; restore makes
                // no backup first and queues no rewrites.
                count += copy(snapshotDir.resolve(relativePath.toString()), targetRoot.resolve(relativePath.toString()), null);
            }
            return report(count);
        } catch (IOException e) {
            Log.error("Restore of {} failed", snapshot.timeStamp(), e);
            return new SyncReport(SyncOutcome.FAILED, 0);
        }
    }

    @Override
    public PackReport exportRepo(Path root, Path output, String currentVersion) {
        try {
            // The folder of the archive is created first; a failure returns IO_FAILED without
            // packing.
            Files.createDirectories(output.toAbsolutePath().getParent());
        } catch (IOException e) {
            Log.error("Could not create the folder of {}", output, e);
            return new PackReport(PackReport.outcome.IO_FAILED, 0, output);
        }
        return RepoPacker.pack(root, output,
                new PackManifest(PackManifest.DEFAULT_FORMAT, Instant.now().toString(), currentVersion));
    }

    @Override
    public PackReport importRepo(Path root, Path input, Path backupRoot) {
        // A new timestamped folder under the repo's backups, holding the whitelisted entries as
        // they were before the import.
        Path backup = backupRoot.resolve(ConfigRepo.timestamp());
        try {
            for (String name : RepoPacker.WHITE_LIST) {
                if (Files.exists(root.resolve(name))) {
                    copy(root.resolve(name), backup.resolve(name), null);
                }
            }
            // A failed backup or prune stops the import before anything is unpacked.
            prune(backupRoot);
        } catch (IOException e) {
            Log.error("Could not back up the repo before importing {}", input, e);
            return new PackReport(PackReport.outcome.IO_FAILED, 0, input);
        }
        return RepoPacker.unpack(root, input);
    }

    /**
     * Run at exit: a fetched file whose content is back to what it was before the fetch was
     * overwritten by a running mod, so it is fetched again; any other file is left alone.
     */
    void applyPendingRewrites() {
        // Iterating a synchronized list needs its lock held by hand; the lock also blocks adds
        // from a fetch running during the check.
        synchronized (pendingRewrites) {
            for (PendingRewrite rewrite : pendingRewrites) {
                try {
                    // An equal hash means the file holds its pre-fetch bytes again, so the fetched
                    // copy is written back. A file that was missing before the fetch has a stored
                    // hash of 0, and a missing target is skipped.
                    if (Files.isRegularFile(rewrite.target()) && hash(rewrite.target()) == rewrite.hashBeforeFetch()) {
                        Files.copy(rewrite.source(), rewrite.target(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    Log.warn("Could not rewrite {}", rewrite.target(), e);
                }
            }
            // Cleared so a second run does not repeat the checks.
            pendingRewrites.clear();
        }
    }

    private static SyncReport report(int fileCount) {
        return new SyncReport(fileCount == 0 ? SyncOutcome.SKIPPED : SyncOutcome.SUCCESS, fileCount);
    }

    /**
     * Copies a file, or a folder recursively, over target; queues a rewrite per file when
     * rewrites is given. Returns the number of regular files copied.
     */
    private static int copy(Path source, Path target, List<PendingRewrite> rewrites) throws IOException {
        int count = 0;
        try (Stream<Path> walk = Files.walk(source)) {
            for (Path from : walk.toList()) {
                // Files.walk yields source itself first; for a single file, relativize gives an
                // empty path, so "to" is target itself.
                Path to = target.resolve(source.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                    continue;
                }
                Files.createDirectories(to.getParent());
                // Hashed before the overwrite; a target that does not exist yet hashes to 0.
                int hashBeforeFetch = rewrites != null ? hash(to) : 0;
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                if (rewrites != null) {
                    rewrites.add(new PendingRewrite(to, from, hashBeforeFetch));
                }
                count++;
            }
        }
        return count;
    }

    private static int hash(Path file) throws IOException {
        // Arrays.hashCode over the whole content; 0 for anything that is not a regular file.
        return Files.isRegularFile(file) ? Arrays.hashCode(Files.readAllBytes(file)) : 0;
    }

    /** Keeps only the newest maxBackupCount snapshot folders (their names are timestamps). */
    private void prune(Path backupRoot) throws IOException {
        if (!Files.isDirectory(backupRoot)) {
            return;
        }
        List<Path> old;
        try (Stream<Path> dirs = Files.list(backupRoot)) {
            // Timestamp names sort lexicographically in time order, so reverse order is newest
            // first; with maxBackupCount 10 and 12 folders, the two oldest are skipped past and
            // deleted. Plain files in the root are ignored.
            old = dirs.filter(Files::isDirectory).sorted(Comparator.reverseOrder()).skip(maxBackupCount).toList();
        }
        for (Path dir : old) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order deletes children before their folders, so each folder is empty
                // when it is deleted.
                for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }
}
