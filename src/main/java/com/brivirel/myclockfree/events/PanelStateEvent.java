package com.brivirel.myclockfree.events;

/**
 * The main screen's panel has stayed closed while idle (true), or the user touched the screen
 * (false).
 */
public class PanelStateEvent {
    public final boolean flag;

    public PanelStateEvent(final boolean f) {
        flag = f;
    }
}
