/*
 * Join and login handlers for players who logged out as stands. DownloadHead looks up the joining
 * player's profile on the session server (the URL base can be overridden by the
 * sleeping.sessionserver system property), takes the skin URL out of its textures property and
 * saves it to PlayerHead/<uuid>.yml. RemovePlayerFromList despawns that player's stands on login
 * and rebuilds main.Players without them. GivePlayerItems then restores the inventory saved at
 * quit, from main.pinv or the Players file, or kills the player if the file is marked Dead.
 */
package me.bryan.sleeping.Old;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import me.bryan.sleeping.Neutral.PlayerToFile;
import me.bryan.sleeping.main;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class OldJoin implements Listener {
	private main main;
	public OldJoin(main main) {
		this.main = main;
	}
	PlayerToFile pf = new PlayerToFile();
	
	@EventHandler
	public void DownloadHead(PlayerJoinEvent event) throws IOException {
		Player player = event.getPlayer();
		File customFile = new File(main.getDataFolder() + File.separator + "PlayerHead", player.getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
		try {
			// The profile endpoint takes the UUID as 32 hex digits with no dashes, and the same
			// form is matched in jsonStart below.
			String trimmedUUID = player.getUniqueId().toString().replace("-", "");
	        URL url = new URL(System.getProperty("sleeping.sessionserver", "https://sessionserver.mojang.com") + "/session/minecraft/profile/" + trimmedUUID);
	        URLConnection conn = url.openConnection();
	        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        // Only the first line is read, so the parsing below needs the whole JSON reply on one
	        // line.
	        String inputLine = br.readLine();
	        br.close();
	        // Strip the JSON wrapper to get the base64 textures value
	        String jsonStart = "{\"id\":\"" + trimmedUUID + "\",\"name\":\"" + player.getName() + "\",\"properties\":[{\"name\":\"textures\",\"value\":\"";
	        String jsonEnd = "\"}]}";
	        // The prefix and suffix are stripped as literal text, so this yields the bare base64
	        // value only when the reply matches these markers exactly, including key order and the
	        // player's current name.
	        String texturesBase64 = inputLine.replace(jsonStart, "");
	        texturesBase64 = texturesBase64.replace(jsonEnd, "");
	        String texturesJson = new String(DatatypeConverter.parseBase64Binary(texturesBase64));
	        // Everything before the "url" key is dropped. Quotes and braces are then removed from
	        // the rest.
	        String skinUrl = texturesJson.substring(texturesJson.indexOf("\"url\"") + 4);
	        skinUrl = skinUrl.replace("\":\"", "");
	        skinUrl = skinUrl.replace("\",\"metadata\":{\"modelslim\"}}}}", "");
	        skinUrl = skinUrl.replace("}", "");
	        skinUrl = skinUrl.replace("\"", "");
	        skinUrl = skinUrl.replace("{", "");
	        customConfig.set("Texture", skinUrl);
	        customConfig.save(customFile);
		} catch (IOException e) { 
			return;
		}
	}
	@EventHandler
	public void RemovePlayerFromList(PlayerLoginEvent event) {
		Player player = event.getPlayer();
		if(!(main.Players.containsValue(player.getUniqueId()))) 
			return;
		// A new map is built instead of removing keys while the keySet iterator runs, which would
		// throw ConcurrentModificationException.
		Iterator<UUID> standIds = main.Players.keySet().iterator();
		HashMap<UUID, UUID> otherStands = new HashMap<UUID, UUID>();
		while (standIds.hasNext()) {
			UUID key = standIds.next();
			if(!(main.Players.get(key).equals(player.getUniqueId()))) {
				otherStands.put(key, main.Players.get(key));
				continue;
			}else {
				// Only entities in the player's current world are searched, so a stand in another
				// world stays spawned, although its mapping is still dropped.
				for (final Entity entity : player.getWorld().getEntities()) 
							if (entity.getUniqueId().equals(key))
								entity.remove();
			}
		}
		// The handlers read main.Players on every call, so they all see the rebuilt map from here
		// on.
		main.Players = otherStands;
		return;
	}
	@EventHandler
	public void GivePlayerItems(PlayerJoinEvent event) throws IllegalArgumentException, IOException {
		Player player = event.getPlayer();
		File customFile = new File(main.getDataFolder() + File.separator + "Players", player.getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
		// With no saved file there is nothing to restore, and the player keeps their current
		// inventory.
		if(!(customFile.exists())) {return;
		}else{
		
		// The wipe comes first so restored items replace what the player holds instead of adding
		// to it.
		player.getInventory().clear();
		player.getInventory().setHelmet(new ItemStack(Material.AIR));
		player.getInventory().setChestplate(new ItemStack(Material.AIR));
		player.getInventory().setLeggings(new ItemStack(Material.AIR));
		player.getInventory().setBoots(new ItemStack(Material.AIR));
		// The file is not deleted on this path, so every later join with this file repeats the
		// kill.
		if(customConfig.getBoolean("Dead")) {
			player.setHealth(0);
			return;
		}
		// pinv holds the 45-slot copy taken at quit while the server has stayed up, so it is used
		// before decoding the file.
		if(main.pinv.containsKey(player.getUniqueId())) {
			Inventory inv = main.pinv.get(player.getUniqueId());
			for (int i = 0; i<player.getInventory().getSize();i++) {
            	ItemStack item = inv.getItem(i);
            	player.getInventory().setItem(i, item);
            }
            // In the saved copy, slots 36 to 39 hold boots, leggings, chestplate and helmet, and
            // these match the player inventory's armor indices.
            for (int i = 35; i<40;i++) {
            	ItemStack item = inv.getItem(i);
            	if (item == null) {
            		if(player.getInventory().getItem(i) == null) {
            			continue;
            		}
        			player.getInventory().removeItem(item);
            }
            	player.getInventory().setItem(i, item);
            }
            // The file is deleted so the next join does not restore the same items again.
            customFile.delete();
		}else {
			// When pinv has no entry, for example after a restart, the base64 saved under
			// Inventory is decoded instead.
			Inventory inv = PlayerToFile.fromBase64(customConfig.getString("Inventory"), "");
            // The file path restores every slot, as the pinv path does.
            for (int i = 0; i<player.getInventory().getSize();i++) {
            	ItemStack item = inv.getItem(i);
            	// Skipping empty slots here gives the same result as copying nulls, since the
            	// inventory was already cleared.
            	if (item == null) {
        			continue;
            }
            	player.getInventory().setItem(i, item);
            }
            customFile.delete();
		}
		}
	}
}
