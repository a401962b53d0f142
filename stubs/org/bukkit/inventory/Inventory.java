// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
	int getSize();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	ItemStack[] getContents();

	void setContents(ItemStack[] items);

	void clear();

	HashMap<Integer, ItemStack> removeItem(ItemStack... items);
}
