package com.misatra.configswitch.core;

/**
 * Result of a push, fetch or restore; fileCount counts the regular files copied.
 */
public record SyncReport(SyncOutcome outcome, int fileCount) {}
