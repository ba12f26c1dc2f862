// Stand-in for the Bukkit API (see README.md): runs a plug-in's command; false has the usage line sent.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
