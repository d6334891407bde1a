package com.misatra.configswitch.discovery;

import java.nio.file.Path;
import java.util.List;

/**
 * One backup snapshot: the {@code timeStamp} it was captured at and the
 * config paths stored under it.
 */
public record BackupSnapshot(String timeStamp, List<Path> relativePaths) {

}
