/*
 * Inputs for an export, plus a callback that receives the resulting PackReport.
 */
package com.misatra.configswitch.core;

import java.nio.file.Path;
import java.util.function.Consumer;

public record ExportRequest(Path root, Path output, String version, Consumer<PackReport> onResult) {}
