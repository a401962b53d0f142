/*
 * Builds player-head item stacks from the legacy SKULL_ITEM material, owned by and named after an
 * offline player; the constructor only stores the plugin in a static field.
 */
package me.bryan.sleeping.Old;

import java.io.IOException;

import me.bryan.sleeping.main;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class OldHeads {
	private static main main;
	public OldHeads(main main) {
		OldHeads.main = main;
	}
	public static ItemStack getPlayerHead(OfflinePlayer player)throws IOException {
		ItemStack is = getSkull(player);
		SkullMeta meta = (SkullMeta) is.getItemMeta();
		meta.setDisplayName(player.getName());
		is.setItemMeta(meta);
		return is;
	}
	public static ItemStack getSkull(OfflinePlayer p) {
		ItemStack skull = new ItemStack(Material.getMaterial("SKULL_ITEM"));
		// Durability 3 selects the player-head variant of the legacy skull item, which is what
		// lets the owner name set below take effect.
		skull.setDurability((short) 3);
		SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
		skullMeta.setOwner(p.getName());
		skull.setItemMeta(skullMeta);
		return skull;
	}
}
