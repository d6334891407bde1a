/*
 * File operations behind the events: push and fetch copy config between the active and global
 * locations for the given paths, restore applies a backup snapshot, and export and import pack or
 * unpack the repository, each returning a report.
 */
package com.misatra.configswitch.core;

import com.misatra.configswitch.discovery.BackupSnapshot;
import com.misatra.configswitch.repo.ConfigPaths;

import java.nio.file.Path;
import java.util.List;

public interface IConfigFileService {

    SyncReport pushActiveToGlobal(List<ConfigPaths> paths);

    SyncReport fetchGlobalToActive(List<ConfigPaths> paths);

    SyncReport restore(BackupSnapshot snapshot, Path targetRoot, Path backupRoot);

    PackReport exportRepo(Path root, Path output, String currentVersion);

    PackReport importRepo(Path root, Path input, Path backupRoot);

}
