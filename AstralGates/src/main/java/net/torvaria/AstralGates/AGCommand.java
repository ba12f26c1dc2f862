/*
 * Handles the astralgates command: the first argument picks the opener, reload, dump or open
 * subcommand, and each one is gated by one of the permission helpers below. opener and open need a
 * player sender, because permOrError refuses anyone else. reload and dump can also be run from the
 * console. Menus are looked up by name through the plugin.
 */
package net.torvaria.AstralGates;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AGCommand implements CommandExecutor {
	
	AstralGates plugin;

    AGCommand(AstralGates plugin) {
        this.plugin = plugin;
    }

	/**
	 * Returning false makes the server print the command's usage text, which happens for a refused
	 * opener and for unknown or missing subcommands.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args){
		// Stays null for console senders; it is used only in branches where permOrError has
		// already required a player.
		Player p = null;
		if (sender instanceof Player){
			p = (Player) sender;
		}
		if (args.length >= 1){
			switch (args[0].toLowerCase()){
			case "opener":
				// A refusal returns false, so the usage text follows the error message.
				if (!permOrError(sender, "astralgates.opener"))
					return false;
				if (args.length >= 2){
                    if (plugin.getMenu(args[1]) == null){
                    	sender.sendMessage(ChatColor.RED + "There is no menu '" + args[1] + "'");
                    	return false;
                    }
                    p.getInventory().addItem(plugin.getMenu(args[1]).getOpener());
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "Please specify a menu to obtain the opener of");
					return false;
				}
			case "reload":
				if (permConsoleOrError(sender, "astralgates.reload")){
					sender.sendMessage("Reloading...");
                    plugin.reloadConf();
					sender.sendMessage("Done. See console for errors.");
				}
				// Returns true even when refused, so no usage text follows the permission message.
				return true;
			case "dump":
				if (permConsoleOrError(sender, "astralgates.dump")){
                    plugin.dump();
				}
				return true;
			case "open":
				if (permOrError(sender, "astralgates.open")){
			    	if (args.length >= 2){
                        plugin.openMenu(args[1], p);
			    	} else {
			    		sender.sendMessage(ChatColor.RED + "Please specify a menu to open");
			    	}
			    }
				return true;
			}
		}
		return false;
	}
    boolean playerOrError(CommandSender sender){
    	if (sender instanceof Player){
    		return true;
    	} else {
    		sender.sendMessage(ChatColor.RED + "Sorry, only players can use that command.");
    		return false;
    	}
    }
    /**
     * Console and other non-player senders pass without any check; players need perm.
     */
    boolean permConsoleOrError(CommandSender sender, String perm){
    	if (!(sender instanceof Player)){
    		return true;
    	} else if (sender.hasPermission(perm)){
			return true;
    	} else {
    		sender.sendMessage(ChatColor.RED + "Sorry, you don't have permission to do that.");
    		return false;
    	}
    }
    /**
     * Requires a player sender as well as perm, so opener and open never reach their player-only
     * code with a null player.
     */
    boolean permOrError(CommandSender sender, String perm){
    	if ((sender instanceof Player) && sender.hasPermission(perm)){
    		return true;
    	} else {
    		sender.sendMessage(ChatColor.RED + "Sorry, only players with permission can do that.");
    		return false;
    	}
    }
}
