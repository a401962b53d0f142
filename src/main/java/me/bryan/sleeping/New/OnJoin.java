/*
 * Restores players who logged out into a sleeping armor stand. At login, the player's stand links
 * are removed from main.Players and their entities despawned. At join, the saved inventory comes
 * either from the live copy in main.pinv, which other players may have edited, or from
 * Players/<uuid>.yml. The file is then deleted so it is applied once. A file flagged Dead kills
 * the player instead. A separate join handler fetches the skin URL into PlayerHead/<uuid>.yml.
 */
package me.bryan.sleeping.New;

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

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class OnJoin implements Listener {

	private main main;

	public OnJoin(main main) {
		this.main = main;
	}

	PlayerToFile pf = new PlayerToFile();

	@SuppressWarnings("deprecation")
	@EventHandler
	public void DownloadHead(PlayerJoinEvent event) throws IOException {
		Player player = event.getPlayer();

		File customFile = new File(main.getDataFolder() + File.separator + "PlayerHead", player.getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);

		try {
			//Removes - from uuid
			String trimmedUUID = player.getUniqueId().toString().replace("-", "");

			//Gets json
			URL url = new URL(System.getProperty("sleeping.sessionserver", "https://sessionserver.mojang.com") + "/session/minecraft/profile/" + trimmedUUID);

			URLConnection conn = url.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first line is read, so the whole JSON response must arrive on one line.
			String inputLine = br.readLine();

			br.close();

			//Trims json
			String jsonStart = "{\"id\":\"" + trimmedUUID + "\",\"name\":\"" + player.getName() + "\",\"properties\":[{\"name\":\"textures\",\"value\":\"";
			String jsonEnd = "\"}]}";

			// Rather than parsing JSON, the exact prefix up to the textures value and the closing
			// suffix are cut away, leaving only the Base64 value; this needs the response to match
			// that field order and the player's name exactly.
			String texturesBase64 = inputLine.replace(jsonStart, "").replace(jsonEnd, "");

			//Decodes Base64
			String texturesJson = new String(DatatypeConverter.parseBase64Binary(texturesBase64));

			// indexOf points at the opening quote of "url", and +4 lands on its closing quote, so
			// the following ":" separator can be stripped; the remaining quotes and braces are
			// then removed, leaving only the URL.
			String skinUrl = texturesJson.substring(texturesJson.indexOf("\"url\"") + 4).replace("\":\"", "").replace("\",\"metadata\":{\"modelslim\"}}}}", "").replace("}", "").replace("\"", "").replace("{", "");

			customConfig.set("Texture", skinUrl);

			customConfig.save(customFile);

		} catch (IOException e) {
			// A network or save failure leaves the PlayerHead file unchanged and the join goes on.
			return;
		}
	}


	@EventHandler
	public void RemovePlayerFromList(PlayerLoginEvent event)
	{
		Player player = event.getPlayer();
		// PlayerLoginEvent fires before PlayerJoinEvent, so the stand is gone by the time items
		// are restored.
		if(!main.Players.containsValue(player.getUniqueId())) {
			return;
		}
		Iterator<UUID> standIds = main.Players.keySet().iterator();

		HashMap<UUID, UUID> otherStands = new HashMap<UUID, UUID>();
		while (standIds.hasNext()) {
			UUID key = standIds.next();

			//Keeps armor stands of other players, removes the joining player's one
			if (!main.Players.get(key).equals(player.getUniqueId()))
			{
				otherStands.put(key, main.Players.get(key));
			} else {
				if (Bukkit.getEntity(key) != null) {
					Bukkit.getEntity(key).remove();
				}
				standIds.remove();
			}
		}

		// The map is replaced with a copy of the kept entries; other classes must read
		// main.Players again rather than hold the old instance.
		main.Players = otherStands;
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void GivePlayerItems(PlayerJoinEvent event) throws IllegalArgumentException, IOException
	{
		Player player = event.getPlayer();

		File customFile = new File(main.getDataFolder() + File.separator + "Players", player.getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);

		// Without a saved file there is nothing to restore, and the current inventory is left
		// untouched.
		if (!customFile.exists()){
			return;
		}

		//Clears players inventory

		player.getInventory().clear();
		
		player.getInventory().setHelmet(new ItemStack(Material.AIR));
		player.getInventory().setChestplate(new ItemStack(Material.AIR));
		player.getInventory().setLeggings(new ItemStack(Material.AIR));
		player.getInventory().setBoots(new ItemStack(Material.AIR));

		//====================

		//If player is dead, kill player

		if (customConfig.getBoolean("Dead")) {
			// Zero health fires the death event, where OnDeath deletes the file and sets the
			// message; the early return keeps the file for that.
			player.setHealth(0);
			return;
		}

		//====================
		

		if(main.pinv.containsKey(player.getUniqueId())) {
			
			Inventory inv = main.pinv.get(player.getUniqueId());
			
			// Copies slot by slot up to the player inventory's size, so slot i of the stored copy
			// lands in slot i of the player.
			for(int i = 0; i < player.getInventory().getSize(); i++)
			{
				ItemStack item = inv.getItem(i);
				
				player.getInventory().setItem(i, item);
			}
			
			
			
			if(Bukkit.getVersion().contains("1.8")) {
				for(int i = 35; i < 40; i++)
				{
					ItemStack item = inv.getItem(i);
					if(item == null) {
						player.getInventory().removeItem(item);
					}

					player.getInventory().setItem(i, item);

				}
			}
			
			customFile.delete();
			return;
			
		}

		Inventory inv = PlayerToFile.fromBase64(customConfig.getString("Inventory"), "");

		//If version is 1.8

		if (Bukkit.getVersion().contains("1.8")) {
			for(int i = 35; i < 40; i++)
			{
				ItemStack item = inv.getItem(i);
				if(item == null) {
					player.getInventory().removeItem(item);
				}

				player.getInventory().setItem(i, item);

			}
		}
		//if version is 1.9+

		else {
			// Slots 0 to 40 are 41 slots in all: storage, armor and offhand.
			for(int i = 0; i < 41; i++)
			{
				ItemStack item = inv.getItem(i);
				player.getInventory().setItem(i, item);
			}
		}

		// Deleting the file makes the restore happen once; a second join finds no file and returns
		// early.
		customFile.delete();
	}
	
}
