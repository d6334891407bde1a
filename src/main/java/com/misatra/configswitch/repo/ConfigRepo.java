package com.misatra.configswitch.repo;

import com.misatra.configswitch.discovery.BackupSnapshot;
import com.misatra.configswitch.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The global repo shared by every instance (user home/.configswitch: global/, mappings.txt,
 * exports/, backups/) and this instance's own backups (game dir/configswitch/backups/TIMESTAMP/).
 */
public final class ConfigRepo {

	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

	private final Path root = Path.of(System.getProperty("user.home"), ".configswitch");
	private final Path configDir = FabricLoader.getInstance().getConfigDir();
	private final Path backupRoot = FabricLoader.getInstance().getGameDir().resolve("configswitch").resolve("backups");

	public static String timestamp() {
		return LocalDateTime.now().format(TIMESTAMP);
	}

	public Path root() {
		return root;
	}

	public Path global() {
		return root.resolve("global");
	}

	public Path exports() {
		return root.resolve("exports");
	}

	/** Where an import keeps the repo's previous contents. */
	public Path backups() {
		return root.resolve("backups");
	}

	public Path configDir() {
		return configDir;
	}

	/** This instance's backup snapshots. */
	public Path backupRoot() {
		return backupRoot;
	}

	public ConfigPaths paths(String relativePath, String timeStamp, String modId) {
		return new ConfigPaths(relativePath, configDir.resolve(relativePath), global().resolve(relativePath),
				backupRoot.resolve(timeStamp).resolve(relativePath), backupRoot, modId);
	}

	/** mappings.txt as relative path to mod id, sorted; empty when there is no file yet. */
	public Map<String, String> readMappings() {
		Map<String, String> mappings = new TreeMap<>();
		Path file = root.resolve("mappings.txt");
		if (!Files.exists(file)) {
			return mappings;
		}
		try {
			for (String line : Files.readAllLines(file)) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					mappings.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		} catch (IOException e) {
			Log.warn("Could not read {}", file, e);
		}
		return mappings;
	}

	/** Adds or replaces the lines of the given configs; a config with no mod gets an empty id. */
	public void recordMappings(List<ConfigPaths> paths) throws IOException {
		Map<String, String> mappings = readMappings();
		for (ConfigPaths path : paths) {
			mappings.put(path.relativePath(), path.modId() == null ? "" : path.modId());
		}
		Files.createDirectories(root);
		Files.write(root.resolve("mappings.txt"),
				mappings.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).toList());
	}

	/** This instance's snapshots, newest first. */
	public List<BackupSnapshot> snapshots() {
		List<BackupSnapshot> snapshots = new ArrayList<>();
		if (!Files.isDirectory(backupRoot)) {
			return snapshots;
		}
		try (Stream<Path> dirs = Files.list(backupRoot)) {
			for (Path dir : dirs.filter(Files::isDirectory).sorted(Comparator.reverseOrder()).toList()) {
				try (Stream<Path> files = Files.walk(dir)) {
					snapshots.add(new BackupSnapshot(dir.getFileName().toString(),
							files.filter(Files::isRegularFile).map(dir::relativize).sorted().toList()));
				}
			}
		} catch (IOException e) {
			Log.warn("Could not list backups in {}", backupRoot, e);
		}
		return snapshots;
	}
}
