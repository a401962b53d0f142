/*
 * When a survival-mode player quits, copies their inventory and armor into a 45-slot inventory and
 * saves it as base64 to Players/<uuid>.yml and to main.pinv. It then spawns a seated, named armor
 * stand wearing their head and leather armor and maps the stand's UUID to the player's UUID in
 * main.Players, which the stand-kill and join handlers read.
 */
package me.bryan.sleeping.Old;

import java.io.File;
import java.io.IOException;

import me.bryan.sleeping.Neutral.PlayerToFile;
import me.bryan.sleeping.main;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class OldOnQuit implements Listener {
	private main main;
	public OldOnQuit(main main) {
		this.main = main;
	} 
	PlayerToFile pf = new PlayerToFile();
	OldHeads heads = new OldHeads(main);
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		// Players in any other game mode leave no stand and no saved inventory.
		if(!(player.getGameMode() == GameMode.SURVIVAL))
			return;
		File customFile = new File(main.getDataFolder() + File.separator + "Players", player.getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
		// 45 slots, a multiple of nine, leave room for the storage slots plus armor at indices 36
		// to 39.
		Inventory copy = Bukkit.getServer().createInventory(null, 45, "contents");
		copy.setContents(player.getInventory().getContents());
		// Armor is written to 36 to 39 in boots-to-helmet order, the indices OldJoin reads back
		// into the armor slots.
		copy.setItem(36, player.getInventory().getBoots());
		copy.setItem(37, player.getInventory().getLeggings());
		copy.setItem(38, player.getInventory().getChestplate());
		copy.setItem(39, player.getInventory().getHelmet());
		customConfig.set("Inventory", PlayerToFile.toBase64(copy));
		// An in-memory copy lets a rejoin during the same server run restore without decoding the
		// file.
		main.pinv.put(player.getUniqueId(), copy);
		createArmorStand(player.getLocation(), player);
		try {
			customConfig.save(customFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void createArmorStand(Location loc, Player p) {
		// The stand is lowered 0.7 blocks so that, with legs posed forward, it looks seated on the
		// ground.
		loc.setY(loc.getY() - 0.7);
		ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class);   
	    // Legs posed forward so the stand looks like it is sitting
	    stand.setLeftLegPose(new EulerAngle(-1.5708f, 0, 0));
	    stand.setRightLegPose(new EulerAngle(-1.5708f, 0, 0)); 
	    stand.setVisible(true);
	    // With gravity off, the stand stays at the lowered height instead of falling.
	    stand.setGravity(false);
	    stand.setArms(true);
	    stand.setBasePlate(false);
	    stand.setCustomName(p.getName());
	    try {
			stand.setHelmet(OldHeads.getPlayerHead(p));
		} catch (IOException e) {
			// If building the named head throws, the stand gets a plain skull item instead.
			stand.setHelmet(new ItemStack(Material.getMaterial("SKULL_ITEM")));
		}
	    stand.setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
	    stand.setLeggings(new ItemStack(Material.LEATHER_LEGGINGS));
	    stand.setBoots(new ItemStack(Material.LEATHER_BOOTS));
	    stand.setCustomNameVisible(true);
	    // Registering the stand is what makes OldArmorStandKilled react to damage on it and
	    // OldJoin remove it on login.
	    main.Players.put(stand.getUniqueId(), p.getUniqueId());
	}
}
