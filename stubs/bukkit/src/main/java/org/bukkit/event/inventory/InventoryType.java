// Stand-in for the Bukkit API (see README.md): the inventory types that AstralGates names, with their sizes.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST(27), DISPENSER(9), HOPPER(5), PLAYER(36);

	private final int size;

	InventoryType(int size) {
		this.size = size;
	}

	public int getDefaultSize() {
		return size;
	}
}
