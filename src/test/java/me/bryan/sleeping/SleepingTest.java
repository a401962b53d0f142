/*
 * Runs the plugin on a StandInServer for one version in a fresh temporary folder, drives it with
 * console actions, and checks the plugin's Players map, the YAML files under Sleeping and the
 * printed text. start must run first, since run, show, stand and the after-each check use the
 * server it sets. Output goes into one shared buffer, and readers compare sizes taken before an
 * action to see only later text.
 */
package me.bryan.sleeping;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.UUID;

import me.bryan.sleeping.Neutral.PlayerToFile;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

/** The plugin as the stand-in server loads it, driven by console actions, on 1.20.4 (New/) and 1.12.2 (Old/). */
class SleepingTest {
	@TempDir
	File dir;
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	StandInServer server;

	void start(String version, String... actions) throws IOException {
		server = new StandInServer(version, dir, new PrintStream(printed, true, UTF_8));
		run(actions);
	}

	void run(String... actions) {
		for (String action : actions) {
			server.command(action);
		}
	}

	/**
	 * Returns only what the show action prints: with 200 bytes already in the buffer it returns
	 * substring(200).
	 */
	String show() {
		int from = printed.size();
		run("show");
		return printed.toString(UTF_8).substring(from);
	}

	File file(String folder, String name) {
		return new File(dir, "Sleeping/" + folder + "/" + id(name) + ".yml");
	}

	FileConfiguration config(String folder, String name) {
		return YamlConfiguration.loadConfiguration(file(folder, name));
	}

	/**
	 * Name-based UUID of "OfflinePlayer:" plus the name; the lookups here assume a joined player
	 * has this id.
	 */
	static UUID id(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
	}

	static String items(String name) {
		return ((Player) Bukkit.getOfflinePlayer(id(name))).getInventory().toString();
	}

	/**
	 * Players maps stand ids to owner ids; callers use this with exactly one stand, and an empty
	 * map throws.
	 */
	static UUID stand() {
		return main.getInstance().Players.keySet().iterator().next();
	}

	/**
	 * Steve quits holding 3 diamonds in slot 0, dirt in 35 and a helmet in 39; Alex stays online
	 * to act on the stand.
	 */
	void sleepWithItems(String version) throws IOException {
		start(version, "join Steve", "join Alex", "set Steve 0 DIAMOND 3", "set Steve 35 DIRT", "set Steve 39 IRON_HELMET", "quit Steve");
	}

	/**
	 * Stops the server, then fails the test if the output anywhere holds one of these failure
	 * words.
	 */
	@AfterEach
	void noHandlerFailed() {
		server.stop();
		String all = printed.toString(UTF_8);
		assertFalse(all.contains("Could not") || all.contains("Cannot") || all.contains("exception"), all);
	}

	/**
	 * Each version runs with and without a reload between quit and the checks, so the link must
	 * survive it.
	 */
	@ParameterizedTest
	@CsvSource({"1.20.4, false", "1.20.4, true", "1.12.2, false", "1.12.2, true"})
	void quitLeavesLinkedStandAndRejoinRestoresEverySlot(String version, boolean reload) throws IOException {
		sleepWithItems(version);
		if (reload) {
			run("reload");
		}
		UUID stand = stand();
		assertEquals(id("Steve"), main.getInstance().Players.get(stand));
		assertNotNull(config("Players", "Steve").getString("Inventory"));
		// (?s) lets .* cross lines; slot 0 is PLAYER_HEAD on 1.20.4 and SKULL_ITEM on 1.12.2.
		assertTrue(show().matches("(?s).*entity Steve .*\\[0=(PLAYER_HEAD|SKULL_ITEM) .*1=LEATHER_CHESTPLATE x 1, 2=LEATHER_LEGGINGS x 1, 3=LEATHER_BOOTS x 1\\].*"));

		run("join Steve");
		assertNull(Bukkit.getEntity(stand));
		assertTrue(main.getInstance().Players.isEmpty());
		assertEquals("[0=DIAMOND x 3, 35=DIRT x 1, 39=IRON_HELMET x 1]", items("Steve"));
		assertFalse(file("Players", "Steve").exists());
	}

	@ParameterizedTest
	@ValueSource(strings = {"1.20.4", "1.12.2"})
	void quitInCreativeLeavesNoStandNorFile(String version) throws IOException {
		start(version, "join Steve", "mode Steve creative", "quit Steve");
		assertTrue(main.getInstance().Players.isEmpty());
		assertFalse(file("Players", "Steve").exists());
		assertFalse(show().contains("entity"));
	}

	/**
	 * A linked stand cancels the event and shows Steve's items; an unlinked stand must stay
	 * uncancelled and print nothing.
	 */
	@Test
	void rightClickOpensOnlyALinkedStand() throws IOException {
		sleepWithItems("1.20.4");
		Player alex = (Player) Bukkit.getOfflinePlayer(id("Alex"));
		PlayerInteractAtEntityEvent linked = new PlayerInteractAtEntityEvent(alex, Bukkit.getEntity(stand()));
		server.callEvent(linked);
		assertTrue(linked.isCancelled());
		assertTrue(printed.toString(UTF_8).contains("Alex sees Steve Inventory: [0=DIAMOND x 3, 35=DIRT x 1, 39=IRON_HELMET x 1]"));

		run("close Alex");
		int from = printed.size();
		PlayerInteractAtEntityEvent other = new PlayerInteractAtEntityEvent(alex, alex.getWorld().spawn(alex.getLocation(), ArmorStand.class));
		server.callEvent(other);
		assertFalse(other.isCancelled());
		assertEquals(from, printed.size());
	}

	@ParameterizedTest
	@ValueSource(strings = {"1.20.4", "1.12.2"})
	void takingFromTheStandIsSavedAndOwnerGetsTheRest(String version) throws IOException {
		sleepWithItems(version);
		// Alex clicks slot 0 before Bob, so Alex gets the 3 diamonds and Bob's click on the
		// emptied slot gives nothing.
		run("join Bob", "interact Bob Steve", "interact Alex Steve", "click Alex 0", "click Bob 0", "close Alex", "close Bob");
		Inventory saved = PlayerToFile.fromBase64(config("Players", "Steve").getString("Inventory"), "");
		assertNull(saved.getItem(0));
		assertNotNull(saved.getItem(35));
		assertEquals("[0=DIAMOND x 3]", items("Alex"));
		assertEquals("[]", items("Bob"));

		// Steve joins while Alex has his items open, so Alex's view closes and the click on 35
		// takes nothing.
		run("interact Alex Steve", "join Steve", "click Alex 35");
		assertTrue(printed.toString(UTF_8).endsWith("Alex closes Steve Inventory" + System.lineSeparator()));
		assertEquals("[0=DIAMOND x 3]", items("Alex"));
		assertEquals("[35=DIRT x 1, 39=IRON_HELMET x 1]", items("Steve"));
		assertFalse(file("Players", "Steve").exists());
	}

	@ParameterizedTest
	@ValueSource(strings = {"1.20.4", "1.12.2"})
	void killingTheStandDropsTheSavedItemsAndMarksTheOwnerDead(String version) throws IOException {
		sleepWithItems(version);
		UUID stand = stand();
		// The first hit leaves the stand standing; the second kills it and must drop only the
		// saved items, no leather.
		run("hit Alex Steve");
		assertTrue(show().contains("1=LEATHER_CHESTPLATE x 1"));

		run("hit Alex Steve");
		String shown = show();
		assertTrue(shown.contains("item DIAMOND x 3") && shown.contains("item DIRT x 1") && shown.contains("item IRON_HELMET x 1"), shown);
		assertFalse(shown.contains("LEATHER") || shown.contains("entity"), shown);
		assertNull(Bukkit.getEntity(stand));
		assertTrue(config("Players", "Steve").getBoolean("Dead"));
		assertTrue(main.getInstance().Players.isEmpty());
	}

	@ParameterizedTest
	@ValueSource(strings = {"1.20.4", "1.12.2"})
	void ownerOfAKilledStandDiesOnceOnJoin(String version) throws IOException {
		sleepWithItems(version);
		run("hit Alex Steve", "hit Alex Steve", "join Steve");
		assertTrue(printed.toString(UTF_8).contains("Steve was killed while sleeping"));
		assertEquals("[]", items("Steve"));
		assertFalse(file("Players", "Steve").exists());

		// With the file gone, a later quit and join must not kill again, so the new dirt stays.
		run("set Steve 1 DIRT", "quit Steve", "join Steve");
		// Split gives one part more than matches when text follows the last, e.g. two parts for
		// one match.
		assertEquals(1, printed.toString(UTF_8).split("killed while sleeping").length - 1);
		assertEquals("[1=DIRT x 1]", items("Steve"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"1.20.4", "1.12.2"})
	void headTextureComesFromTheSessionServer(String version) throws IOException {
		String skin = "http://textures.test/texture/5feb1e";
		start(version, "join Stevie " + skin, "join Alex", "quit Stevie", "quit Alex");
		assertEquals(skin, config("PlayerHead", "Stevie").getString("Texture"));
		assertNull(config("PlayerHead", "Alex").getString("Texture"));
		assertEquals(2, main.getInstance().Players.size());
		// Head meta is checked on 1.20.4 only; Alex's head has no meta since no Texture was
		// cached.
		if (version.equals("1.20.4")) {
			String shown = show();
			assertTrue(shown.contains("[0=PLAYER_HEAD x 1 {name Stevie, profile Stevie skin " + skin + "}"), shown);
			assertTrue(shown.contains("[0=PLAYER_HEAD x 1, 1=LEATHER"), shown);
		}
	}
}
