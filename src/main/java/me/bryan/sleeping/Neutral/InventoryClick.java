/*
 * Keeps the shared copies of offline players' inventories in main.pinv in step with what viewers
 * do, and writes them back to each owner's file. Every handler first filters on a view title
 * containing " Inventory", then maps the inventory back to its owner through ownerOf, ignoring
 * inventories not in the map. Clicks are blocked once the owner is online; closing saves the
 * contents as Base64 under "Inventory" in Players/<uuid>.yml, which OnJoin later reads.
 */
package me.bryan.sleeping.Neutral;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import me.bryan.sleeping.main;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class InventoryClick implements Listener {

	private main main;

	public InventoryClick(main main) {
		this.main = main;
	}

	PlayerToFile pf = new PlayerToFile();

	/**
	 * Scans the whole map with equals and returns the first matching key, or null when the
	 * inventory is null or not stored, so callers skip it.
	 */
	private UUID ownerOf(Inventory inventory) {
		for (Map.Entry<UUID, Inventory> entry : main.pinv.entrySet()) {
			if (inventory != null && inventory.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	@EventHandler
	public void onInvInteract(InventoryClickEvent event) {
		if(!event.getView().getTitle().contains(" Inventory")) {
			return;
		}
		
		UUID owner = ownerOf(event.getInventory());
		if(owner == null) {
			return;
		}
		
		OfflinePlayer p = Bukkit.getOfflinePlayer(owner);
		// Once the owner has logged back in, the click is cancelled and viewers are closed out of
		// the stored copy.
		if(p.isOnline()) {
			event.setCancelled(true);
			event.getWhoClicked().closeInventory();
		}
		
		
		
	}
	
	@EventHandler
    public void onInvInteract2(InventoryClickEvent event) {
		if(!event.getView().getTitle().contains(" Inventory")) {
			return;
		}
		
		UUID uuid = ownerOf(event.getInventory());
		if(uuid == null) {
			return;
		}
		
		// Storing the open inventory again under its owner keeps the map pointing at the object
		// viewers are editing.
		main.pinv.put(uuid, event.getInventory());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
    	
    	if(!event.getView().getTitle().contains(" Inventory")) {
			return;
		}
		
		UUID uuid = ownerOf(event.getInventory());
		if(uuid == null) {
			return;
		}
		
		// An owner who is back already has these items, and the file would restore them again.
		if(Bukkit.getOfflinePlayer(uuid).isOnline()) {
			return;
		}
		
		File customFile = new File(main.getDataFolder() + File.separator + "Players", uuid + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
		
		// Only the Inventory key is replaced; other keys such as Dead survive because the existing
		// file is loaded first.
		customConfig.set("Inventory", PlayerToFile.toBase64(event.getInventory()));
		
		try {
			customConfig.save(customFile);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	

}
