package com.misatra.configswitch.config;

import com.misatra.configswitch.core.PackReport;
import com.misatra.configswitch.util.Log;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips the whitelisted parts of a config repo together with a manifest, and unpacks such zips,
 * validating every entry before writing any.
 */
public final class RepoPacker {

    /**
     * Specifies the top-level files and directories within the repository
     * that are included in the export package.
     */
    public static final List<String> WHITE_LIST = List.of(
            "global",
            "mappings.txt");

    private final static Gson gson = new Gson();

    /**
     * Writes to a temp file beside output and then moves it over output, so output is either the
     * old file or a complete package. fileCount counts regular files only; the manifest and
     * directory entries are not counted.
     */
    public static PackReport pack(Path root, Path output, PackManifest manifest) {
        // The temp file must share output's directory for ATOMIC_MOVE to be possible;
        // toAbsolutePath keeps a bare file name from yielding a null parent.
        var parent = output.toAbsolutePath().getParent();
        int fileCount = 0;
        Path temp = null;
        try {
            temp = Files.createTempFile(parent, "pack", ".tmp");
            try (var zos = new ZipOutputStream(Files.newOutputStream(temp))) {
                // unpack finds the manifest by name, not by position.
                zos.putNextEntry(new ZipEntry(PackManifest.ENTRY_NAME));
                zos.write(gson.toJson(manifest).getBytes(StandardCharsets.UTF_8));
                for (var part : WHITE_LIST) {
                    var file = root.resolve(part);
                    if (Files.isDirectory(file)) {
                        try (var walk = Files.walk(file)) {
                            for (var path : walk.toList()) {
                                // Names are relative to root with '/' separators, e.g.
                                // global\a.json on Windows becomes global/a.json.
                                var entryName = root.relativize(path).toString().replace("\\", "/");
                                // The trailing slash is what makes ZipEntry.isDirectory true when
                                // unpacking.
                                if (Files.isDirectory(path)) {
                                    entryName += "/";
                                }
                                try {
                                    // Files.walk includes the starting directory itself, so
                                    // "global/" is written as an entry too.
                                    zos.putNextEntry(new ZipEntry(entryName));
                                    if (Files.isRegularFile(path)) {
                                        fileCount++;
                                        Files.copy(path, zos);
                                    }
                                } catch (IOException e) {
                                    throw new UncheckedIOException(e);
                                }
                            }
                        }
                    } else {
                        // Anything that is not a directory becomes a single file entry; if it does
                        // not exist, Files.copy throws and the pack reports IO_FAILED.
                        fileCount++;
                        zos.putNextEntry(new ZipEntry(part));
                        Files.copy(file, zos);
                        zos.closeEntry();
                    }
                }
            }

            // Runs only after the zip stream is closed, so the central directory is complete.
            // Unlike moveIntoPlace, there is no fallback when the filesystem cannot move
            // atomically.
            Files.move(
                    temp,
                    output,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | UncheckedIOException e) {
            Log.error("Failed to pack repo: ", e);
            // No package was produced, so the count is 0 and the half-written temp file goes.
            if (temp != null) {
                temp.toFile().delete();
            }
            return new PackReport(PackReport.outcome.IO_FAILED, 0, output);
        }
        return new PackReport(PackReport.outcome.SUCCESS, fileCount, output);
    }

    /**
     * Validation failure of a package. Carries the resulting outcome and the
     * name of the offending entry, which {@link #unpack} reports.
     */
    private static final class Reject extends IOException {
        public final PackReport.outcome outcome;
        public final String name;

        public Reject(String message, PackReport.outcome outcome, String name) {
            super(message);
            this.outcome = outcome;
            this.name = name;
        }
    }

    /**
     * Unpacks the package at {@code input} into the repo at {@code root}.
     *
     * <p>Every entry is first validated (manifest, then the name / conflict /
     * file-blocking checks) against the filesystem and across the whole zip,
     * without writing anything. Entries are only written once the entire
     * package has passed validation.
     */
    public static PackReport unpack(Path root, Path input) {
        // Normalized absolute form is the base for the containment check in resolveInside.
        var target = root.toAbsolutePath().normalize();

        int fileCount = 0;
        try (var zipFile = new ZipFile(input.toFile())) {
            // Validation pass: everything that can reject happens here, nothing is written yet.
            var manifestEntry = zipFile.getEntry(PackManifest.ENTRY_NAME);
            if (manifestEntry == null) {
                throw new Reject("Invalid zip file: missing manifest", PackReport.outcome.NOT_A_PACKAGE,
                        input.toString());
            }
            try (var is = zipFile.getInputStream(manifestEntry)) {
                var manifestJson = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                var manifest = gson.fromJson(manifestJson, PackManifest.class);
                // Gson returns null for an empty manifest.
                if (manifest == null || (manifest.format() != PackManifest.DEFAULT_FORMAT)) {
                    throw new Reject("Invalid zip file: invalid manifest",
                            PackReport.outcome.NOT_A_PACKAGE,
                            PackManifest.ENTRY_NAME);
                }
            } catch (RuntimeException e) {
                Log.warn("Failed to parse manifest: ", e);
                throw new Reject("Invalid zip file: corrupt manifest",
                        PackReport.outcome.CORRUPTED,
                        PackManifest.ENTRY_NAME);
            }
            var plannedPaths = new HashSet<Path>(); // everything the zip produces (file + dir outputs)
            var plannedFiles = new HashSet<Path>(); // file outputs only, to reject duplicate file paths
            var entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                var entry = entries.nextElement();
                if (entry.getName().equals(PackManifest.ENTRY_NAME)) {
                    // the manifest itself is not extracted
                    continue;
                }
                // Any Reject aborts before the write pass, so a rejected package leaves the repo
                // untouched.
                checkEntry(target, entry, plannedPaths, plannedFiles);
            }

            // Write pass: all entries have been validated.
            entries = zipFile.entries();
            // A fresh enumeration starts again at the first entry. Entries are written in zip
            // order, so a later duplicate file overwrites an earlier one.
            while (entries.hasMoreElements()) {
                var entry = entries.nextElement();
                if (entry.getName().equals(PackManifest.ENTRY_NAME)) {
                    continue;
                }
                // If this throws, files already written stay in place and fileCount reports how
                // many there were.
                if (writeEntry(zipFile, target, entry)) {
                    fileCount++;
                }
            }
        } catch (Reject r) {
            Log.warn("Rejected package {}: {} ({})", input, r.outcome, r.name);
            return new PackReport(r.outcome, fileCount, input);
        } catch (NoSuchFileException e) {
            Log.warn("Rejected package {}: no such file", input);
            return new PackReport(PackReport.outcome.NOT_A_PACKAGE, fileCount, input);
        } catch (ZipException e) {
            Log.warn("Rejected package {}: not a zip archive", input);
            return new PackReport(PackReport.outcome.NOT_A_PACKAGE, fileCount, input);
        } catch (IOException e) {
            // The catches above handle subtypes of IOException and must stay ahead of this one.
            Log.error("Failed to unpack repo: ", e);
            return new PackReport(PackReport.outcome.IO_FAILED, fileCount, input);
        }

        return new PackReport(PackReport.outcome.SUCCESS, fileCount, input);
    }

    /** Resolve an entry name to its output path inside {@code target}. */
    private static Path resolveInside(Path target, String name) throws IOException {
        // normalize collapses "..", so the check sees the final location: target /r with name
        // a/../../x gives /x, which fails startsWith(/r). startsWith compares whole path
        // components, so /r2 also fails.
        Path outPath = target.resolve(name).normalize();
        if (!outPath.startsWith(target)) {
            // malicious entry names like “../../etc/passwd” are rejected
            throw new Reject("Invalid entry, outside target: " + name,
                    PackReport.outcome.CORRUPTED, name);
        }
        return outPath;
    }

    /**
     * Checks a single entry against the current filesystem state and against
     * what earlier entries of the zip have already planned. Throws
     * {@link Reject} on violation, otherwise records the entry in the plans.
     */
    private static void checkEntry(
            Path target,
            ZipEntry entry,
            Set<Path> plannedPaths,
            Set<Path> plannedFiles) throws IOException {

        String name = entry.getName();
        Path outPath = resolveInside(target, name);

        // an entry with a/b.txt and one with a/b.txt/c.txt cannot coexist.
        for (Path parent = outPath.getParent(); parent != null && !parent.equals(target)
                && parent.startsWith(target); parent = parent.getParent()) {
            // Only ancestors below target are checked; an existing regular file among them would
            // make createDirectories fail.
            if (Files.exists(parent) && !Files.isDirectory(parent)) {
                throw new Reject("Invalid entry, parent is a file: " + name,
                        PackReport.outcome.IO_FAILED, name);
            }
            // This catches the file-then-child order; child-then-file is caught by
            // isDescendantOfFile below.
            if (plannedFiles.contains(parent)) {
                throw new Reject("Invalid entry, conflicts with an earlier entry: " + name,
                        PackReport.outcome.CORRUPTED, name);
            }
        }

        // Directory entries may repeat and may name an existing directory; they are only recorded.
        if (entry.isDirectory()) {
            if (Files.exists(outPath) && !Files.isDirectory(outPath)) {
                throw new Reject("Invalid entry, target is a file: " + name,
                        PackReport.outcome.IO_FAILED, name);
            }
            if (plannedFiles.contains(outPath)) {
                throw new Reject("Invalid entry, conflicts with an earlier entry: " + name,
                        PackReport.outcome.CORRUPTED, name);
            }
            plannedPaths.add(outPath);
        } else {
            // a file cannot replace an existing directory
            if (Files.isDirectory(outPath)) {
                throw new Reject("Invalid entry, target is a directory: " + name,
                        PackReport.outcome.IO_FAILED, name);
            }
            // an existing file must be writable to be overwritten
            if (Files.exists(outPath) && !Files.isWritable(outPath)) {
                throw new Reject("Invalid entry, target is not writable: " + name,
                        PackReport.outcome.IO_FAILED, name);
            }

            // a duplicate file entry may overwrite an earlier file, but not a planned directory
            // or a path that earlier entries are planned under
            boolean isDuplicate = plannedPaths.contains(outPath);
            // Also covers a planned directory: with a/ already planned, a file entry a is
            // rejected.
            boolean isDescendantOfFile = plannedPaths.stream()
                    .anyMatch(planned -> !planned.equals(outPath) && planned.startsWith(outPath));
            // A repeated file path passes, and the last one wins in the write pass; a path planned
            // only as a directory does not.
            if ((isDuplicate && !plannedFiles.contains(outPath)) || isDescendantOfFile) {
                throw new Reject(
                        "Invalid entry, conflicts with an earlier entry: " + name,
                        PackReport.outcome.CORRUPTED,
                        name);
            }

            plannedPaths.add(outPath);
            plannedFiles.add(outPath);
        }
    }

    /** Write one entry to disk. Returns true if it wrote a regular file. */
    private static boolean writeEntry(ZipFile zipFile, Path target, ZipEntry entry) throws IOException {
        // Validation has already ensured this resolves inside target.
        Path outPath = resolveInside(target, entry.getName());

        if (entry.isDirectory()) {
            Files.createDirectories(outPath);
            return false;
        }

        Path parent = outPath.getParent();
        // Parent directories need not have their own entries, so they are created here.
        Files.createDirectories(parent);

        // Created in the destination directory so the final move can be a rename within it, and a
        // half-written file is never visible at outPath.
        Path temp = Files.createTempFile(parent, "unpack", ".tmp");
        try {
            try (var is = zipFile.getInputStream(entry)) {
                // REPLACE_EXISTING is required because createTempFile has already created the
                // file.
                Files.copy(
                        is,
                        temp,
                        StandardCopyOption.REPLACE_EXISTING);
            }
            moveIntoPlace(temp, outPath);
            // success: the temp has been moved/renamed away, don't delete in finally
            temp = null;
        } finally {
            // Reached on a failed copy or move, so no .tmp files are left behind.
            if (temp != null) {
                Files.deleteIfExists(temp);
            }
        }
        return true;
    }

    /**
     * Where the filesystem cannot rename atomically, the plain move still replaces the file, just
     * not atomically.
     */
    private static void moveIntoPlace(Path temp, Path outPath) throws IOException {
        try {
            Files.move(
                    temp,
                    outPath,
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(
                    temp,
                    outPath,
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
