package com.brivirel.myclockfree.events;

/**
 * The user touched the screen: faded clock views come back to full alpha.
 */
public class UserInteractionEvent {
    public final float alpha = 1f;
}
