package me.bryan.sleeping.New;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import me.bryan.sleeping.main;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Builds the player-head item worn by the stands on 1.13+, with the skin that OnJoin cached in
 * PlayerHead/<uuid>.yml. Without a cached Texture, new URL throws and OnQuit uses a plain head.
 */
public class Heads {
	private static main main;
	public Heads(main main) {
		Heads.main = main;
	}
	public static ItemStack getPlayerHead(Player player) throws IOException {
		// OnQuit creates Heads before its own main is set, so the data folder comes from the instance.
		File customFile = new File(main.getInstance().getDataFolder() + File.separator + "PlayerHead", player.getUniqueId() + ".yml");
		FileConfiguration customConfig = YamlConfiguration.loadConfiguration(customFile);
		ItemStack is = new ItemStack(Material.getMaterial("PLAYER_HEAD"));
		SkullMeta meta = (SkullMeta) is.getItemMeta();
		PlayerProfile profile = Bukkit.createPlayerProfile(player.getUniqueId(), player.getName());
		PlayerTextures textures = profile.getTextures();
		textures.setSkin(new URL(customConfig.getString("Texture")));
		profile.setTextures(textures);
		meta.setOwnerProfile(profile);
		meta.setDisplayName(player.getName());
		is.setItemMeta(meta);
		return is;
	}
}
