// Stand-in for the Bukkit API (see README.md): whoever sends a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
