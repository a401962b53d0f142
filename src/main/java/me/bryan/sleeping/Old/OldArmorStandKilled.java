/*
 * Handles an entity damaging an armor stand that main.Players maps to a logged-out player (stand
 * UUID to player UUID). It strips the stand's armor at once, then one tick later checks whether
 * the hit killed it. A surviving stand gets its skull and leather armor back. A destroyed one has
 * the owner's saved inventory decoded from Players/<uuid>.yml into main.pinv and dropped at the
 * stand, the file marked Dead with the damager's name, and the mapping removed; OldJoin reads that
 * flag on the next join.
 */
package me.bryan.sleeping.Old;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.bryan.sleeping.Neutral.PlayerToFile;
import me.bryan.sleeping.main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class OldArmorStandKilled implements Listener {
	private main main;
	public OldArmorStandKilled(main main) {
		this.main = main;
	}
	PlayerToFile pf = new PlayerToFile();
	@EventHandler
	public void onArmorStandBreak(EntityDamageByEntityEvent event) {
		Entity damaged = event.getEntity();
		// This is the stand's UUID, the key into main.Players, not a player's UUID.
		UUID uuid = event.getEntity().getUniqueId();
		if(!(damaged instanceof ArmorStand)) 
			return;
		if(!(main.Players.containsKey(uuid)))
			return;
		ArmorStand stand = (ArmorStand) damaged;
		// Clearing the gear before the damage applies means a stand killed by this hit has none of
		// its own equipment to drop.
		stand.setHelmet(new ItemStack(Material.AIR));
		stand.setChestplate(new ItemStack(Material.AIR));
		stand.setLeggings(new ItemStack(Material.AIR));
		stand.setBoots(new ItemStack(Material.AIR));
			// One tick later: restore the gear if the stand survived, otherwise drop the stored inventory
			new BukkitRunnable() {
				@Override
				public void run() {
					// Only after the tick has the damage been applied, so isDead tells whether
					// this hit destroyed the stand.
					if(!(damaged.isDead())) {
						stand.setHelmet(new ItemStack(Material.getMaterial("SKULL_ITEM")));
						stand.setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
						stand.setLeggings(new ItemStack(Material.LEATHER_LEGGINGS));
						stand.setBoots(new ItemStack(Material.LEATHER_BOOTS));
					}else {
					// Checked again because the mapping may have been removed during the tick, for
					// example by the owner logging in.
					if(!(main.Players.containsKey(uuid)))
						return;
					Entity destroyer = event.getDamager();
					UUID player = main.Players.get(uuid);
					// An owner who is back online has their items restored by the join handler, so
					// only the mapping is dropped here.
					if(Bukkit.getOfflinePlayer(player).isOnline()) {
						main.Players.remove(uuid);
						return;
					}
					File customFile = new File(main.getDataFolder() + File.separator + "Players", player + ".yml");
					FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
					try {
						// The decoded inventory is stored in pinv under the stand's UUID, and the
						// loop below reads it back from that key.
						main.pinv.put(uuid, PlayerToFile.fromBase64(customConfig.getString("Inventory"),""));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					Location loc = event.getEntity().getLocation();
					for (ItemStack item : main.pinv.get(uuid).getContents()){
						if (item == null) 
							continue;
						loc.getWorld().dropItemNaturally(loc, item);
					}
					// On the owner's next join OldJoin sees Dead, clears the inventory and kills
					// the player, so the dropped items are not restored a second time.
					customConfig.set("Dead", true);
					customConfig.set("DeadBy", destroyer.getName());
					try {
						customConfig.save(customFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					main.Players.remove(uuid);
				}}
			}.runTaskLater(main, 1);
	}
}
