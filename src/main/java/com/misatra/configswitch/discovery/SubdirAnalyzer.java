package com.misatra.configswitch.discovery;

import com.misatra.configswitch.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Analyzes {@code config/}'s subdirectories (any number of levels deep) and
 * reports which of them look like mod config directories. Read-only; I/O errors
 * are logged and the analysis goes on with what could be read.
 */
public final class SubdirAnalyzer {
	
	private static final ConfigScanner scanner = new ConfigScanner();

	private SubdirAnalyzer() {
		
	}

	/**
	 * Returns a report of all subdirectories of {@code configDir}.
	 *
	 * @param configDir  the directory to search in
	 * @param flatStems  the file stems already captured by flat discovery; top-level directories with one of these names are skipped
	 * @return a report of the subdirectories of {@code configDir}, sorted by relative path
	 */
	public static SubdirReport analyze(Path configDir, Set<String> flatStems) {
		if (!Files.exists(configDir)) {
			Log.warn("Config directory {} does not exist", configDir);
			return new SubdirReport(List.of());
		}

		// Stems are lower-cased so the top-level name check in findConfig is case-insensitive.
		flatStems = flatStems.stream().map(String::toLowerCase).collect(Collectors.toSet());
		List<SubdirReport.Entry> entries = new ArrayList<>();
		try (Stream<Path> dirs = Files.list(configDir)) {
			// The lambda needs an effectively final copy because flatStems is reassigned above.
			var finalFlatStems = flatStems;
			dirs
					.filter(path -> Files.isDirectory(path))
					.forEach(dir -> {
						entries.addAll(findConfig(dir, dir.getFileName().toString(), finalFlatStems, true));
					});
		} catch (IOException e) {
			Log.error("Error analyzing subdirectories", e);
		}

		// This is plain string order, so a parent sorts before its own "parent/child" entries.
		entries.sort(Comparator.comparing(SubdirReport.Entry::relativePath));

		return new SubdirReport(entries);
	}

	/**
	 * Analyzes the given directory and its subdirectories.
	 *
	 * @param dir        the directory to search in
	 * @param relPath    the relative path of {@code dir}, used in {@link SubdirReport.Entry#relativePath()}
	 * @param flatStems  the lowercased file stems already captured by flat discovery
	 * @param topLevel   whether this is a top-level subdirectory from {@code config/} (controls whether flat-found dirs are skipped)
	 * @return the report entries for the given directory and its subdirectories
	 */
	private static List<SubdirReport.Entry> findConfig(Path dir, String relPath, Set<String> flatStems, boolean topLevel) {
		List<SubdirReport.Entry> entries = new ArrayList<>();
		String dirName = dir.getFileName().toString();
		// Filter out non-config directories.
		if (NonConfigFilter.isSkipped(relPath)) {
			// A skipped directory is not descended into; its whole subtree is counted under this
			// one entry.
			addEntry(entries, new SubdirReport.Entry(relPath, countAllFiles(dir), SubdirReport.Verdict.SKIPPED, SubdirReport.Reason.BLACKLIST, dirName));
			return entries;
		}
		// Skip directories that flat discovery has already captured.
		if (topLevel && flatStems.contains(dirName.toLowerCase())) {
			addEntry(entries, new SubdirReport.Entry(relPath, countAllFiles(dir), SubdirReport.Verdict.SKIPPED, SubdirReport.Reason.FLAT_FOUND, dirName));
			return entries;
		}

		String detail = null;
		// The first config-like file wins and becomes the entry's detail.
		for (Path file : scanner.scan(dir)) {
			if (ConfigFlavor.isConfigLike(file.getFileName().toString(), dirName)) {
				detail = file.getFileName().toString();
				break;
			}
		}

		boolean childAdopted = false;
		boolean hasOwnFile = false;
		String adoptedBy = null;
		List<SubdirReport.Entry> childrenEntries = new ArrayList<>();

		try (Stream<Path> children = Files.list(dir)) {
			// The listing is collected so it can be read twice: once for own files and once for
			// child directories.
			List<Path> allChildren = new ArrayList<>(children.toList()); // collect once
			
			hasOwnFile = allChildren.stream().anyMatch(path -> Files.isRegularFile(path));
			
			// Children are visited in name order, so the first adopted child is the same on every
			// run. Its later siblings are not analyzed.
			for (var child : allChildren.stream().filter(path -> Files.isDirectory(path))
					.sorted(Comparator.comparing(candidate -> candidate.getFileName().toString()))
					.toList()) {

				var childRelPath = relPath + "/" + child.getFileName();
				// When this directory is flavored, its children are reported as covered and are
				// never analyzed themselves.
				if (detail != null) {
					addEntry(childrenEntries, new SubdirReport.Entry(childRelPath, countAllFiles(child), SubdirReport.Verdict.SKIPPED, SubdirReport.Reason.PARENT_FLAVOR, detail));
					continue;
				}

				if (adoptedBy != null) {
					addEntry(childrenEntries, new SubdirReport.Entry(childRelPath, countAllFiles(child), SubdirReport.Verdict.SKIPPED, SubdirReport.Reason.PARENT_SUBDIR, adoptedBy));
					continue;
				}

				var childEntries = findConfig(child, childRelPath, flatStems, false);
				childrenEntries.addAll(childEntries);
				// childEntries includes all descendants, so an adoption at any depth below marks
				// this child as the adopter.
				if (findAdopted(childEntries)) {
					childAdopted = true;
					adoptedBy = childRelPath;
				}
			}
		} catch (IOException e) {
			// After a read error, hasOwnFile and the child list reflect only what was read before
			// the failure.
			Log.warn("Error reading directory {}", dir, e);
		}

		if (detail != null) {
			addEntry(entries, new SubdirReport.Entry(relPath, countAllFiles(dir), SubdirReport.Verdict.ADOPTED, SubdirReport.Reason.FLAVOR, detail));
			entries.addAll(childrenEntries);
		} else if (childAdopted) {
			addEntry(entries, new SubdirReport.Entry(relPath, countAllFiles(dir), SubdirReport.Verdict.ADOPTED, SubdirReport.Reason.SUBDIR, adoptedBy));
			for (var entry : childrenEntries) {
				var newEntry = entry;
				// Earlier siblings that were unrecognized are relabelled as covered by the
				// adopter. Entries that are already skipped or adopted keep their verdict.
				if (entry.verdict() == SubdirReport.Verdict.UNRECOGNIZED) {
					newEntry = new SubdirReport.Entry(entry.relativePath(), entry.fileCount(), SubdirReport.Verdict.SKIPPED, SubdirReport.Reason.PARENT_SUBDIR, adoptedBy);
				}
				addEntry(entries, newEntry);
			}
		} else {
			// A directory that holds only subdirectories gets no entry of its own when it is
			// unrecognized.
			if (hasOwnFile) {
				addEntry(entries, new SubdirReport.Entry(relPath, countAllFiles(dir), SubdirReport.Verdict.UNRECOGNIZED, SubdirReport.Reason.NONE, null));
			}
			entries.addAll(childrenEntries);
		}
		return entries;
	}

	/**
	 * Adds an entry to the list if it has at least one file.
	 *
	 * @param entries  the list to add the entry to
	 * @param entry    the entry to add
	 */
	private static void addEntry(List<SubdirReport.Entry> entries, SubdirReport.Entry entry) {
		// Empty directories are never reported. This includes those where countAllFiles failed and
		// returned 0.
		if (entry.fileCount() > 0) entries.add(entry);
	}

	/**
	 * Finds if any of the entries have been adopted.
	 *
	 * @param entries  the list of entries to search
	 * @return         {@code true} if any of the entries have been adopted, {@code false} otherwise
	 */
	private static boolean findAdopted(List<SubdirReport.Entry> entries) {
		return entries.stream().anyMatch(entry -> entry.verdict() == SubdirReport.Verdict.ADOPTED);
	}

	/**
	 * Counts all regular files in the given directory and its subdirectories.
	 *
	 * @param dir  the directory to count files in
	 * @return     the number of files in the directory and its subdirectories, or 0 on error
	 */
	private static int countAllFiles(Path dir) {
		try (Stream<Path> stream = Files.walk(dir)) {
			return (int) stream
					.filter(path -> Files.isRegularFile(path))
					.count();
		} catch (IOException e) {
			Log.warn("Error counting files in {}", dir, e);
			return 0;
		}
	}
}
