/*
 * Holds one configured menu action: its kind, an optional permission and typed data values, filled
 * from YAML by buildFromConfig or by the setters and addData. When execute runs for a player, it
 * first checks that every data kind the action type requires is present, then checks the
 * permission. It then opens another menu, sends a BungeeCord server switch, or dispatches a
 * command as the console or as the player. Commands first pass through parseCommand, which fills
 * in player and world placeholders.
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
	 * An empty string means no permission is needed; execute skips the check then.
	 */
	private String permission = "";
	private HashMap<AGActionDataType, Object> data = new HashMap<AGActionDataType, Object>();
	
	AGAction(AstralGates plugin, AGMenu menu){
		this.plugin = plugin;
		this.menu = menu;
	}
	
	AGAction setPermission(String perm){
		this.permission = perm;
		return this;
	}
	
	AGAction buildFromConfig(YamlConfiguration config, String path){
		this.type = AGActionType.valueOf(config.getString(path+".action").toUpperCase());
		for (String key : config.getConfigurationSection(path+".data").getKeys(false)){
			try {
				// Action names and data keys are upper-cased before lookup, so "menu" matches
				// MENU. Only a value of the wrong class is logged and skipped here; a key that
				// names no constant makes valueOf throw, which this catch does not handle.
				this.addData(AGActionDataType.valueOf(key.toUpperCase()), 
						config.get(path+".data."+key));
			} catch (InvalidActionData e) {
				plugin.getLogger().severe("Error building action '"+key+"' for item '"+path+"' in menu "
						+"'"+this.menu.getTitle()+"' - "+e.message);
			}
		}
		return this;
	}
	
	AGAction setType(String typeName){
		this.type = AGActionType.valueOf(typeName.toUpperCase());
		return this;
	}
	
	AGAction setType(AGActionType type){
		this.type = type;
		return this;
	}
	
	AGAction addData(AGActionDataType dataType, Object value) throws InvalidActionData{
		// Values are stored only when their class is one the data kind accepts, so the String
		// casts in execute hold for stored values.
		if (dataType.isValid(value)){
			this.data.put(dataType, value);
		} else {
			throw new InvalidActionData("The data you tried to add for ADT "
						+dataType.name()+" was not of an acceptable type.");
		}
		return this;
	}
	
	void execute(Player p){
		// An action missing required data is logged and not run.
		if (!this.type.hasRequiredTypes(this.data)){
			p.sendMessage(ChatColor.RED+"Action did not contain all required data :(");
			plugin.getServer().getLogger().warning("Player '"+p.getName()+"' tried to do action '"
					+this.type.name()+"' from menu '"+this.menu.getTitle()+"' which did not contain all "
					+"required data. Dump is as follows: "+this.toString());
			return;
		}
		if (!this.permission.equals("") && !p.hasPermission(this.permission)){
			p.sendMessage(ChatColor.RED+"You do not have permission to do that action");
			plugin.getServer().getLogger().warning("Player '"+p.getName()+"' did not have permission to "
					+ "do an action from menu '"+this.menu.getTitle()+"'. Dump is as follows: "
					+this.toString());
		} else {
			String cmd = ""; // cmd may be redefined in multiple cases.
			switch(this.type.name()){
			case "MENU":
				this.plugin.openMenu((String) this.data.get(AGActionDataType.MENU), p);
				break;
				
			case "SERVER":
				if (this.plugin.bungeecord){
					p.closeInventory();
					try {
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						DataOutputStream out = new DataOutputStream(buffer);
						// The payload follows the BungeeCord plugin message format: the Connect
						// subchannel, then the target server name, both written as UTF strings.
						out.writeUTF("Connect");
						out.writeUTF((String) this.data.get(AGActionDataType.SERVER));
						p.sendPluginMessage(this.plugin, "BungeeCord", buffer.toByteArray());
						p.sendMessage("Request for server change has been sent, it may take a moment for you to be transferred.");
					} catch (IOException e) {
						p.sendMessage("An error occurred while trying to perform this action.");
					}
				} else {
					p.sendMessage(ChatColor.RED+"An action was attempted that requires BungeeCord, "
							+ "however BungeeCord integration is disabled in the config.");
					this.plugin.getServer().getLogger().warning("An action was attempted that "
							+ "requires BungeeCord, however BungeeCord integration is disabled in the config.");
				}
				break;
				
			case "COMMAND_CONSOLE":
				cmd = (String) this.data.get(AGActionDataType.COMMAND);
				cmd = this.parseCommand(cmd, p);
				// The console sender runs the command with console rights, while COMMAND_PLAYER
				// below runs it as the player with only their own permissions.
				plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(), cmd);
				break;
				
			case "COMMAND_PLAYER":
				cmd = (String) this.data.get(AGActionDataType.COMMAND);
				cmd = this.parseCommand(cmd, p);
				plugin.getServer().dispatchCommand(p, cmd);
				break;
				
			default:
				p.sendMessage(ChatColor.RED+"Invalid action specified :(");
				plugin.getServer().getLogger().warning("Player '"+p.getName()+"' tried to do invalid "
						+"action '"+this.type.name()+"' from menu '"+this.menu.getTitle()+"'. "
						+"Dump is as follows: "+this.toString());
				break;
			}
		}
	}
	String parseCommand(String command, Player p){
		// Strips one leading slash, then replaces every %PLAYER% and %WORLD%; for example "/tp
		// %PLAYER% spawn" for player abc becomes "tp abc spawn".
		command = command.substring(0,1).equals("/")? command.substring(1):command;
		command = command.replaceAll("%PLAYER%", p.getName());
		command = command.replaceAll("%WORLD%", p.getWorld().getName());
		return command;
	}
}
