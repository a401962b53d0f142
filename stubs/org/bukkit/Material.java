// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit;

public enum Material {
	AIR, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS, PLAYER_HEAD, SKULL_ITEM, DIAMOND, DIRT, COBBLESTONE, IRON_SWORD, IRON_HELMET;

	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
