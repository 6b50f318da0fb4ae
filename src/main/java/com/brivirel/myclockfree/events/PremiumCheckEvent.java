package com.brivirel.myclockfree.events;

/**
 * Asks the main screen to offer the premium purchase.
 */
public class PremiumCheckEvent {
}
