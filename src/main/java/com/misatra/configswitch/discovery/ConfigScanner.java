package com.misatra.configswitch.discovery;

import com.misatra.configswitch.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Flat discovery: the regular files directly in a directory whose extension is a config format.
 */
public class ConfigScanner {

	private static final Set<String> EXTENSIONS = Set.of("json", "json5", "toml", "properties", "cfg", "conf",
			"yml", "yaml", "ini", "txt", "snbt");

	/**
	 * Returns the config files directly in {@code dir}, sorted by name. An I/O error is logged and
	 * the files read until then are returned.
	 */
	public List<Path> scan(Path dir) {
		List<Path> found = new ArrayList<>();
		try (Stream<Path> files = Files.list(dir)) {
			files.filter(path -> Files.isRegularFile(path) && isConfigName(path.getFileName().toString()))
					.forEach(found::add);
		} catch (IOException | RuntimeException e) {
			Log.warn("Error scanning {}", dir, e);
		}
		found.sort(Comparator.comparing(path -> path.getFileName().toString()));
		return found;
	}

	private static boolean isConfigName(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 && EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}
}
