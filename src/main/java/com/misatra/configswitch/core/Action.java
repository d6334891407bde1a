/*
 * Callback given the previous and new state, the event, and a context object; returns an event.
 */
package com.misatra.configswitch.core;

@FunctionalInterface
public interface Action<S, E> {
    public E execute(S lastState, S newState, E event, Object context);
}
