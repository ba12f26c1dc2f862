// Stand-in for the Bukkit API (see README.md): disables a plug-in; the server then passes it no commands or events.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginLoader {

	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			plugin.getLogger().info("Disabling " + plugin.getName());
			// Bukkit would also call onDisable; this stub only clears the flag.
			plugin.setEnabled(false);
		}
	}
}
