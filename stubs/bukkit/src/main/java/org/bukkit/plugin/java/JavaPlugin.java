// Stand-in for the Bukkit API (see README.md): a plug-in's main class, which the stand-in server creates and enables.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private File dataFolder;
	private Logger logger;
	private boolean enabled;

	/**
	 * Called by the server that loads the plug-in, before onEnable.
	 */
	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		logger = server.newLogger(name);
	}

	public void onEnable() {
	}

	public String getName() {
		return name;
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * A file of the plug-in's own jar, or null.
	 */
	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public Command getCommand(String name) {
		return server.getPluginCommand(this, name);
	}

	public PluginLoader getPluginLoader() {
		return server.getPluginLoader();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// Only sets the flag, unlike Bukkit, where this also calls onEnable or onDisable.
		this.enabled = enabled;
	}
}
