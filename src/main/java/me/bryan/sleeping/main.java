/*
 * Plugin entry point that owns the two maps shared by all listeners: Players links each sleeping
 * armor stand's UUID to its player's UUID, and pinv holds inventories by UUID. onEnable registers
 * listeners, using the New classes on 1.13+ and the Old ones otherwise, then reloads stand links
 * from Players/Players.yml. onDisable writes them back so the links outlast a restart. pinv is not
 * saved and starts empty.
 */
package me.bryan.sleeping;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import me.bryan.sleeping.Neutral.EntityInteract;
import me.bryan.sleeping.Neutral.InventoryClick;
import me.bryan.sleeping.Neutral.OnDeath;
import me.bryan.sleeping.New.ArmorStandKilled;
import me.bryan.sleeping.New.OnJoin;
import me.bryan.sleeping.New.OnQuit;
import me.bryan.sleeping.Old.OldArmorStandKilled;
import me.bryan.sleeping.Old.OldJoin;
import me.bryan.sleeping.Old.OldOnQuit;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener{

	/**
	 * Public and mutable; OnJoin swaps in a new map instance, so code must read main.Players each
	 * time rather than keep a reference.
	 */
	public HashMap<UUID, UUID> Players = new HashMap<UUID, UUID>();
	public HashMap<UUID, Inventory> pinv = new HashMap<UUID, Inventory>();
	/**
	 * Set in onEnable; getInstance returns null before that.
	 */
	private static main main;
	
	public static main getInstance() {
        return main;
    }
	
	public void onEnable() {
		// Clearing first drops any entries left from an earlier enable of the same instance.
		pinv.clear();
		Players.clear();
		main = this;
		registerClasses();
		loadCredits();
	}
	
	public void onDisable() {
		try {
			saveCredits();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pinv.clear();
		Players.clear();
		
	}
	
    public void registerClasses() {
    	Bukkit.getServer().getPluginManager().registerEvents(this, this);
    	
    	getServer().getPluginManager().registerEvents(new EntityInteract(this), this);
    	
    	getServer().getPluginManager().registerEvents(new InventoryClick(this), this);
    	
    	getServer().getPluginManager().registerEvents(new OnDeath(this), this);
    	
    	//== If version is 1.13+ use this ==\\
    	if (!Bukkit.getVersion().contains("1.8") && !Bukkit.getVersion().contains("1.9") && !Bukkit.getVersion().contains("1.10") && !Bukkit.getVersion().contains("1.11") && !Bukkit.getVersion().contains("1.12")) {
    		getServer().getPluginManager().registerEvents(new ArmorStandKilled(this), this);
    		getServer().getPluginManager().registerEvents(new OnQuit(this), this);
    		getServer().getPluginManager().registerEvents(new OnJoin(this), this);
        	
    	}
    	//== If version is 1.8 to 1.12 use this ==\\
    	else {
    		getServer().getPluginManager().registerEvents(new OldArmorStandKilled(this), this);
    		getServer().getPluginManager().registerEvents(new OldOnQuit(this), this);
    		getServer().getPluginManager().registerEvents(new OldJoin(this), this);
    	}

    }
	
    public void saveCredits() throws IOException
    {
    	File customFile = new File(main.getDataFolder() + File.separator + "Players", "Players.yml");
    	FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
    	// Each link is written as credits.<standUuid> with the player UUID as its value;
    	// loadCredits emptied this section at startup, so the file ends up holding only the links
    	// present at shutdown.
    	for (UUID standUuid : this.Players.keySet()) {
            UUID playerUuid = this.Players.get(standUuid);
    		customConfig.set("credits." + standUuid.toString(), playerUuid.toString());
    	}
    	customConfig.save(customFile);
    }
    
    public void loadCredits()
    {
    	File customFile = new File(main.getDataFolder() + File.separator + "Players", "Players.yml");
    	FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
        if (customConfig.getConfigurationSection("credits") == null) {
            return;
        }
        // getKeys(false) lists only direct children, one stand UUID each; UUID.fromString throws
        // on a malformed key or value.
        for (String standId : customConfig.getConfigurationSection("credits").getKeys(false)) {
            String playerId = customConfig.getString("credits." + standId); 
            this.Players.put(UUID.fromString(standId),  UUID.fromString(playerId));
        }
        // The section is removed once read, so what is on disk afterwards comes only from the next
        // saveCredits.
        customConfig.set("credits", null);
        try {
			customConfig.save(customFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
}
