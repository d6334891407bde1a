package com.misatra.configswitch.discovery;

/**
 * One adoption candidate: a mod's id and its display name.
 */
public record ModCandidate(String modId, String displayName) {

}
