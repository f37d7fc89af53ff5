/*
 * Holds shared constants, here only the store item kind enum.
 */
package com.galratix.beats.utils;

public class Constants {

	/** How the store manages an item: bought once and kept, consumable, or a subscription. */
	public enum Managed {
		MANAGED, UNMANAGED, SUBSCRIPTION
	}
}
