/*
 * Turns a survival player who quits into a sleeping armor stand and saves their inventory. The
 * inventory is written as Base64 under "Inventory" in Players/<uuid>.yml and also kept in
 * main.pinv for EntityInteract, InventoryClick and OnJoin. createArmorStand then spawns the stand
 * and links it in main.Players, which the other handlers use to find the owner. Players in any
 * other game mode leave no stand and no file.
 */
package me.bryan.sleeping.New;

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

public class OnQuit implements Listener {

	private main main;

	public OnQuit(main main) {
		this.main = main;
	}

	PlayerToFile pf = new PlayerToFile();
	Heads heads = new Heads(main);

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onQuit(PlayerQuitEvent event)
	{
		Player player = event.getPlayer();
		if (player.getGameMode() != GameMode.SURVIVAL) {
			return;
		}

		//Opens player file

		File customFile = new File(main.getDataFolder() + File.separator + "Players", player.getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);

		//====================

		//If server version is 1.8 to 1.12

		if (Bukkit.getVersion().contains("1.8") || Bukkit.getVersion().contains("1.9") || Bukkit.getVersion().contains("1.10") || Bukkit.getVersion().contains("1.11") || Bukkit.getVersion().contains("1.12")) {
			// On 1.8 to 1.12 the armor pieces are placed into a separate copy in slots 36 to 39,
			// boots first and helmet last; 45 is the smallest multiple of 9 that holds 36 storage
			// slots plus 4 armor slots.
			Inventory copy = Bukkit.getServer().createInventory(null, 45, "contents");

			copy.setContents(player.getInventory().getContents());

			copy.setItem(36, player.getInventory().getBoots());

			copy.setItem(37, player.getInventory().getLeggings());

			copy.setItem(38, player.getInventory().getChestplate());

			copy.setItem(39, player.getInventory().getHelmet());
			
			customConfig.set("Inventory", PlayerToFile.toBase64(copy));
			
			main.pinv.put(player.getUniqueId(), copy);
		}

		//if server version is 1.13+

		else {
			customConfig.set("Inventory", PlayerToFile.toBase64(player.getInventory()));
			main.pinv.put(player.getUniqueId(), player.getInventory());
		}

		//====================

		//Creates player armor stand with player data

		createArmorStand(player.getLocation(), player);

		//====================

		try {
			// The file is saved after the stand spawns; a failed save is only printed, and
			// main.pinv still holds the items for this session.
			customConfig.save(customFile);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void createArmorStand(Location loc, Player p)
	{
		//Creates armor stand and configures it

		loc.setY(loc.getY()-.7);
		ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class);
		stand.setLeftLegPose(new EulerAngle(-1.5708f, 0, 0));
		stand.setRightLegPose(new EulerAngle(-1.5708f, 0, 0));

		stand.setVisible(true);
		// Without gravity, the lowered stand stays at that height instead of settling.
		stand.setGravity(false);
		stand.setArms(true);
		stand.setBasePlate(false);
		stand.setCustomName(p.getName());

		//====================

		//Sets players head as armor stand head

		try {
			// If getPlayerHead throws IOException, a plain head is used; its material is looked up
			// by name because it is SKULL_ITEM before 1.13 and PLAYER_HEAD after.
			stand.setHelmet(Heads.getPlayerHead(p));
		} catch (IOException e) {
			if(Bukkit.getVersion().contains("1.8") || Bukkit.getVersion().contains("1.9") || Bukkit.getVersion().contains("1.10") || Bukkit.getVersion().contains("1.11") || Bukkit.getVersion().contains("1.12")) {
				stand.setHelmet(new ItemStack(Material.getMaterial("SKULL_ITEM")));
			} else {
				stand.setHelmet(new ItemStack(Material.getMaterial("PLAYER_HEAD")));
			}
		}
		
		stand.setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
		stand.setLeggings(new ItemStack(Material.LEATHER_LEGGINGS));
		stand.setBoots(new ItemStack(Material.LEATHER_BOOTS));

		stand.setCustomNameVisible(true);

		//====================

		//Adds armor stand uuid and players uuid to map

		main.Players.put(stand.getUniqueId(), p.getUniqueId());

		//====================
	}
}
