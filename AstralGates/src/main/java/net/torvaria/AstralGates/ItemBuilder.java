/*
 * Builds one ItemStack by changing a single stack that starts as air; every method returns that
 * same stack, so calls on one builder add to each other. buildFromConfig reads optional keys under
 * a path (material, name, durability, amount, lore, enchantments) and applies only those present,
 * in that order. Names and lore lines turn '&' colour codes into chat colours.
 */
package net.torvaria.AstralGates;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

// new ItemBuilder().buildFromConfig(yamlc, path.to.item) -> ItemStack 'item'
// new ItemBuilder().material(Material m) -> ItemStack 'item'
// new ItemBuilder().dura(short) -> ItemStack item
// new ItemBuilder().amt(int) -> ItemStack item
// new ItemBuilder().name(string) -> ItemStack item
// new ItemBuilder().lore(list<string>) -> itemstack item
public class ItemBuilder {

	/**
	 * Shared by all calls; stacks returned by one builder are the same object.
	 */
	private ItemStack item;

	public ItemBuilder() {
		item = new ItemStack(Material.AIR);
	}

	public ItemStack buildFromConfig(YamlConfiguration config, String path) {
		// Material is applied first because name and lore work on the stack's meta, which depends
		// on its type.
		if (config.contains(path + ".material")) material(config.getString(path + ".material"));
		if (config.contains(path + ".name")) name(config.getString(path + ".name"));
		// Narrowed to short, so 70000 wraps to 4464.
		if (config.contains(path + ".durability")) dura((short) config.getInt(path + ".durability"));
		if (config.contains(path + ".amount")) amt(config.getInt(path + ".amount"));
		if (config.contains(path + ".lore")) lore(config.getStringList(path + ".lore"));
		// Direct children only: each key is an enchantment name and its value the level, such as
		// DURABILITY: 3.
		if (config.contains(path + ".enchantments")) for (String key : config.getConfigurationSection(path + ".enchantments").getKeys(false))
			addEnchant(key, config.getInt(path + ".enchantments." + key));
		return item;
	}

	public ItemStack material(String m) {
		return material(Material.matchMaterial(m));
	}

	public ItemStack material(Material m) {
		item.setType(m);
		return item;
	}

	public ItemStack dura(short s) {
		item.setDurability(s);
		return item;
	}

	public ItemStack amt(int a) {
		item.setAmount(a);
		return item;
	}

	public ItemStack name(String s) {
		ItemMeta m = item.getItemMeta();
		// For example "&aShop" becomes green "Shop".
		m.setDisplayName(ChatColor.translateAlternateColorCodes('&', s));
		item.setItemMeta(m);
		return item;
	}

	public ItemStack lore(List<String> l) {
		List<String> writtenlore = new ArrayList<String>();
		// Each line is translated on its own, and the new list replaces any existing lore.
		for (String s : l) writtenlore.add(ChatColor.translateAlternateColorCodes('&', s));
		ItemMeta m = item.getItemMeta();
		m.setLore(writtenlore);
		item.setItemMeta(m);
		return item;
	}

	public ItemStack addEnchant(String s, Integer l) {
		return addEnchant(Enchantment.getByName(s), l);
	}

	public ItemStack addEnchant(Enchantment e, Integer l) {
		// The unsafe variant skips the enchantment's level limit and item-type check.
		item.addUnsafeEnchantment(e, l);
		return item;
	}
}
