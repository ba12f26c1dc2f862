/*
 * Holds one configured menu action: its type, an optional permission and a map of data values that
 * are checked on insert. buildFromConfig fills these from a YAML section: the action name, every
 * key under data, and an optional permission. execute then checks in order that the required data
 * is present, that the player holds the permission, and finally dispatches on the type. The action
 * either runs a command as the player or the console, opens another menu through the plugin, or
 * sends a BungeeCord "Connect" request. The setters return this, so calls can be chained.
 */
package net.torvaria.AstralGates;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class AGAction {
	
	private AstralGates plugin;
    private AGMenu menu;
    private AGActionType type;
	/**
	 * An empty string means no permission is needed, and execute skips the check.
	 */
	private String permission = "";
	/**
	 * Keyed by data type; only values accepted by that type's isValid are stored here.
	 */
	private HashMap<AGActionDataType, Object> data;
	
	AGAction(AstralGates plugin, AGMenu menu) {
	    this.data = new HashMap<AGActionDataType, Object>();

		this.plugin = plugin;
        this.menu = menu;
	}
	
	AGAction setPermission(String perm){
		this.permission = perm;
		return this;
	}
	
	AGAction buildFromConfig(YamlConfiguration config, String path){
		// The action name is upper-cased before valueOf, so "menu" in the YAML maps to MENU.
		type = AGActionType.valueOf(config.getString(path + ".action").toUpperCase());
		// Each key under data is upper-cased to a data type; a value rejected by addData is logged
		// as severe and skipped, so the action is still built from the remaining entries.
		for (String key : config.getConfigurationSection(path + ".data").getKeys(false)){
			try {
				addData(AGActionDataType.valueOf(key.toUpperCase()), config.get(path + ".data." + key));
			} catch (InvalidActionData e) {
			    plugin.agLog(-2, "Error building action '" + key + "' for item '" + path + "' in menu '" + menu.getTitle() + "' - " + e.message);
			}
		}
		if (config.contains(path + ".permission")){
			permission = config.getString(path + ".permission");
		}
		return this;
	}
	
	AGAction setType(String typeName) {
		this.type = AGActionType.valueOf(typeName.toUpperCase());
		return this;
	}
	
	AGAction setType(AGActionType type) {
		this.type = type;
		return this;
	}
	
	/**
	 * A value the data type rejects throws InvalidActionData instead of being stored; adding the
	 * same type again replaces the earlier value.
	 */
	AGAction addData(AGActionDataType adt, Object value) throws InvalidActionData {
		if (adt.isValid(value)){
			data.put(adt, value);
		} else {
			throw new InvalidActionData("The data you tried to add for ADT " + adt.name() + " was not of an acceptable type.");
		}
		return this;
	}
	
	void execute(Player p) {
		// An action missing required data is reported and not run.
		if (!type.hasRequiredTypes(data)){
			p.sendMessage(ChatColor.RED + "Action did not contain all required data :(");
            plugin.agLog(-1, "Player '" + p.getName() + "' tried to do action '" + type.name() + "' from menu '" + menu.getTitle() + "' which did not contain all required data. Dump is as follows: " + toString());
			return;
		}
		// The permission is checked only after the data check passes.
		if ((!permission.equals("")) && (!p.hasPermission(permission))){
			p.sendMessage(ChatColor.RED + "You do not have permission to do that action");
			plugin.agLog(2, "Player '" + p.getName() + "' did not have permission to do an action from menu '" + menu.getTitle() + "'. Dump is as follows: " + toString());
		} else {
			// Switches on the enum's name string; each handled case returns, so reaching the lines
			// after the switch means this type has no branch here.
			switch (type.name()){
			case "COMMAND_PLAYER":
				// The command has its leading slash stripped and its placeholders filled before
				// the player runs it.
				plugin.getServer().dispatchCommand(p, parseCommand((String) data.get(AGActionDataType.COMMAND), p));
				return;
			case "COMMAND_CONSOLE":
				plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), parseCommand((String) data.get(AGActionDataType.COMMAND), p));
				return;
			case "MENU":
				plugin.openMenu((String) data.get(AGActionDataType.MENU), p);
				return;
			case "SERVER":
				// BungeeCord reads the subchannel "Connect" followed by the target server name,
				// each written with writeUTF, sent on the "BungeeCord" channel that the plugin
				// registers on enable.
				if (plugin.bungeecord){
					p.closeInventory();
    				try {
    		            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    		            DataOutputStream out = new DataOutputStream(bytes);

    		            out.writeUTF("Connect");
    		            out.writeUTF((String) data.get(AGActionDataType.SERVER));

    		            p.sendPluginMessage(plugin, "BungeeCord", bytes.toByteArray());
    		            p.sendMessage("Request for server change has been sent, it may take a moment for you to be transferred.");
    		        } catch (IOException e) {
    		        	p.sendMessage("An error occurred while trying to perform this action.");
    		        }
    			}else {

        			p.sendMessage(ChatColor.RED + "An action was attempted that requires BungeeCord, however BungeeCord integration is disabled in the config.");
        			plugin.agLog(-1, "An action was attempted that requires BungeeCord, however BungeeCord integration is disabled in the config.");
				}
				return;
			}
			p.sendMessage(ChatColor.RED + "Invalid action specified :(");
			plugin.agLog(-1, "Player '" + p.getName() + "' tried to do invalid action '" + type.name() + "' from menu '" + menu.getTitle() + "'. Dump is as follows: " + toString());
		}
	}
	
	String parseCommand(String command, Player p){
		// Drops at most one leading "/", e.g. "/spawn" becomes "spawn", because dispatchCommand
		// takes the command line without it.
		command = command.substring(0,1).equals("/") ? command.substring(1) : command;
		command = command.replaceAll("%PLAYER%", p.getName());

		// For example, "warp %WORLD%" run in world "world_nether" becomes "warp world_nether".
		command = command.replaceAll("%WORLD%", p.getWorld().getName());

		return command;
	}
}
