/*
 * Loads one menu from its YAML file and shows it to players. The constructor reads the title,
 * enabled flag, opener item, fixed flag, permission and up to 54 gates entries, building each
 * entry into an AGMenuItem keyed by its item stack. It then picks an inventory type and a row
 * count that fit the number of items. It registers the opener with the plugin when item.enabled is
 * set. openMenu builds a fresh inventory on each call, holding only the items the player may see.
 * action maps a clicked stack back to its item, closes the inventory and runs the item if its
 * prerequisites hold.
 */
package net.torvaria.AstralGates;

import java.io.File;
import java.util.HashMap;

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
    /**
     * Used only for chest menus; the constructor may raise it so that every item fits.
     */
    private int rows = 1;
	/**
	 * Raised to the largest gate stack amount, and applied to each inventory in openMenu so stacks
	 * above 64 can be held.
	 */
	private int maxStackSize = 64;
	/**
	 * Keyed by the built ItemStack so action can find an item from the clicked stack; two gates
	 * with equal stacks share one key, and the later one replaces the earlier.
	 */
	private HashMap<ItemStack, AGMenuItem> items = new HashMap<ItemStack, AGMenuItem>();
	
	/**
	 * Basic Constructor, takes other important classes and the file.
	 * 
	 * @param plugin
	 * @param file
	 */
	AGMenu(AstralGates plugin, File file){
		plugin.agLog(2, "Found menu file '" + file.getName() + "'");
		
		this.plugin = plugin;
		this.rawconfig = file;
		config = YamlConfiguration.loadConfiguration(rawconfig);
		if (config.contains("title")){
			this.title = ChatColor.translateAlternateColorCodes('&', config.getString("title"));
		}
		// getBoolean gives false when the key is absent, so a file without enabled is not loaded.
		enabled = config.getBoolean("enabled");
		
		if (enabled){
			opener = new ItemBuilder().buildFromConfig(config, "item");
			
			plugin.agLog(2, "Menu '" + title + "' is enabled; loading...");
			
			if (config.contains("fixed")){
				fixed = config.getBoolean("fixed");
			}
			if (config.contains("permission")){
				permission = config.getString("permission");
			}
			
			int count = 0;
			
			for (String key : config.getConfigurationSection("gates").getKeys(false)){
				// Gates beyond the first 54 are logged and skipped, 54 being six chest rows of 9.
				if (count < 54){
					AGMenuItem item = new AGMenuItem(plugin, this);
					item.buildFromConfig(config, "gates." + key);
					items.put(item.getItemStack(), item);
					if (item.getItemStack().getAmount() > maxStackSize){
						maxStackSize = item.getItemStack().getAmount();
					}
					count++;
				} else {
					plugin.agLog(-1, "Attempted to load more items than allowed. (Menu '" + title + "')");
				}
			}
			
			plugin.agLog(2, count + " " + (count == 1 ? "item was" : "items were") + " loaded.");
			
			if (config.contains("type")){
				// The type string goes to valueOf unchanged, so it must match the enum name's
				// case, e.g. HOPPER.
				InventoryType type = InventoryType.valueOf(config.getString("type"));
				// A type not in the plugin's allowed list leaves invtype at its CHEST default and
				// is logged below.
				for (InventoryType allowed : plugin.allowedviews){
					if (type == allowed){
						invtype = type;
					}
				}
				if (invtype != type){
					plugin.agLog(-1, "InventoryType '" + config.getString("type") + "' is not allowed. (Menu '" + title + "')");
				}
			}
			
			if (invtype == InventoryType.CHEST){
				if (config.contains("rows")){
					rows = config.getInt("rows");
				}
			}
			
			// A hopper has 5 slots, so a menu with more items falls back to a chest.
			if (invtype == InventoryType.HOPPER){
				if (count > 5){
					invtype = InventoryType.CHEST;
					plugin.agLog(-1, "Hopper invs can only have 5 items. Defaulted to chest. (Menu '" + title + "')");
				}
			}
			
			// Falls back to a chest above 9 items, which is the dispenser's slot count.
			if (invtype == InventoryType.DISPENSER){
				if (count > 9){
					invtype = InventoryType.CHEST;
					plugin.agLog(-1, "Dispenser invs can only have 5 items. Defaulted to chest (Menu '" + title + "').");
				}
			}
			
			// Checked after the fallbacks, so a converted menu still gets enough rows; e.g. a
			// hopper menu with 12 items becomes a chest, and 12 > 9 gives rows = (12 + 8) / 9 = 2.
			if (count > rows * 9){
				// Rounds up to whole rows, e.g. 7 items: (7 + 8) / 9 = 1 row, 18 items: 2 rows.
				rows = (count + 8)/9;
				plugin.agLog(-1, "Not enough rows given for the number of items. Number of rows increased. (Menu '" + title + "')");
			}
			// The opener is rebuilt and registered only when item.enabled is true; setOpener fails
			// if another menu already registered an equal stack, and the plugin then keeps that
			// earlier menu for it.
			if(config.getBoolean("item.enabled")){
				opener = new ItemBuilder().buildFromConfig(config, "item");
				if (plugin.setOpener(opener, this)){
					plugin.agLog(2, "Successfully set opener.");
				} else {
					plugin.agLog(-1, "Failed to set opener.  (Menu '" + title + "')");
				}
			} else {
				plugin.agLog(-1, "Opener disabled.");
			}
		} else {
			plugin.agLog(2, "Menu '" + title + "' of file '" + file.getName() + "' is not enabled; not loading.");
		}
	}
	
	/**
	 * Opens the menu for the specified player.
	 * 
	 * @param p
	 */
	void openMenu(Player p){
		// An empty permission lets anyone open the menu; a refused player also has any current
		// inventory closed.
		if (!permission.equals("") && !p.hasPermission(permission)){
			p.closeInventory();
			p.sendMessage(ChatColor.RED + "You do not have permission to open the menu '" + title + "'");
			plugin.agLog(2, "Player '" + p.getName() + "' attempted to open menu '" + title + "' of file '" + rawconfig.getName() + "' while lacking the needed permission.");
		} else {
			plugin.agLog(2, "Player '" + p.getName() + "' is opening menu '" + title + "' of file '" + rawconfig.getName() + "'");
			
			Inventory inv;
			if (invtype == InventoryType.CHEST){
				// The chest size comes from rows; other types take their fixed size from the type.
				inv = Bukkit.createInventory(null, rows * 9, title);
			} else {
				inv = Bukkit.createInventory(null, invtype, title);
			}

			inv.setMaxStackSize(maxStackSize);
			
			// A fixed menu places each item at its configured slot; otherwise addItem fills the
			// first free slots in the map's iteration order, which HashMap does not define.
			if (fixed){
				for (AGMenuItem i : items.values()){
					// An item is shown when it has no permission or the player holds that
					// permission.
					if (i.getPermission().equals("") || i.hasPermission(p)){
						inv.setItem(i.getSlot(), i.getItemStack());
					}
				}
			} else {
				for (AGMenuItem i : items.values()){
					if (i.getPermission().equals("") || i.hasPermission(p)){
						inv.addItem(i.getItemStack());
					}
				}
			}
			
			p.openInventory(inv);
		}
	}
	
	boolean action(ItemStack trigger, Player p){
		// Returning false tells the click handler that the stack is not an item of this menu, so
		// that click is not cancelled.
		if (!items.containsKey(trigger)){
			return false;
		}
		// The inventory is closed before the item runs, whether or not its prerequisites pass.
		p.closeInventory();
		if (items.get(trigger).testPrerequisites(p)){
			items.get(trigger).execute(p);
			plugin.agLog(2, "Player '" + p.getName() + "' successfully used a menu item.");
		} else {
			p.sendMessage(ChatColor.RED + "You have not all the prerequisites for this action.");
			plugin.agLog(2, "Player '" + p.getName() + "' did not meet all the prerequisites for their action.");
		}
		return true;
	}
	
	ItemStack getOpener(){
		return opener;
	}
	
	String getTitle(){
		return title;
	}
}
