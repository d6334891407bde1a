/*
 * Result of a sync: it succeeded, failed, or was skipped.
 */
package com.misatra.configswitch.core;

public enum SyncOutcome {
    SUCCESS,
    FAILED,
    SKIPPED;
}
