package net.torvaria.AstralGates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test loads the plug-in into the stand-in server as the start does, acts through console lines
 * and reads what the server printed.
 */
public class AstralGatesTest {
	/**
	 * A new folder per test is the plugins folder, so config.yml and menus/default.yml are written
	 * anew at each start and no test sees another test's files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Everything the server prints or logs collects here; it is written and read back as UTF-8 so
	 * the § colour sign in titles survives.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void start() throws Exception {
		server = new Server(new PrintStream(printed, true, "UTF-8"), folder.getRoot());
		// The test class loader finds the plug-in's plugin.yml on the test classpath; enabling it
		// is what creates the default files that firstStartWritesConfigAndDefaultMenu checks.
		server.load(getClass().getClassLoader());
		run("grant Steve astralgates.open");
	}

	private String run(String... lines) throws IOException {
		// Clearing first makes the result hold only what these lines printed, so checks such as
		// assertFalse on "opened" are not fooled by earlier output.
		printed.reset();
		for (String line : lines) {
			server.run(line);
		}
		return printed.toString("UTF-8");
	}

	private void write(String name, String text) throws IOException {
		// The name is relative to the plug-in's data folder AstralGates under the temporary root;
		// the tests write after start, so a reload line is what has the plug-in read the file.
		Files.write(new File(folder.getRoot(), "AstralGates/" + name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * A gate named g<slot> in that slot, whose action runs "ran <slot>" as the player.
	 */
	private static String gate(int slot, String gateKeys, String actionKeys) {
		// For gate(2, "", "") this gives "  g2: {slot: 2, item: {material: PAPER, name: g2},
		// actions: {a: {action: COMMAND_PLAYER, data: {command: ran 2}}}}" and a newline; gateKeys
		// goes into the gate's map and actionKeys into action a, each with a leading comma, and a
		// click prints "Steve issued command: /ran 2" because ran is no plug-in command.
		return "  g" + slot + ": {slot: " + slot + ", item: {material: PAPER, name: g" + slot + "}" + gateKeys
				+ ", actions: {a: {action: COMMAND_PLAYER, data: {command: ran " + slot + "}" + actionKeys + "}}}\n";
	}

	private static String gates(int count) {
		// Gates fill slots 0 to count-1, indented to nest under a "gates:" line; a count of 0
		// gives an empty string.
		String text = "";
		for (int slot = 0; slot < count; slot++) {
			text += gate(slot, "", "");
		}
		return text;
	}

	/**
	 * Steve first closes what he has open, as a player must before typing a command.
	 */
	private String openAndClick(String menu, int slot) throws IOException {
		return run("close Steve", "as Steve astralgates open " + menu, "click Steve " + slot);
	}

	@Test
	public void firstStartWritesConfigAndDefaultMenu() throws IOException {
		// A loglvl of 1 is the default that extraLogShowsOnlyAtLevelTwo relies on.
		assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "AstralGates/config.yml").toPath()), "UTF-8").contains("loglvl: 1"));
		assertTrue(new File(folder.getRoot(), "AstralGates/menus/default.yml").isFile());
		assertTrue(run("as Steve astralgates open default").contains("Steve opened '§5Gates' (CHEST, 9 slots)\n  slot 0: ENDER_PEARL x1 '§aSpawn'"));
	}

	@Test
	public void reloadClosesOpenMenusAndReadsNewFiles() throws IOException {
		// The extra menu is written after start, so it exists for the plug-in only once the reload
		// below reads the menus folder again.
		write("menus/extra.yml", "enabled: true\ntitle: Extra\ngates:\n" + gates(1));
		String out = run("as Steve astralgates open default", "astralgates reload", "as Steve astralgates open extra");
		// The close line is printed ahead of the reload message, so the open menu is closed before
		// the player is told.
		assertTrue(out.contains("Steve closed '§5Gates'\n[to Steve] §cAstralGates has been reloaded (this closes open menus, sorry)."));
		assertTrue(out.contains("Steve opened 'Extra'"));
	}

	@Test
	public void dumpLogsMenusOpenersAndOpenMenus() throws IOException {
		String out = run("as Steve astralgates open default", "astralgates dump");
		// The three maps print with default object toString values, so only the text before the
		// identity hash is checked: menus by name, opener items, and open menus by player.
		assertTrue(out.contains("INFO: {default=net.torvaria.AstralGates.AGMenu@"));
		assertTrue(out.contains("INFO: {COMPASS x1 '§5Gates'=net.torvaria.AstralGates.AGMenu@"));
		assertTrue(out.contains("INFO: {Player{Steve}=net.torvaria.AstralGates.AGMenu@"));
	}

	@Test
	public void openNeedsAMenuNameAndAPlayer() throws IOException {
		assertTrue(run("as Steve astralgates open").contains("[to Steve] §cPlease specify a menu to open"));
		String out = run("astralgates open default");
		assertTrue(out.contains("[to CONSOLE] §cSorry, only players with permission can do that."));
		assertFalse(out.contains("opened"));
		assertTrue(run("as Steve astralgates open nosuch").contains("[to Steve] §cThere is no menu 'nosuch'"));
	}

	@Test
	public void openerItemOpensItsMenu() throws IOException {
		// The use line fires an interact event with the first filled slot of Steve's inventory,
		// here the compass that the opener line gave him.
		String out = run("grant Steve astralgates.opener", "as Steve astralgates opener default", "use Steve");
		assertTrue(out.contains("Steve opened '§5Gates'"));
		assertTrue(out.contains("Steve used COMPASS x1 '§5Gates': cancelled"));
		assertTrue(run("as Steve astralgates opener nosuch").contains("[to Steve] §cThere is no menu 'nosuch'"));
	}

	@Test
	public void clickedItemsRunTheirActions() throws IOException {
		// One gate per action type; %PLAYER% and %WORLD% are filled in from the clicker, as the
		// expected "/say Steve in nether" shows.
		write("menus/acts.yml", "enabled: true\nfixed: true\ngates:\n"
				+ "  p: {slot: 0, item: {material: PAPER}, actions: {a: {action: COMMAND_PLAYER, data: {command: '/say %PLAYER% in %WORLD%'}}}}\n"
				+ "  c: {slot: 1, item: {material: DIAMOND}, actions: {a: {action: COMMAND_CONSOLE, data: {command: give %PLAYER% x}}}}\n"
				+ "  m: {slot: 2, item: {material: COMPASS}, actions: {a: {action: MENU, data: {menu: default}}}}\n"
				+ "  s: {slot: 3, item: {material: ENDER_PEARL}, actions: {a: {action: SERVER, data: {server: lobby}}}}\n");
		// Moving Steve to nether makes %WORLD% differ from the default world name.
		run("astralgates reload", "world Steve nether");
		assertTrue(openAndClick("acts", 0).contains("Steve issued command: /say Steve in nether"));
		assertTrue(openAndClick("acts", 1).contains("CONSOLE issued command: /give Steve x"));
		assertTrue(openAndClick("acts", 2).contains("Steve opened '§5Gates'"));
		// With bungeecord unset, as in the default config, the server action only sends the player
		// this message.
		assertTrue(openAndClick("acts", 3).contains("[to Steve] §cAn action was attempted that requires BungeeCord"));

		write("config.yml", "bungeecord: true\nloglvl: 1\n");
		run("astralgates reload");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream expected = new DataOutputStream(bytes);
		expected.writeUTF("Connect");
		expected.writeUTF("lobby");
		assertTrue(openAndClick("acts", 3).contains("plugin message to Steve on BungeeCord: " + Arrays.toString(bytes.toByteArray())));
	}

	@Test
	public void permissionsGuardMenusItemsAndActions() throws IOException {
		write("menus/vip.yml", "enabled: true\ntitle: VIP\npermission: gates.menu\ngates:\n" + gates(1));
		// Gate 0 carries its permission on the gate and gate 1 on its action, so one hides the
		// item while the other refuses the click.
		write("menus/perms.yml", "enabled: true\nfixed: true\ngates:\n" + gate(0, ", permission: gates.item", "") + gate(1, "", ", permission: gates.use"));
		String out = run("astralgates reload", "as Steve astralgates open vip");
		assertTrue(out.contains("[to Steve] §cYou do not have permission to open the menu 'VIP'"));
		assertFalse(out.contains("opened"));

		out = openAndClick("perms", 1);
		// Steve lacks gates.item, so item g0 is not placed in the menu at all.
		assertFalse(out.contains("g0"));
		assertTrue(out.contains("[to Steve] §cYou do not have permission to do that action"));
		assertFalse(out.contains("issued command"));
		run("grant Steve gates.use");
		assertTrue(openAndClick("perms", 1).contains("Steve issued command: /ran 1"));
	}

	@Test
	public void prerequisiteGroupsNeedAllOrAnyOfTheirChecks() throws IOException {
		// Steve starts in world "world" without gates.vip: gate 0 needs both checks and fails,
		// gate 1 needs either and passes on the world, and gate 2 needs neither nether nor
		// gates.banned and passes.
		write("menus/pre.yml", "enabled: true\nfixed: true\ngates:\n"
				+ gate(0, ", prerequisites: {access: {world: [world], permission: [gates.vip], needall: true}}", "")
				+ gate(1, ", prerequisites: {access: {needall: false, world: [world], permission: [gates.vip]}}", "")
				+ gate(2, ", prerequisites: {not: {needall: true, worldnot: [nether], permissionnot: [gates.banned]}}", ""));
		String refused = "You have not all the prerequisites for this action.";
		run("astralgates reload");
		assertTrue(openAndClick("pre", 0).contains(refused));
		assertTrue(openAndClick("pre", 1).contains("/ran 1"));
		assertTrue(openAndClick("pre", 2).contains("/ran 2"));

		// In nether with gates.vip, gate 0 fails on the world, gate 1 passes on the permission,
		// and gate 2 fails on worldnot.
		run("grant Steve gates.vip", "world Steve nether");
		assertTrue(openAndClick("pre", 0).contains(refused));
		assertTrue(openAndClick("pre", 1).contains("/ran 1"));
		assertTrue(openAndClick("pre", 2).contains(refused));
		run("world Steve world");
		assertTrue(openAndClick("pre", 0).contains("/ran 0"));
	}

	@Test
	public void menuSizeFollowsTypeRowsAndGates() throws IOException {
		// Without rows, a chest gets whole rows of 9 for its gates: 12 gates in A need 2 rows, 18
		// slots, and the 18 gates of G fit exactly; rows: 3 gives B 27 slots.
		write("menus/a.yml", "enabled: true\ntitle: A\ngates:\n" + gates(12));
		write("menus/b.yml", "enabled: true\ntitle: B\nrows: 3\ngates:\n" + gates(12));
		write("menus/c.yml", "enabled: true\ntitle: C\ntype: HOPPER\ngates:\n" + gates(12));
		write("menus/d.yml", "enabled: true\ntitle: D\ntype: HOPPER\ngates:\n" + gates(2));
		write("menus/e.yml", "enabled: true\ntitle: E\ntype: DISPENSER\ngates:\n" + gates(2));
		write("menus/f.yml", "enabled: true\ntitle: F\ntype: DISPENSER\ngates:\n" + gates(10));
		write("menus/g.yml", "enabled: true\ntitle: G\ngates:\n" + gates(18));
		// Only C's hopper warning is checked; F's change from a 9-slot dispenser to a chest for 10
		// gates shows only in its size below.
		assertTrue(run("astralgates reload").contains("WARNING: Hopper invs can only have 5 items. Defaulted to chest. (Menu 'C')"));
		String out = run("as Steve astralgates open a");
		assertTrue(out.contains("'A' (CHEST, 18 slots)"));
		assertTrue(out.contains("slot 11: PAPER"));
		assertTrue(run("as Steve astralgates open b").contains("'B' (CHEST, 27 slots)"));
		assertTrue(run("as Steve astralgates open c").contains("'C' (CHEST, 18 slots)"));
		assertTrue(run("as Steve astralgates open d").contains("'D' (HOPPER, 5 slots)"));
		assertTrue(run("as Steve astralgates open e").contains("'E' (DISPENSER, 9 slots)"));
		assertTrue(run("as Steve astralgates open f").contains("'F' (CHEST, 18 slots)"));
		assertTrue(run("as Steve astralgates open g").contains("'G' (CHEST, 18 slots)"));
	}

	@Test
	public void clicksAreNoLongerTakenAfterTheMenuCloses() throws IOException {
		run("as Steve astralgates open default");
		Player steve = server.getPlayer("Steve");
		Inventory menu = steve.getOpenInventory();
		run("close Steve");
		// The event is built from the first opening's inventory and reused: nothing is open when
		// it is first fired, and the menu is open again for the second.
		InventoryClickEvent click = new InventoryClickEvent(steve, menu, menu.getItem(0));
		server.getPluginManager().callEvent(click);
		assertFalse(click.isCancelled());

		run("as Steve astralgates open default");
		server.getPluginManager().callEvent(click);
		assertTrue(click.isCancelled());
	}

	@Test
	public void extraLogShowsOnlyAtLevelTwo() throws IOException {
		// The default loglvl of 1 hides this line.
		assertFalse(run("astralgates reload").contains("Loading menus..."));
		write("config.yml", "bungeecord: false\nloglvl: 2\n");
		assertTrue(run("astralgates reload").contains("INFO: Loading menus..."));
	}

	@Test
	public void actionDataOfAnotherTypeIsLoggedAndSkipped() throws IOException {
		// Gate g has no slot key and appears in slot 0; YAML reads "command: 5" as a number rather
		// than text.
		write("menus/bad.yml", "enabled: true\ngates:\n  g: {item: {material: PAPER}, actions: {"
				+ "a: {action: COMMAND_CONSOLE, data: {command: ran a}}, b: {action: COMMAND_PLAYER, data: {command: 5}}}}\n");
		assertTrue(run("astralgates reload").contains("SEVERE: Error building action 'command' for item 'gates.g.actions.b'"));
		String out = openAndClick("bad", 0);
		// Action a still runs although b failed to build, so a bad action is skipped without
		// stopping the gate's other actions.
		assertTrue(out.contains("CONSOLE issued command: /ran a"));
		assertTrue(out.contains("[to Steve] §cAction did not contain all required data :("));
		assertTrue(out.contains("Steve clicked slot 0 (PAPER x1): cancelled"));
	}
}
