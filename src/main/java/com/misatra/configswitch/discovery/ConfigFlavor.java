package com.misatra.configswitch.discovery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides whether a file name looks like it belongs to a given directory.
 * A file matches when its name contains the directory name, the directory
 * name's acronym, or one of the common config words in {@link #FLAVORS}
 * (all compared in lower case).
 */
public final class ConfigFlavor {

	private static final Set<String> FLAVORS = Set.of("common", "client", "server", "config", "settings", "blacklist", "whitelist", "default", "options", "main",
			"core", "global", "general");
	private static final Pattern PATTERN = Pattern.compile("[A-Z]");
	
	private ConfigFlavor() {
		
	}
	
	public static boolean isConfigLike(String fileName, String dirName) {
		if (fileName == null || dirName == null || dirName.isEmpty() || fileName.isEmpty()) return false;
		// The acronym is built before lower-casing because it is made from the upper-case letters
		// of the directory name; "JourneyCompass" gives "jc".
		var acronym = acronym(dirName).toLowerCase();
		fileName = fileName.toLowerCase();
		dirName = dirName.toLowerCase();
		if (fileName.contains(dirName)) {
			return true;
		}
		// The empty check matters because every string contains "", so without it any file would
		// match a directory whose acronym is empty.
		if (!acronym.isEmpty() && fileName.contains(acronym)) {
			return true;
		}
		// This is a plain substring test, so a name such as "mainmenu.json" also matches "main".
		if (FLAVORS.stream().anyMatch(fileName::contains)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds an acronym from a config directory name, e.g. "Journey Compass" ->
	 * "JC". Any parenthesised/bracketed text is stripped first, then words split
	 * on any non-alphanumeric character and the upper-case letters of camelCase
	 * words ("JourneyCompass") are taken as well. Returns the empty string when
	 * the acronym would be shorter than two characters.
	 */
	private static String acronym(String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		// Bracketed text is removed first, so "Foo Bar (Forge)" yields "FB" and not "FBF".
		var cleaned = name.replaceAll("[(\\[{].*?[)\\]}]", "").replaceAll("\\s+", " ").trim();
		var split = Arrays.stream(cleaned.split("[^a-zA-Z0-9]")).filter(s -> !s.isBlank()).toArray(String[]::new);
		var sb = new StringBuilder();
		for (var word : split) {
			Matcher m = PATTERN.matcher(word);
			List<String> upperChars = new ArrayList<>();
			while (m.find()) {
				upperChars.add(m.group());
			}
			if (upperChars.isEmpty()) {
				sb.append(Character.toUpperCase(word.charAt(0)));
			} else {
				// A camelCase word that starts in lower case keeps its first letter, so "iChun"
				// gives "IC".
				if (Character.isLowerCase(word.charAt(0))) {
					sb.append(Character.toUpperCase(word.charAt(0)));
				}
				upperChars.forEach(sb::append);
			}
		}
		String acron = sb.toString();
		// A one-letter acronym would match far too many file names, so it is dropped.
		return acron.length() < 2 ? "" : acron;
	}
}
