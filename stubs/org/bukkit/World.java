// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
	<T extends Entity> T spawn(Location location, Class<T> type);

	Item dropItemNaturally(Location location, ItemStack item);

	List<Entity> getEntities();
}
