/*
 * Handles the death of an armor stand that stands in for a logged-out player, found through
 * main.Players (stand UUID to player UUID). The stand's own drops are cleared. If the owner is
 * still offline, the saved inventory from Players/<uuid>.yml is dropped at the stand, the file is
 * marked Dead with the killer's name, and the stand leaves the map. OnJoin then kills the player
 * at the next login and OnDeath deletes the file.
 */
package me.bryan.sleeping.New;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.bryan.sleeping.Neutral.PlayerToFile;
import me.bryan.sleeping.main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public class ArmorStandKilled implements Listener {

	private main main;

	public ArmorStandKilled(main main) {
		this.main = main;
	}

	PlayerToFile pf = new PlayerToFile();

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onArmorStandDestroy(EntityDeathEvent event) throws IOException
	{
		
		LivingEntity entity = event.getEntity();
		if(!(entity instanceof ArmorStand))
			return;
		
		UUID uuid = event.getEntity().getUniqueId();
		
		if(!main.Players.containsKey(uuid)) {
			return;
		}
		
		// Drops are cleared before the online check, so a linked stand never drops its own items,
		// even on the early return.
		event.getDrops().clear();

		//Gets entity who destroyed armor stand

		Entity destroyer = event.getEntity().getLastDamageCause() instanceof EntityDamageByEntityEvent ? ((EntityDamageByEntityEvent) event.getEntity().getLastDamageCause()).getDamager() : null;

		//====================

		//Gets player linked to armor stand

		UUID player = main.Players.get(uuid);
		
		//====================

		//If player is online then return

		if (Bukkit.getOfflinePlayer(player).isOnline()) {
			// An online owner already has their items, so only the stale link is removed and
			// nothing is dropped or marked.
			main.Players.remove(uuid);
			return;
		}

		//====================

		//Gets player file and drops its items at the armor stand

		File customFile = new File(main.getDataFolder() + File.separator + "Players", player + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);

		// The decoded inventory is stored under the stand's UUID and read back straight away for
		// its contents.
		main.pinv.put(uuid, PlayerToFile.fromBase64(customConfig.getString("Inventory"), ""));
		
		Location loc = event.getEntity().getLocation();

		for(ItemStack item : main.pinv.get(uuid).getContents()) {
			if(item != null) {
				loc.getWorld().dropItemNaturally(loc, item);
			}
		}
		

		//====================

		//Set "Dead" to true and "DeadBy" to the destroyer

		customConfig.set("Dead", true);
		// Null when the last damage came from no entity, for example a fall or fire; setting null
		// leaves DeadBy unset in the file.
		customConfig.set("DeadBy", destroyer == null ? null : destroyer.getName());
		customConfig.save(customFile);
		main.Players.remove(uuid);

		//====================


	}


}
