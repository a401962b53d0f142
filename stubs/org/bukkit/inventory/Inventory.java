// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Inventory {
	int getSize();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	ItemStack[] getContents();

	void setContents(ItemStack[] items);

	void clear();

	HashMap<Integer, ItemStack> removeItem(ItemStack... items);

	List<HumanEntity> getViewers();
}
