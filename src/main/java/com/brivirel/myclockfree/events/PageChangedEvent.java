package com.brivirel.myclockfree.events;

/**
 * A settings page is being scrolled.
 */
public class PageChangedEvent {
}
