// Stand-in for the Bukkit API (see README.md): records listeners and calls their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<Listener, JavaPlugin>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	/**
	 * Calls each enabled plug-in's handlers that take this event; what a handler throws is logged, as a
	 * server does.
	 */
	public void callEvent(Object event) {
		for (Map.Entry<Listener, JavaPlugin> entry : new ArrayList<Map.Entry<Listener, JavaPlugin>>(listeners.entrySet())) {
			if (!entry.getValue().isEnabled()) {
				continue;
			}
			// Handlers run in registration and reflection order, ignoring EventHandler priority
			// and ignoreCancelled, unlike Bukkit.
			for (Method method : entry.getKey().getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(entry.getKey(), event);
					} catch (ReflectiveOperationException e) {
						Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
						server.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + entry.getValue().getName(), cause);
					}
				}
			}
		}
	}
}
