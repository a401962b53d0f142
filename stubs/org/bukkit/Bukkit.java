// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/**
	 * Replaces any earlier server here; Bukkit throws if a server is already set.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static String getVersion() {
		return server.getVersion();
	}

	public static OfflinePlayer getOfflinePlayer(UUID id) {
		return server.getOfflinePlayer(id);
	}

	public static Entity getEntity(UUID id) {
		return server.getEntity(id);
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static PlayerProfile createPlayerProfile(UUID id, String name) {
		return server.createPlayerProfile(id, name);
	}
}
