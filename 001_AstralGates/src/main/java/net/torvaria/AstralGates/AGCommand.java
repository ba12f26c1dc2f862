/*
 * Handles the plugin command by its first argument. reload and dump run for the console or for a
 * player holding the matching permission, while open and opener need a player with permission plus
 * a menu name. Returning false lets Bukkit show the command's usage text.
 */
package net.torvaria.AstralGates;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AGCommand implements CommandExecutor {

	AstralGates plugin;
	
	AGCommand(AstralGates plugin){
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args) {
		Player p = null;
		if (sender instanceof Player){
			p = (Player) sender;
		}

		if (args.length >= 1){
			switch(args[0].toLowerCase()){
			
			case "reload":
				if (permConsoleOrError(sender, "astralgates.reload")){
					this.plugin.reloadConf();
				}
				return true;
				
			case "dump":
				if (permConsoleOrError(sender, "astralgates.dump")){
					this.plugin.dump();
				}
				return true;
				
			case "open":
				// p is set only for players, and permOrError turns away every other sender first,
				// so p is not null inside this branch.
				if (permOrError(sender, "astralgates.open")){
					if (args.length >= 2){
						this.plugin.openMenu(args[1],p);
					} else {
						sender.sendMessage(ChatColor.RED+"Please specify a menu to open");
					}
				}
				return true;
				
			case "opener":
				if (permOrError(sender, "astralgates.opener")){
					if (args.length >= 2){
						if (this.plugin.getMenu(args[1]) == null){
							sender.sendMessage(ChatColor.RED+"There is no menu '"+args[1]+"'");
							return false;
						}
						p.getInventory().addItem(this.plugin.getMenu(args[1]).getOpener());
						return true;
					} else {
						sender.sendMessage(ChatColor.RED+"Please specify a menu to obtain the opener of");
					}
				}
				return false;
			
			default:
				return false;
			}
		} else {
			return false;
		}
	}
	
	boolean playerOrError(CommandSender sender){
		if (sender instanceof Player){
			return true;
		} else {
			sender.sendMessage(ChatColor.RED+"Sorry, only players can use that command.");
			return false;
		}
	}
	
	boolean permConsoleOrError(CommandSender sender, String perm){
		// Console and other non-player senders pass without a permission check; players need the
		// node.
		if (!(sender instanceof Player) || sender.hasPermission(perm)){
			return true;
		} else {
			sender.sendMessage(ChatColor.RED+"Sorry, you don't have permission to do that.");
			return false;
		}
	}
	
	boolean permOrError(CommandSender sender, String perm){
		// Non-players always fail here, so open and opener cannot be run from the console.
		if ((sender instanceof Player) && sender.hasPermission(perm)){
			return true;
		} else {
			sender.sendMessage(ChatColor.RED+"Sorry, only players with permission can do that.");
			return false;
		}
	}
}
