/*
 * Loads one menu from its own YAML file: title, opener item, permission, layout, and up to 54
 * clickable items, each built as an AGMenuItem keyed by its item stack. The constructor works out
 * the inventory shape, falling back to a chest and adding rows when the items do not fit, and
 * registers the opener with the plugin. openMenu builds a fresh inventory for each player showing
 * only the items they may see. action later maps a clicked stack back to its item, tests its
 * prerequisites and runs it.
 */
package net.torvaria.AstralGates;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AGMenu {

	private AstralGates plugin;
	private File rawconfig;
	private YamlConfiguration config;
	private boolean enabled = true;
	private String title = "AstralGates Menu";
	private ItemStack opener = new ItemStack(Material.AIR);
	private String permission = "";
	private boolean fixed = false;
	private InventoryType invtype = InventoryType.CHEST;
	private int rows = 1;
	/**
	 * Starts at 64 and only grows, to the largest amount any item stack asks for, so openMenu can
	 * show such stacks whole.
	 */
	private int maxStackSize = 64;
	
	/**
	 * Keyed by item stack so a clicked stack can be looked up directly; two items with equal
	 * stacks share one key, the later replacing the earlier while count still rises.
	 */
	private HashMap<ItemStack, AGMenuItem> items = new HashMap<ItemStack, AGMenuItem>();
	
	AGMenu(AstralGates plugin, File file){
		plugin.getLogger().log(Level.INFO, "Found menu file '"+file.getName()+"'");
		this.plugin = plugin;
		this.rawconfig = file;
		this.config = YamlConfiguration.loadConfiguration(this.rawconfig);
		if (this.config.contains("title")){
			this.title = ChatColor.translateAlternateColorCodes('&', this.config.getString("title"));
		}
		// A missing enabled key reads as false, so a file must set it to true to load.
		this.enabled = this.config.getBoolean("enabled");
		if (this.enabled){
			this.opener = new ItemBuilder().buildFromConfig(this.config, "item");
			plugin.getLogger().log(Level.INFO, "Menu '"+this.title+"' is enabled; loading...");
			if (this.config.contains("fixed")){
				this.fixed = this.config.getBoolean("fixed");
			}
			if (this.config.contains("permission")){
				this.permission = this.config.getString("permission");
			}
			int count = 0;
			for (String key : this.config.getConfigurationSection("gates").getKeys(false)){
				// Keys past the 54th are skipped with a warning; 54 is six chest rows of nine.
				if (count < 54){
					AGMenuItem temp = new AGMenuItem(plugin, this);
					temp.buildFromConfig(this.config, "gates."+key);
					this.items.put(temp.getItemStack(), temp);
					if (temp.getItemStack().getAmount() > this.maxStackSize){
						this.maxStackSize = temp.getItemStack().getAmount();
					}
					count++;
				} else {
					plugin.getLogger().log(Level.WARNING, "Attempted to load more items than allowed.");
				}
			}
			plugin.getLogger().log(Level.INFO, count+" "+(count==1?"item was":"items were")+" loaded.");
			if (this.config.contains("type")){
				// The type name is not upper-cased, so it must match an InventoryType constant
				// exactly; a type missing from the plugin's allowed list leaves the previous type,
				// chest by default.
				InventoryType invType = InventoryType.valueOf(this.config.getString("type"));
				for (InventoryType allowed : this.plugin.allowedviews){
					if (invType == allowed){
						this.invtype = invType;
					}
				}
				if (this.invtype != invType){
					plugin.getLogger().log(Level.WARNING, "That InventoryType is not allowed.");
				}
			}
			if (this.invtype == InventoryType.CHEST && this.config.contains("rows")){
				this.rows = this.config.getInt("rows");
			}
			// These fallbacks run after rows is read, so a menu that falls back to chest keeps one
			// row until the check below widens it.
			if (this.invtype == InventoryType.HOPPER && count > 5){
				this.invtype = InventoryType.CHEST;
				plugin.getLogger().log(Level.WARNING, "Hopper invs can only have 5 items. "
						+ "Defaulted to chest.");
			}
			if (this.invtype == InventoryType.DISPENSER && count > 9){
				this.invtype = InventoryType.CHEST;
				plugin.getLogger().log(Level.WARNING, "Dispenser invs can only have 5 items. "
						+ "Defaulted to chest.");
			}
			if (count > this.rows*9){
				// Rounds up to whole rows, e.g. 12 items: (12 + 8) / 9 = 2 rows, 18 items: 2 rows.
				this.rows = (count + 8)/9;
				plugin.getLogger().log(Level.WARNING, "Not enough rows given for the number "
						+ "of items. Number of rows increased.");
			}
			if (this.config.getBoolean("item.enabled")){
				// The opener is built a second time here and handed to the plugin; setOpener
				// reports whether it was accepted.
				this.opener = new ItemBuilder().buildFromConfig(this.config, "item");
				if (this.plugin.setOpener(this.opener, this)){
					plugin.getLogger().log(Level.INFO, "Successfully set opener.");
				} else {
					plugin.getLogger().log(Level.WARNING, "Failed to set opener.");
				}
			} else {
				plugin.getLogger().log(Level.WARNING, "Opener disabled.");
			}
		} else {
			plugin.getLogger().log(Level.INFO, "Menu '"+this.title+"' of file '"+file.getName()
					+"' is not enabled; not loading.");
		}
	}
	
	void openMenu(Player p){
		if (this.permission.equals("") || p.hasPermission(this.permission)){
			plugin.getLogger().log(Level.INFO, "Player '"+p.getName()+"' is opening menu '"+this.title
					+"' of file '"+this.rawconfig.getName()+"'");
			Inventory inv;
			if (this.invtype == InventoryType.CHEST){
				inv = Bukkit.createInventory(null, this.rows*9, this.title);
			} else {
				inv = Bukkit.createInventory(null, this.invtype, this.title);
			}
			inv.setMaxStackSize(this.maxStackSize);
			// Fixed menus place each item at its configured slot; otherwise addItem fills the
			// first free slots in the map's iteration order, which HashMap does not define.
			if (this.fixed){
				for (AGMenuItem menuItem : this.items.values()){
					if (menuItem.getPermission().equals("") || menuItem.hasPermission(p)){
						inv.setItem(menuItem.getSlot(), menuItem.getItemStack());
					}
				}
			} else {
				for (AGMenuItem menuItem : this.items.values()){
					if (menuItem.getPermission().equals("") || menuItem.hasPermission(p)){
						inv.addItem(menuItem.getItemStack());
					}
				}
			}
			
			p.openInventory(inv);
		} else {
			p.closeInventory();
			p.sendMessage(ChatColor.RED+"You do not have permission to open the menu "
					+"'"+this.title+"'");
			plugin.getLogger().log(Level.WARNING, "Player '"+p.getName()+"' attempted to open menu '"+this.title
					+"' of file '"+this.rawconfig.getName()+"' "
					+"while lacking the needed permission.");
		}
	}
	
	/**
	 * Returns false when the stack is not one of this menu's items. A match closes the inventory
	 * before the prerequisites are tested, so the menu closes whether or not the actions run.
	 */
	boolean action(ItemStack trigger, Player p){
		if (this.items.containsKey(trigger)){
			p.closeInventory();
			if (this.items.get(trigger).testPrerequisites(p)){
				this.items.get(trigger).execute(p);
				plugin.getLogger().log(Level.INFO, "Player '"+p.getName()+"' successfully "
						+"used a menu item.");
			} else {
				p.sendMessage(ChatColor.RED+"You have not all the prerequisites for this action.");
				plugin.getLogger().log(Level.INFO, "Player '"+p.getName()+"' did not meet all "
						+"the prerequisites for their action.");
			}
			return true;
		} else {
			return false;
		}
	}

	ItemStack getOpener() {
		return this.opener;
	}

	String getTitle() {
		return this.title;
	}
}
