/*
 * Inputs for restoring a backup snapshot into targetRoot with a backup root, plus a callback that
 * receives the SyncReport.
 */
package com.misatra.configswitch.core;

import com.misatra.configswitch.discovery.BackupSnapshot;

import java.nio.file.Path;
import java.util.function.Consumer;

public record RestoreRequest(BackupSnapshot snapshot, Path targetRoot, Path backupRoot, Consumer<SyncReport> onResult) {}
