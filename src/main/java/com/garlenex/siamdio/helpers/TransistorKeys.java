package com.garlenex.siamdio.helpers;

/**
 * Marker for the classes that share the player's keys; it declares no members of its own.
 */
public interface TransistorKeys {
}
