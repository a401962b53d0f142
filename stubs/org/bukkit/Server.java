// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	Inventory createInventory(InventoryHolder owner, int size, String title);

	String getVersion();

	OfflinePlayer getOfflinePlayer(UUID id);

	Entity getEntity(UUID id);

	BukkitScheduler getScheduler();

	PlayerProfile createPlayerProfile(UUID id, String name);
}
