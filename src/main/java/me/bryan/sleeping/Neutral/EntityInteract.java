package me.bryan.sleeping.Neutral;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.bryan.sleeping.main;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.Inventory;

/**
 * Right-clicking a sleeping player's armor stand opens that offline player's saved inventory.
 */
public class EntityInteract implements Listener {

	private main main;

	public EntityInteract(main main) {
		this.main = main;
	}

	PlayerToFile pf = new PlayerToFile();

	@EventHandler
	public void onInteract(PlayerInteractAtEntityEvent event) throws IOException, ClassNotFoundException
	{
		//Cancels event if entity is a sleeping player's armor stand
		
		Player player = event.getPlayer();
		Entity entity = event.getRightClicked();
		
		if(!(entity instanceof ArmorStand))
			return;
		
		if(!main.Players.containsKey(entity.getUniqueId()))
			return;
		
		// The event is cancelled before the online check, so a linked stand can never be edited by
		// hand, even after its player is back.
		event.setCancelled(true);

		//========================================================
		
		//Returns if the linked player is online

		if (Bukkit.getOfflinePlayer(main.Players.get(entity.getUniqueId())).isOnline()) {
			return;
		}

		//========================================================

		//Opens player file

		UUID puuid = main.Players.get(entity.getUniqueId());

		File customFile = new File(main.getDataFolder() + File.separator + "Players", puuid + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);

		//========================================================

		//Converts player file inventory and opens it for the clicking player

		Inventory inv = PlayerToFile.fromBase64(customConfig.getString("Inventory"), entity.getName() + " Inventory");
		// A copy that another player has open is shared, so every viewer's changes are saved.
		if(main.pinv.containsKey(puuid) && !main.pinv.get(puuid).getViewers().isEmpty())
			inv = main.pinv.get(puuid);

		// The viewer is registered under the player's UUID. InventoryClick finds it again in pinv,
		// and its title ends in " Inventory", which those handlers match on.
		main.pinv.put(puuid, inv);

		player.openInventory(inv);


	}
}
