/*
 * Drives the ChestRegen plugin end to end. Each run call builds a fresh ConsoleServer, loads the
 * plugin from the test class path, feeds it script lines and returns everything printed. Players
 * and blocks do not outlive a run, but the files under plugins/ChestRegen do, so later runs in one
 * test see the chests and settings that earlier runs saved. Tests check chat by counting
 * substrings and check stored chests by reading chests.yml back. The clean step before each test
 * empties that folder so no test sees another's files.
 */
package me.torsatec.ChestRegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.bukkit.ConsoleServer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job through the console server, which loads the plugin from the class path as it loads a
 * jar. The tests run in target/server, where the plugin keeps plugins/ChestRegen/.
 */
public class mainTest{

	static final File DATA = new File("plugins/ChestRegen");
	/**
	 * The chests.yml path of the chest at 0 64 3 in the world named world; the tests read its
	 * newInv, setInv, max and name keys below it.
	 */
	static final String CHEST = "world.X:0_Y:64_Z:3";
	/**
	 * A chest at 0 64 3 with a diamond in slot 0, an apple in slot 1 and three bread in slot 2,
	 * each given as slot:material:amount.
	 */
	static final String PLACE = "place 0 64 3 CHEST 0:DIAMOND:1 1:APPLE:1 2:BREAD:3";
	/**
	 * Alex stands three blocks north of that chest, facing south toward it, as an operator.
	 */
	static final String ALEX = "player Alex 0 64 0 south op";

	@Before
	public void clean(){
		File[] files = DATA.listFiles();
		// listFiles gives null while the folder does not exist yet, as on a first run; only
		// entries directly inside are deleted.
		for(File f : files == null ? new File[0] : files){
			f.delete();
		}
	}

	/** What the work prints. */
	public static String output(Callable<?> work) throws Exception{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8, so the section signs of colour codes survive the byte round trip
		// that the decode below repeats with the same charset.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try{
			work.call();
		}finally{
			// Restored in finally so a job that throws does not leave later output captured.
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	static String run(String... lines) throws Exception{
		return output(() -> {
			ConsoleServer server = new ConsoleServer();
			// The test class path holds plugin.yml and the plugin classes, so the test class
			// loader serves as the plugin's loader.
			server.load(mainTest.class.getClassLoader());
			// The server stops at the end of these lines and then disables the plugin, so each run
			// is one full enable and disable.
			server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
			return null;
		});
	}

	/**
	 * Read fresh each call, so it shows what the last run left on disk.
	 */
	static YamlConfiguration chests(){
		return YamlConfiguration.loadConfiguration(new File(DATA, "chests.yml"));
	}

	static void settings(String yaml) throws Exception{
		// mkdirs because the folder need not exist before the plugin first runs.
		DATA.mkdirs();
		Files.write(new File(DATA, "config.yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	static int count(String text, String part){
		// The limit -1 keeps trailing empty strings, so a match at the very end still counts, and
		// quote keeps brackets literal; count("a-b-", "-") splits into [a, b, ""] and gives 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void enableRestocksTimedChestsAtOnceAndEveryPeriod() throws Exception{
		run(PLACE, ALEX, "cmd Alex cr create t:2", "open Alex", "click Alex 0");
		assertTrue(new File(DATA, "config.yml").exists());
		// Taking the diamond leaves the apple and bread in slots 0 and 1 of newInv, so slot 2 is
		// empty.
		assertNull(chests().getItemStack(CHEST + ".newInv.2"));
		// Forty ticks give one restock and 41 give two, so the first comes at once and the next
		// after a 40-tick period, matching t:2 at 20 ticks a second.
		String out = run("wait 40");
		assertEquals(1, count(out, "A chest @ the coords 0, 64, 3 has been restocked!"));
		assertEquals(1, count(out, "firework at world 0.0, 64.0, 3.0: power 1, effects [[BALL, BALL_LARGE, STAR] trail"));
		assertEquals("DIAMOND", chests().getItemStack(CHEST + ".newInv.0").getType().name());
		assertEquals(2, count(run("wait 41"), "has been restocked!"));

		settings("Announce_Chest_Restock: false\nChest_Restock_Fireworks: false\n");
		// No create here: chests.yml from the runs above still lists the chest, and the place line
		// only rebuilds the block, so one tick restocks it quietly.
		out = run(PLACE, ALEX, "open Alex", "click Alex 0", "wait 1");
		assertFalse(out.contains("restocked") || out.contains("firework"));
		assertEquals("DIAMOND", chests().getItemStack(CHEST + ".newInv.0").getType().name());

		// Without config.yml the behaviour of the first run returns, so the missing restock line
		// below is due to cr remove alone.
		new File(DATA, "config.yml").delete();
		assertFalse(run(PLACE, ALEX, "cmd Alex cr remove", "wait 41").contains("restocked"));
	}

	@Test
	public void bothLabelsListTheCommandsToAnOp() throws Exception{
		// Both labels must reach the same command for the op to get the list twice.
		String out = run(ALEX, "cmd Alex cr", "cmd Alex chestregen");
		assertEquals(2, count(out, "Alex: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eCommands:"));
		assertEquals(2, count(out, "/cr restock\u00A7r\u00A77 - Restocks"));
	}

	@Test
	public void createStoresSnapshotTimerAndName() throws Exception{
		// Four creates succeed: plain at 0, t:30 at 1, n:Loot\Room at 2 and t:5 n:Gold at 3. The
		// two that give t:5m are refused, and the refused one at 3 does not block the later create
		// there.
		String out = run(PLACE, "place 1 64 3 CHEST 4:APPLE:2", "place 2 64 3 CHEST 4:APPLE:2", "place 3 64 3 CHEST 4:APPLE:2",
				ALEX, "cmd Alex cr create t:5m", "cmd Alex cr create",
				"player Alex 1 64 0 south op", "cmd Alex cr create t:30",
				"player Alex 2 64 0 south op", "cmd Alex cr create n:Loot\\Room",
				"player Alex 3 64 0 south op", "cmd Alex cr create n:Gold t:5m", "cmd Alex cr create t:5 n:Gold");
		assertEquals(4, count(out, "Successfully set chest as a regenerating chest!"));
		assertEquals(2, count(out, "Alex: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eThe time must be a whole number of seconds!"));
		YamlConfiguration chests = chests();
		assertEquals("BREAD", chests.getItemStack(CHEST + ".setInv.2").getType().name());
		assertEquals(3, chests.getItemStack(CHEST + ".newInv.2").getAmount());
		// The slot count of the chest's 27-slot inventory.
		assertEquals(27, chests.getInt(CHEST + ".max"));
		assertEquals("\u00A7r\u00A7eRegenerating Chest", chests.getString(CHEST + ".name"));
		assertEquals("Regenerating Chest", chests.getString("world.X:1_Y:64_Z:3.name"));
		// The backslash in the n: option becomes a space in the stored name.
		assertEquals("\u00A7r\u00A7eLoot Room", chests.getString("world.X:2_Y:64_Z:3.name"));
		assertEquals("\u00A7r\u00A7eGold", chests.getString("world.X:3_Y:64_Z:3.name"));
		assertEquals(2, chests.getItemStack("world.X:3_Y:64_Z:3.setInv.4").getAmount());
		// The first map of the chests list gives each chest's timer in seconds, 0 where no t:
		// option was given; the TreeMap sorts the keys so the string is fixed.
		assertEquals("{" + CHEST + "=0, world.X:1_Y:64_Z:3=30, world.X:2_Y:64_Z:3=0, world.X:3_Y:64_Z:3=5}",
				new TreeMap<Object, Object>(chests.getMapList("chests").get(0)).toString());
	}

	@Test
	public void restockUsesItsOwnSettingsAndRemoveForgetsTheChest() throws Exception{
		settings("Announce_Chest_Restock: false\nChest_Restock_Fireworks: false\n");
		// config.yml turns announcements and fireworks off, yet cr restock below still announces
		// to the console and launches fireworks.
		String out = run(PLACE, ALEX, "cmd Alex cr create", "open Alex", "click Alex 0", "cmd Alex cr restock");
		assertTrue(out.contains("console: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eA chest @ the coords 0, 64, 3 has been restocked!"));
		assertEquals(2, count(out, "firework at world 0.0, 64.0, 3.0"));
		assertEquals("DIAMOND", chests().getItemStack(CHEST + ".newInv.0").getType().name());

		assertTrue(run(PLACE, ALEX, "cmd Alex cr remove").contains("Alex: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eChest is no longer a regenerating chest"));
		assertFalse(chests().contains(CHEST));
		// The chests list keeps its first map, now empty, rather than losing it.
		assertTrue(chests().getMapList("chests").get(0).isEmpty());
	}

	@Test
	public void takingFromTheViewGivesTheItemAndReopensWhatIsLeft() throws Exception{
		// Alex takes the apple from slot 1, then fills his own inventory with stone so that the
		// diamond in slot 0 has nowhere to go.
		String out = run(PLACE, ALEX, "cmd Alex cr create", "open Alex", "show Alex", "click Alex 1", "show Alex", "fill Alex STONE",
				"click Alex 0", "show Alex");
		assertTrue(out.contains("Alex has open: \u00A7r\u00A7eRegenerating Chest [0:DIAMOND x1, 1:APPLE x1, 2:BREAD x3]"));
		assertTrue(out.contains("Alex has open: \u00A7r\u00A7eRegenerating Chest [0:DIAMOND x1, 1:BREAD x3]\nAlex holds: [0:APPLE x1]"));
		// The view after the diamond click matches the one before it, so that click moved nothing,
		// and the next check shows it was not left on the cursor either.
		assertEquals(2, count(out, "Regenerating Chest [0:DIAMOND x1, 1:BREAD x3]"));
		assertFalse(out.contains("on the cursor"));
		YamlConfiguration chests = chests();
		assertEquals("DIAMOND", chests.getItemStack(CHEST + ".newInv.0").getType().name());
		assertEquals("BREAD", chests.getItemStack(CHEST + ".newInv.1").getType().name());
		assertNull(chests.getItemStack(CHEST + ".newInv.2"));
		// setInv still holds the snapshot taken at create, apple included.
		assertEquals("APPLE", chests.getItemStack(CHEST + ".setInv.1").getType().name());

		// Bob clicks slot 1 of the view he opened before Alex took the diamond; bread alone at
		// slot 0 means the apple is gone from the stored contents as well.
		run(PLACE, ALEX, "player Bob 0 64 6 north", "open Alex", "open Bob", "click Alex 0", "click Bob 1");
		assertEquals("BREAD", chests().getItemStack(CHEST + ".newInv.0").getType().name());
	}

	@Test
	public void anItemTakenFromAChestWithGapsStaysTaken() throws Exception{
		// Slot 1 is empty, so after the diamond is taken the reopened view has the apple in slot 0
		// and the second click takes it; after closing and reopening, the view is empty and the
		// last click finds nothing.
		String out = run("place 0 64 3 CHEST 0:DIAMOND:1 2:APPLE:1", ALEX, "cmd Alex cr create", "open Alex", "click Alex 0",
				"click Alex 0", "close Alex", "open Alex", "click Alex 0", "show Alex");
		assertTrue(out.contains("Alex has open: \u00A7r\u00A7eRegenerating Chest []\nAlex holds: [0:DIAMOND x1, 1:APPLE x1]"));
		// Read as raw text because getItemStack cannot tell an empty newInv section from a missing
		// key.
		assertTrue(new String(Files.readAllBytes(new File(DATA, "chests.yml").toPath()), StandardCharsets.UTF_8).contains("newInv: {}"));
	}

	@Test
	public void theConsoleIsRefused() throws Exception{
		String out = run("cmd console cr create");
		assertTrue(out.contains("[INFO] \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eYou can only use these commands as a player!"));
		// The refusal goes to the log, and the usage line after it shows that onCommand returned
		// false for the console.
		assertTrue(out.contains("console: /cr [create"));
	}

	@Test
	public void commandsNeedAChestInReachThatFitsAndThePermission() throws Exception{
		// Facing north, Alex sees only the ender chest, which is not a chest. From 0 64 0 the
		// chest at z 16 is out of reach, but one step closer it is found: remove there says it is
		// not set, create succeeds and the repeat is refused.
		String out = run("place 0 64 16 CHEST 0:DIAMOND:1", "place 0 64 -3 ENDER_CHEST", "player Alex 0 64 0 north op", "cmd Alex cr create",
				ALEX, "cmd Alex cr create", "cmd Alex cr remove",
				"player Alex 0 64 1 south op", "cmd Alex cr remove", "cmd Alex cr create", "cmd Alex cr create",
				"player Bob 0 64 1 south", "cmd Bob cr create", "cmd Bob cr");
		assertEquals(3, count(out, "Alex: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eYou must be looking directly at a chest!"));
		assertTrue(out.contains("Alex: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eThat isn't set as a regenerating chest!"));
		assertEquals(1, count(out, "Successfully set chest"));
		assertTrue(out.contains("Alex: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eThat chest is already a regenerating chest!"));
		assertTrue(out.contains("Bob: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eLacking Permission Node: ChestRegen.admin"));
		// Bob, not an op, gets the Commands: header with a log line right after it, so no command
		// entries follow.
		assertTrue(out.contains("Bob: \u00A76\u00A7l[ChestRegen] \u00A7r\u00A7eCommands:\n[INFO]"));
	}
}
