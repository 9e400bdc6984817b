/*
 * Callback with no arguments, invoked to signal that an event has finished.
 */
package com.valmerel.ksola2019b.Beacon.UI;

public interface EndEvent {
    void endEvent();
}
