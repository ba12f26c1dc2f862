// Stand-in for the Bukkit API (see README.md): an inventory's slots, which hold copies of the stacks put in.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
	private final InventoryType type;
	private final String title;
	private final ItemStack[] slots;
	private int maxStackSize = 64;

	public Inventory(InventoryType type, int size, String title) {
		this.type = type;
		this.title = title;
		slots = new ItemStack[size];
	}

	public InventoryType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setMaxStackSize(int size) {
		maxStackSize = size;
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item == null ? null : new ItemStack(item);
	}

	/**
	 * Tops up the stacks that differ from the item only in amount, then fills the first empty slots;
	 * what finds no room is dropped.
	 */
	public void addItem(ItemStack item) {
		// Leftovers are dropped here, unlike Bukkit, whose addItem returns a map of what found no
		// room.
		int left = item.getAmount();
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < slots.length && left > 0; i++) {
				if (pass == 0 ? slots[i] != null && similar(slots[i], item) : slots[i] == null) {
					if (slots[i] == null) {
						slots[i] = new ItemStack(item);
						slots[i].setAmount(0);
					}
					int moved = Math.max(0, Math.min(left, maxStackSize - slots[i].getAmount()));
					slots[i].setAmount(slots[i].getAmount() + moved);
					left -= moved;
				}
			}
		}
	}

	private static boolean similar(ItemStack stack, ItemStack item) {
		ItemStack probe = new ItemStack(item);
		probe.setAmount(stack.getAmount());
		return probe.equals(stack);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("'" + title + "' (" + type + ", " + slots.length + " slots)");
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				text.append("\n  slot ").append(i).append(": ").append(slots[i]);
			}
		}
		return text.toString();
	}
}
