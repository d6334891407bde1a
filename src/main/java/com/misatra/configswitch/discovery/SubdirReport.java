package com.misatra.configswitch.discovery;

import java.util.List;

/**
 * Read-only report of the automatic subdirectory analysis: one entry per
 * reported directory with its file count, verdict and reason.
 */
public record SubdirReport(List<Entry> entries) {
	
	/**
	 * detail holds the matching file name for FLAVOR and PARENT_FLAVOR, and the adopting child's
	 * relative path for SUBDIR and PARENT_SUBDIR. It holds the directory name for BLACKLIST and
	 * FLAT_FOUND, and null for NONE. fileCount counts regular files recursively.
	 */
	public record Entry(String relativePath, int fileCount, Verdict verdict, Reason reason, String detail) {

	}
	
	/**
	 * The outcome of analyzing a single subdirectory.
	 */
	public enum Verdict {
		/**
		 * The subdirectory has been recognized as a config directory.
		 */
		ADOPTED,
		/**
		 * The subdirectory has been skipped.
		 */
		SKIPPED,
		/**
		 * The subdirectory holds files but has not been recognized.
		 */
		UNRECOGNIZED
	}

	/**
	 * The reason for the verdict of a subdirectory.
	 */
	public enum Reason {
		/**
		 * A component of the subdirectory's path matched the skip rules of {@link NonConfigFilter}.
		 */
		BLACKLIST,
		/**
		 * The subdirectory's name matches a file stem already captured by flat discovery.
		 */
		FLAT_FOUND,
		/**
		 * A parent subdirectory was adopted through the ConfigFlavor heuristic; this one is
		 * covered by it.
		 */
		PARENT_FLAVOR,
		/**
		 * A parent subdirectory was adopted through an adopted child; this one is covered by it.
		 */
		PARENT_SUBDIR,
		/**
		 * The subdirectory has been adopted because one of its files matched the ConfigFlavor heuristic.
		 */
		FLAVOR,
		/**
		 * The subdirectory has been adopted because one of its subdirectories was adopted.
		 */
		SUBDIR,
		/**
		 * No reason; used for unrecognized subdirectories.
		 */
		NONE
	}
}
