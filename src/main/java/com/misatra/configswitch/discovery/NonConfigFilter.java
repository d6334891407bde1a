package com.misatra.configswitch.discovery;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Fixed skip rules for known runtime/state directories that never hold curated
 * configuration. Matching runs per path component: a component is skipped when
 * it equals a {@link #BLACKLIST} name, contains a {@link #CONTAIN_BLACKLIST}
 * fragment (e.g. {@code x_per_world}), or looks like a 16-digit hex hash.
 */
public final class NonConfigFilter {
	
	private static final Set<String> BLACKLIST = Set.of("world", "cache", "saves", "logs", "backup", "backups", "export", "auth", "temp", "tmp");
	private static final Set<String> CONTAIN_BLACKLIST = Set.of("_per_world", "_per_server");
	/**
	 * The pattern is anchored and lower-case only, but parts are lower-cased first, so upper-case
	 * 16-digit hashes are caught too.
	 */
	private static final Pattern HASH_PATTERN = Pattern.compile("^[0-9a-f]{16}$");

	private NonConfigFilter() {
	
	}

	/**
	 * True if any lowercased component of {@code relativePath} matches one of
	 * the skip rules.
	 */
	public static boolean isSkipped(String relativePath) {
		// Components are split on "/" only, so callers must pass paths joined with "/" as in
		// SubdirAnalyzer.
		var pathParts = relativePath.split("/");
		for (var part : pathParts) {
			part = part.toLowerCase();
			if (BLACKLIST.contains(part)) return true;
			if ((CONTAIN_BLACKLIST.stream().anyMatch(part::contains))) return true;
			if (HASH_PATTERN.matcher(part).matches()) return true;
		}
		return false;
	}
}
