/*
 * Config paths to push or fetch, with a callback that receives the SyncReport.
 */
package com.misatra.configswitch.core;

import com.misatra.configswitch.repo.ConfigPaths;

import java.util.List;
import java.util.function.Consumer;

public record SyncRequest(
    List<ConfigPaths> paths,
    Consumer<SyncReport> callback
) {}
