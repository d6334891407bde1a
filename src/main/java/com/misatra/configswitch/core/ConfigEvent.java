/*
 * Event kinds: one per file operation (push, fetch, restore, export, import), plus DONE.
 */
package com.misatra.configswitch.core;

public enum ConfigEvent {
    PUSH,
    FETCH,
    RESTORE,
    EXPORT,
    IMPORT,
    DONE
}
