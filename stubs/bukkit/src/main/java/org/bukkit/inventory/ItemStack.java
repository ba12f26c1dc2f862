// Stand-in for the Bukkit API (see README.md): a stack of items, equal to another over all that it holds.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private Material type;
	private int amount = 1;
	private short durability;
	private ItemMeta meta = new ItemMeta();
	/**
	 * Kept apart from the meta here, unlike Bukkit, which stores enchantments in the item meta, so
	 * getItemMeta never shows them.
	 */
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	public ItemStack(Material type) {
		this.type = type;
	}

	public ItemStack(ItemStack stack) {
		type = stack.type;
		amount = stack.amount;
		durability = stack.durability;
		meta = new ItemMeta(stack.meta);
		enchantments.putAll(stack.enchantments);
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public ItemMeta getItemMeta() {
		return new ItemMeta(meta);
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = new ItemMeta(meta);
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemStack)) {
			return false;
		}
		ItemStack other = (ItemStack) o;
		return type == other.type && amount == other.amount && durability == other.durability && meta.equals(other.meta) && enchantments.equals(other.enchantments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, durability, meta, enchantments);
	}

	@Override
	public String toString() {
		String name = meta.getDisplayName();
		// Bukkit prints the form ItemStack{TYPE x amount, meta} instead.
		return type + " x" + amount + (name == null ? "" : " '" + name + "'") + (enchantments.isEmpty() ? "" : " " + enchantments);
	}
}
