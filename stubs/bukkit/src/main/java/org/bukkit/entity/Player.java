// Stand-in for the Bukkit API (see README.md): a player of the stand-in server; what the client would
// see (messages, inventories, plugin messages) is printed by the server.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final Inventory inventory = Bukkit.createInventory(null, InventoryType.PLAYER, "Inventory");
	private World world = new World("world");
	private Inventory openInventory;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("[to " + name + "] " + message);
	}

	/**
	 * Only names granted with addPermission count; Bukkit also weighs op status and permission
	 * defaults.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Null when nothing is open and the plain Inventory otherwise; Bukkit returns an InventoryView
	 * and never null.
	 */
	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		closeInventory();
		openInventory = inventory;
		server.print(name + " opened " + inventory);
	}

	public void closeInventory() {
		if (openInventory != null) {
			server.print(name + " closed '" + openInventory.getTitle() + "'");
			openInventory = null;
			server.getPluginManager().callEvent(new InventoryCloseEvent(this));
		}
	}

	public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
		if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
			throw new IllegalArgumentException(source.getName() + " has not registered the channel " + channel);
		}
		server.print("plugin message to " + name + " on " + channel + ": " + Arrays.toString(message));
	}

	@Override
	public String toString() {
		return "Player{" + name + "}";
	}
}
