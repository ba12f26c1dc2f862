// Stand-in for the Bukkit API (see README.md): the static calls that AstralGates makes.
package org.bukkit;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

	private Bukkit() {
	}

	public static Inventory createInventory(Object owner, int size, String title) {
		// Any size is taken here; Bukkit throws unless it is a multiple of 9.
		return new Inventory(InventoryType.CHEST, size, title);
	}

	public static Inventory createInventory(Object owner, InventoryType type, String title) {
		return new Inventory(type, type.getDefaultSize(), title);
	}
}
