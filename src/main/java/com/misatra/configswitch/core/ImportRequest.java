/*
 * Inputs for importing a package into root, with a backup root and a PackReport callback.
 */
package com.misatra.configswitch.core;

import java.nio.file.Path;
import java.util.function.Consumer;

public record ImportRequest(Path root, Path input, Path backupRoot, Consumer<PackReport> onResult) {}
