/*
 * When a player whose file has Dead set to true dies, the file is deleted and a custom death
 * message replaces the default. ArmorStandKilled sets that flag when the player's stand is
 * destroyed; a player without the file or the flag dies normally.
 */
package me.bryan.sleeping.Neutral;

import java.io.File;

import me.bryan.sleeping.main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class OnDeath implements Listener{

	private main main;

	public OnDeath(main main) {
		this.main = main;
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent event)
	{
		File customFile = new File(main.getDataFolder() + File.separator + "Players", event.getEntity().getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
		if(!customConfig.getBoolean("Dead")) {
			return;
		}

		customFile.delete();
		event.setDeathMessage(event.getEntity().getName() + " was killed while sleeping");
	}
}
