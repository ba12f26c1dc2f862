/*
 * Loads config.yml and every file in a menus folder, turning each file into an AGMenu keyed by its
 * file name without extension, and routes player events to those menus. Three maps hold the shared
 * state: menus by name, opener items to their menu, and the menu each player currently has open.
 * Using an opener item opens its menu, clicks made by a player with a tracked menu go to that
 * menu's action method, and closing any inventory drops the player's entry. reloadConf empties all
 * three maps and closes tracked menus before rereading the files, and onEnable calls it before the
 * command and listener are registered.
 */
package net.torvaria.AstralGates;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class AstralGates extends JavaPlugin implements Listener {
	/**
	 * Set by reloadConf, either from the saved file or from the bundled resource, and then read
	 * for the two flags below.
	 */
	private YamlConfiguration config;
	private HashMap<String, AGMenu> menus = new HashMap<String, AGMenu>();
	/**
	 * Looked up through ItemStack equality, so a held item opens a menu only when it equals a
	 * stored stack.
	 */
	private HashMap<ItemStack, AGMenu> openers = new HashMap<ItemStack, AGMenu>();
	/**
	 * Filled by openMenu, emptied per player on inventory close, and cleared on reload.
	 */
	private HashMap<Player, AGMenu> openMenus = new HashMap<Player, AGMenu>();

	public final InventoryType[] allowedviews = { InventoryType.CHEST, InventoryType.DISPENSER, InventoryType.HOPPER };

	/**
	 * Both flags are overwritten by reloadConf; with no default set, getBoolean gives false for a
	 * missing key.
	 */
	public boolean bungeecord = false;
	public boolean noypmeansrelative = true;

	public void onEnable() {
		this.getLogger().log(Level.INFO, "Loading AstralGates...");
		this.reloadConf();
		// Config and menus are loaded first, so the command and events never see empty maps.
		this.getCommand("astralgates").setExecutor(new AGCommand(this));
		this.getServer().getPluginManager().registerEvents(this, this);
		this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		this.getLogger().log(Level.INFO, "Done loading AstralGates.");
	}

	void reloadConf() {
		this.getLogger().log(Level.INFO, "Loading config...");
		menus.clear();
		openers.clear();
		// The keys are copied first because closeInventory can fire InventoryCloseEvent, whose
		// handler removes entries from openMenus during the loop.
		for (Player p : new ArrayList<Player>(openMenus.keySet())) {
			p.closeInventory();
			p.sendMessage(ChatColor.RED + "AstralGates has been reloaded (this closes open menus, sorry).");
		}
		openMenus.clear();
		this.getLogger().log(Level.INFO, "Lists cleared...");
		File rawconfig = new File(this.getDataFolder(), "config.yml");
		if (rawconfig.exists()) {
			config = YamlConfiguration.loadConfiguration(rawconfig);
		} else {
			this.getLogger().info("Config not found... Generating config...");
			InputStreamReader stream = new InputStreamReader(this.getResource("config.yml"));
			config = YamlConfiguration.loadConfiguration(stream);
			try {
				config.save(rawconfig);
			} catch (IOException e) {
				this.getLogger().severe("Error saving config. Shutting down.");
				// Returns before the flags and menus are read, so the plugin is left with an empty
				// menu list.
				this.getPluginLoader().disablePlugin(this);
				return;
			}
			this.getLogger().info("Config was generated.");
		}

		this.bungeecord = config.getBoolean("bungeecord");
		this.noypmeansrelative = config.getBoolean("noypmeansrelative");

		// When the folder is missing or is a plain file, only the bundled default menu is written
		// and loaded; otherwise every existing file is loaded.
		if (!new File(this.getDataFolder(), "/menus").exists() || !new File(this.getDataFolder(), "/menus").isDirectory()) {
			this.getLogger().log(Level.INFO, "Menus folder not found, creating folder & default menu.");
			if (!new File(this.getDataFolder(), "/menus").mkdir())
				this.getLogger().log(Level.WARNING, "Menus folder could not be created.");
			try {
				YamlConfiguration.loadConfiguration(new InputStreamReader(this.getResource("default.yml"))).save(new File(this.getDataFolder(), "/menus/default.yml"));
				File menuraw = new File(this.getDataFolder(), "/menus/default.yml");
				this.addMenu(menuraw);
			} catch (IOException e) {
				this.getLogger().log(Level.WARNING, "Default menu could not be created.");
			}
		} else {
			this.getLogger().info("Loading menus...");
			int menucount = 0;
			// Each entry in the folder is passed to addMenu and counted, whatever its extension.
			for (File menuraw : new File(this.getDataFolder(), "/menus").listFiles()) {
				this.addMenu(menuraw);
				menucount++;
			}
			this.getLogger().info(menucount + " " + (menucount == 1 ? "menu was" : "menus were") + " loaded.");
		}
	}

	public void dump() {
		this.getLogger().log(Level.INFO, "----- BEGINNING ASTRALGATES INFO DUMP -----");
		this.getLogger().log(Level.INFO, menus.toString());
		this.getLogger().log(Level.INFO, openers.toString());
		this.getLogger().log(Level.INFO, openMenus.toString());
		this.getLogger().log(Level.INFO, "----- ASTRALGATES INFO DUMP COMPLETED -----");
	}

	/**
	 * Cuts at the last dot: "default.yml" gives "default", "a.b.yml" gives "a.b", and "menu" comes
	 * back unchanged.
	 */
	public String fileWOExt(String fileName) {
		if (fileName.lastIndexOf('.') == -1) {
			return fileName;
		}
		return fileName.substring(0, fileName.lastIndexOf('.'));
	}

	void addMenu(File file) {
		this.getLogger().log(Level.INFO, "Loading menu '" + this.fileWOExt(file.getName()) + "'...");
		// Same key overwrites: "shop.yml" and "shop.yaml" both map to "shop", and the later file
		// wins.
		menus.put(this.fileWOExt(file.getName()), new AGMenu(this, file));
		this.getLogger().log(Level.INFO, "Complete.");
	}

	/**
	 * First registration wins; an equal item that is already mapped makes this return false
	 * without replacing it.
	 */
	boolean setOpener(ItemStack opener, AGMenu menu) {
		if (openers.containsKey(opener)) return false;
		openers.put(opener, menu);
		return true;
	}

	/**
	 * The by-name entry point reports an unknown name to the player instead of opening anything.
	 */
	public void openMenu(String menuName, Player p) {
		AGMenu menu = menus.get(menuName);
		if (menu == null) {
			p.sendMessage(ChatColor.RED + "There is no menu '" + menuName + "'");
			return;
		}
		openMenu(menu, p);
		return;
	}

	void openMenu(AGMenu menu, Player p) {
		getLogger().log(Level.INFO, "Player '" + p.getName() + "' is attempting to open a menu.");
		// Recorded before the menu opens, so the clicks that follow are routed to this menu.
		openMenus.put(p, menu);
		menu.openMenu(p);
		return;
	}

	AGMenu getMenu(String menuName) {
		return menus.get(menuName);
	}

	public ItemStack getOpener(String menuName) {
		return this.getOpener(menus.get(menuName));
	}

	public ItemStack getOpener(AGMenu menu) {
		return menu.getOpener();
	}

	@EventHandler
	public void onPI(PlayerInteractEvent evt) {
		// An empty hand gives a null item, which the HashMap simply finds no opener for;
		// cancelling stops the item's normal use.
		if (openers.containsKey(evt.getItem())) {
			this.openMenu(openers.get(evt.getItem()), evt.getPlayer());
			evt.setCancelled(true);
		}
		return;
	}

	@EventHandler
	public void onIA(InventoryClickEvent evt) {
		// Skips clicks on empty slots (null, air or amount zero) and events whose inventory type
		// is PLAYER.
		if (evt.getCurrentItem() != null && evt.getCurrentItem().getType() != Material.AIR && evt.getCurrentItem().getAmount() != 0 && !evt.getInventory().getType().equals(InventoryType.PLAYER)) {
			if (openMenus.containsKey(evt.getWhoClicked())) {
				// The map is keyed by Player, so a hit here means the clicker is a Player, which
				// the cast relies on.
				boolean valid = openMenus.get(evt.getWhoClicked()).action(evt.getCurrentItem(), (Player) evt.getWhoClicked());
				// Only a true result from the menu cancels the click, keeping the item in place.
				if (valid) evt.setCancelled(true);
			}
			return;
		}
		return;
	}

	@EventHandler
	public void onCloseInv(InventoryCloseEvent evt) {
		// Runs for any inventory the player closes, not only a menu.
		if (openMenus.containsKey(evt.getPlayer())) openMenus.remove(evt.getPlayer());
		return;
	}
}
