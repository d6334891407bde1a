/*
 * Immutable value grouping a relative path string, four paths and a mod id, with no behaviour of
 * its own.
 */
package com.misatra.configswitch.repo;

import java.nio.file.Path;

public record ConfigPaths(
		String relativePath,
		Path active,
		Path global,
		Path backup,
		Path backupRoot,
		String modId
) {

}
