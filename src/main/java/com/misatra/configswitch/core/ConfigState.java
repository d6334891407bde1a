/*
 * States: IDLE plus one busy state for each of the five file operations.
 */
package com.misatra.configswitch.core;

public enum ConfigState {
    IDLE,
    FETCHING,
    PUSHING,
    RESTORING,
    EXPORTING,
    IMPORTING
}
