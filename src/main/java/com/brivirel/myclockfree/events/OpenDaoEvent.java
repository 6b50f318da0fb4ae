/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.brivirel.myclockfree.events;

public class OpenDaoEvent {
}
