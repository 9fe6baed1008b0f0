package com.dorvivio.whatthefont.tc.event;

/**
 * Carries no data; the event type alone tells that the terms were accepted.
 */
public class TCAcceptedEvent {
}
