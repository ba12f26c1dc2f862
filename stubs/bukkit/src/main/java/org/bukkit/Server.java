// Stand-in for the Bukkit API's Server and for a server itself (see README.md): it loads a plug-in the way
// a server does, runs its commands and events, lets a console and players act from console lines, and
// prints what a client would see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;

public class Server {
	private final PrintStream out;
	private final File pluginsFolder;
	private final Logger logger;
	private final PluginManager pluginManager = new PluginManager(this);
	private final Messenger messenger = new Messenger();
	private final PluginLoader pluginLoader = new PluginLoader();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			print("[to CONSOLE] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(PrintStream out, File pluginsFolder) {
		this.out = out;
		this.pluginsFolder = pluginsFolder;
		logger = newLogger("Server");
	}

	/**
	 * Loads the plug-in jar given as argument with its data folder under ./plugins, then reads console
	 * lines until the end of input.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar bukkit-standin.jar <plugin jar>");
			System.exit(2);
		}
		Server server = new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"), new File("plugins"));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				server.print("Error: " + e);
			}
		}
	}

	/**
	 * Reads plugin.yml from the loader, creates the main class with its data folder and declared
	 * commands, and enables it.
	 */
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
		String name = description.getString("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(pluginsFolder, name));
		if (description.contains("commands")) {
			for (String command : description.getConfigurationSection("commands").getKeys(false)) {
				commands.put(command.toLowerCase(), new Command(command, description.getString("commands." + command + ".usage"), plugin));
			}
		}
		logger.info("Enabling " + name);
		plugin.setEnabled(true);
		try {
			plugin.onEnable();
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Error while enabling " + name, e);
			pluginLoader.disablePlugin(plugin);
		}
		return plugin;
	}

	/**
	 * One console line: a command that the console sends, or one of as, grant, world, use, click and
	 * close (see README.md).
	 */
	public void run(String line) {
		String[] words = line.trim().split("\\s+", 3);
		int count = words.length;
		if (words[0].equals("as") && count == 3) {
			dispatchCommand(getPlayer(words[1]), words[2]);
		} else if (words[0].equals("grant") && count == 3) {
			getPlayer(words[1]).addPermission(words[2]);
		} else if (words[0].equals("world") && count == 3) {
			getPlayer(words[1]).setWorld(new World(words[2]));
		} else if (words[0].equals("use") && count == 2) {
			use(getPlayer(words[1]));
		} else if (words[0].equals("click") && count == 3) {
			click(getPlayer(words[1]), Integer.parseInt(words[2]));
		} else if (words[0].equals("close") && count == 2) {
			getPlayer(words[1]).closeInventory();
		} else if (!words[0].isEmpty()) {
			dispatchCommand(console, line.trim());
		}
	}

	/**
	 * Bukkit's getPlayer returns null for a name that is not online; here any name makes a player
	 * on first use and keeps it.
	 */
	public Player getPlayer(String name) {
		Player player = players.get(name);
		if (player == null) {
			player = new Player(this, name);
			players.put(name, player);
		}
		return player;
	}

	/**
	 * The item used is the first filled slot of the player's inventory, not the item held in hand
	 * as on a server.
	 */
	private void use(Player player) {
		ItemStack item = null;
		Inventory inventory = player.getInventory();
		for (int slot = 0; item == null && slot < inventory.getSize(); slot++) {
			item = inventory.getItem(slot);
		}
		PlayerInteractEvent event = new PlayerInteractEvent(player, item);
		pluginManager.callEvent(event);
		print(player.getName() + " used " + (item == null ? "an empty hand" : item) + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
	}

	private void click(Player player, int slot) {
		Inventory inventory = player.getOpenInventory();
		if (inventory == null) {
			print(player.getName() + " has no inventory open");
			return;
		}
		ItemStack item = inventory.getItem(slot);
		InventoryClickEvent event = new InventoryClickEvent(player, inventory, item);
		pluginManager.callEvent(event);
		print(player.getName() + " clicked slot " + slot + " (" + item + "): " + (event.isCancelled() ? "cancelled" : "not cancelled"));
	}

	/**
	 * Runs a plug-in's command, sending its usage line when the executor returns false; any other
	 * command is printed, since the stand-in has no commands of its own.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		Command command = commands.get(words[0].toLowerCase());
		// A command of a disabled plug-in is printed as issued and returns false here; Bukkit's
		// PluginCommand refuses to run it and fails with a CommandException.
		if (command == null || !command.getPlugin().isEnabled()) {
			print(sender.getName() + " issued command: /" + commandLine);
			return false;
		}
		try {
			// An executor that was never set is null here, so the call throws and the sender gets
			// the internal-error message; Bukkit's PluginCommand falls back to its plug-in as
			// executor.
			if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		} catch (RuntimeException e) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			logger.log(Level.SEVERE, "Exception executing command '" + commandLine + "'", e);
		}
		return true;
	}

	public Command getPluginCommand(JavaPlugin plugin, String name) {
		Command command = commands.get(name.toLowerCase());
		return command != null && command.getPlugin() == plugin ? command : null;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public PluginLoader getPluginLoader() {
		return pluginLoader;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * A logger whose records the server prints behind the prefix.
	 */
	public Logger newLogger(final String prefix) {
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + prefix + "] " + record.getLevel() + ": " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}

	public synchronized void print(String line) {
		out.println(line);
	}
}
