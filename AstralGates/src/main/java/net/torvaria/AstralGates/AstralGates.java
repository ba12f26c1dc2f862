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

public class AstralGates extends JavaPlugin implements Listener{
	
	private YamlConfiguration config;
	private HashMap<String,AGMenu> menus = new HashMap<String, AGMenu>();
	/**
	 * Opener stacks map to their menu for right-click lookup; equal stacks, amount included,
	 * match.
	 */
	private HashMap<ItemStack,AGMenu> openers = new HashMap<ItemStack, AGMenu>();
	/**
	 * Tracks which menu each player has open, so inventory clicks are routed only for those
	 * players.
	 */
	private HashMap<Player,AGMenu> openMenus = new HashMap<Player, AGMenu>();
	public final InventoryType[] allowedviews = {
		InventoryType.CHEST,
		InventoryType.DISPENSER,
		InventoryType.HOPPER,
	};
	public boolean bungeecord = false;
	public int loglvl = 1;

	public void onEnable(){
		agLog(0, "Loading AstralGates...");
		
		//Load the conf
		reloadConf();
		
		//Register our command exec:
		getCommand("astralgates").setExecutor(new AGCommand(this));
		
		//Register our listener:
		getServer().getPluginManager().registerEvents(this, this);

        //Register BungeeCord
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		
		agLog(0, "Done loading AstralGates.");
    }
	/**
	 * Reload Command:
	 * 
	 * Completely reloads the config
	 */
	void reloadConf(){
		// Everything is cleared first so menus removed from disk are not kept.
		agLog(2, "Loading config...");
        menus.clear();
        openers.clear();
    	// Closing an inventory fires onCloseInv, which removes from openMenus
    	for (Player p : new ArrayList<Player>(openMenus.keySet())){
    		p.closeInventory();
    		p.sendMessage(ChatColor.RED + "AstralGates has been reloaded (this closes open menus, sorry).");
    	}
        openMenus.clear();
        agLog(2, "Lists cleared...");
    	//Load the config:
    	File rawconfig = new File(this.getDataFolder(), "config.yml");
		
		if (rawconfig.exists()){
			config = YamlConfiguration.loadConfiguration(rawconfig);
		} else {
			//Create config file
			agLog(-1, "Config not found... Generating config...");
			// Without a config on disk, the bundled config.yml is written out as the default.
			config = YamlConfiguration.loadConfiguration(new InputStreamReader(this.getResource("config.yml")));
			try {
				config.save(rawconfig);
			} catch (IOException e) {
				agLog(-2, "Error saving config. Shutting down.");
				// Disabling happens during onEnable on first start, so the plugin stops before
				// registering commands.
				getPluginLoader().disablePlugin(this);
				return;
			}
			agLog(0, "Config was generated.");
		}

		bungeecord = config.getBoolean("bungeecord");
		loglvl = config.getInt("loglvl");
		
		//Load all menus:
		if ((new File(getDataFolder(),"/menus").exists()) && (new File(getDataFolder(),"/menus").isDirectory())){
			agLog(2, "Loading menus...");
	    	
	    	int menucount = 0;
	    	// Every file in the folder is loaded as a menu, whatever its extension; the count
	    	// includes disabled menus.
	    	for (File menuFile : new File(getDataFolder(),"/menus").listFiles()){
	    		addMenu(menuFile);
	    		menucount++;
	    	}
	    	
	    	agLog(1, menucount + " " + (menucount == 1 ? "menu was" : "menus were") + " loaded.");
		} else {
			agLog(2, "Menus folder not found, creating folder & default menu.");
			if (!(new File(getDataFolder(), "/menus").mkdir())){
				agLog(-1, "Menus folder could not be created.");
			}
			try {
				YamlConfiguration.loadConfiguration(new InputStreamReader(this.getResource("default.yml")))
						.save(new File(getDataFolder(),"/menus/default.yml"));
				addMenu(new File(getDataFolder(),"/menus/default.yml"));
			} catch (IOException e) {
				agLog(-1, "Default menu could not be created.");
			}
		}
    }
    public void dump(){
    	agLog(0, "----- BEGINNING ASTRALGATES INFO DUMP -----");
    	agLog(0, menus.toString());
    	agLog(0, openers.toString());
    	agLog(0, openMenus.toString());
    	agLog(0, "----- ASTRALGATES INFO DUMP COMPLETED -----");
    }
    /**
     * Custom log function, logs things according to loglvl
     * <ul>
     * <li>-2: Severe Error</li>
     * <li>-1: Standard Error</li>
     * <li> 0: Standard Message</li>
     * <li> 1: Standard Log Info</li>
     * <li> 2: Extra Log Info</li>
     * </ul>
     * 
     * @param lvl
     * @param msg
     */
	public void agLog(int lvl, String msg){
		if (lvl == -2){
			getLogger().log(Level.SEVERE, msg);
		}else if (lvl == -1){
			getLogger().log(Level.WARNING, msg);
		} else if (lvl <= loglvl){
			getLogger().log(Level.INFO, msg);
		}
	}
	
	/**
	 * Custom fileWOExt function, returns file name without extension
	 * 
	 * @param name
	 */
	public String fileWOExt(String name){
		if (name.lastIndexOf('.') == -1){
			return name;
		} else {
			return name.substring(0, name.lastIndexOf('.'));
		}
	}
    /**
     * A sub-function of reloadConf that takes a file and creates a menu from it
     * 
     * @param file
     */
    void addMenu(File file){
    	// Menus are named by file name without extension, which is the name used by open and
    	// opener.
    	agLog(2, "Loading menu '" + fileWOExt(file.getName()) + "'...");
    	menus.put(fileWOExt(file.getName()), new AGMenu(this, file));
    	agLog(2, "Complete.");
    }
    /**
     * Oddly important function
     * 
     * This function takes an itemstack and an AGMenu,
     * 	makes sure the itemstack is not a duplicate
     * 	of any added into openers,
     * 	and adds them to openers with itemstack as key
     * 	and AGMenu as value.
     * 
     * @param opener
     * @param menu
     * 
     * @return
     * True if success
     * False if failure
     */
	boolean setOpener(ItemStack opener, AGMenu menu){
        if (openers.containsKey(opener)){
        	return false;
        } else {
        	openers.put(opener, menu);
        	return true;
        }
    }
    /**
     * Called from command class on open
     * 
     * Takes a menu name, gets the AGMenu, and opens it for the player
     * 
     * @param name
     * 
     * @param p
     */
    public void openMenu(String name, Player p){
    	AGMenu menu = menus.get(name);
    	if (menu == null){
    		p.sendMessage(ChatColor.RED + "There is no menu '" + name + "'");
    		return;
    	}
    	openMenu(menu, p);
    }
    void openMenu(AGMenu menu, Player p){
    	agLog(2, "Player '" + p.getName() + "' is attempting to open a menu.");
    	// The player is recorded before opening; a permission refusal closes the inventory, which
    	// removes the entry again.
    	openMenus.put(p, menu);
    	menu.openMenu(p);
    }
    AGMenu getMenu(String name){
    	return menus.get(name);
    }
    public ItemStack getOpener(String name){
    	return getOpener(menus.get(name));
    }
    public ItemStack getOpener(AGMenu menu){
    	return menu.getOpener();
    }
    
    @EventHandler
    public void onPI(PlayerInteractEvent evt){
    	// getItem is null for empty-hand interactions, and HashMap accepts a null key lookup.
    	if (openers.containsKey(evt.getItem())){
    		openMenu(openers.get(evt.getItem()), evt.getPlayer());
    		// Cancelled so using the opener item does not also do its normal action.
    		evt.setCancelled(true);
    	}
    }
    @EventHandler
    public void onIA(InventoryClickEvent evt){
    	// Ignore clicks on empty or air slots and on the player's own inventory
    	if (evt.getCurrentItem() == null || evt.getCurrentItem().getType() == Material.AIR || evt.getCurrentItem().getAmount() == 0 || evt.getInventory().getType().equals(InventoryType.PLAYER))
    		return;
    	if (openMenus.containsKey(evt.getWhoClicked())){
    		boolean valid = openMenus.get(evt.getWhoClicked()).action(evt.getCurrentItem(), (Player)evt.getWhoClicked());
    		if (valid){
    			// Only clicks on menu items are cancelled, which stops players taking them out of
    			// the menu.
    			evt.setCancelled(true);
    		}
    	}
    }
    @EventHandler
    public void onCloseInv(InventoryCloseEvent evt){
    	if (openMenus.containsKey(evt.getPlayer())){
    		openMenus.remove(evt.getPlayer());
    	}
    }

}
