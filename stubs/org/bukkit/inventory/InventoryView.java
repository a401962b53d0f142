// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.inventory;

public abstract class InventoryView {
	public abstract Inventory getTopInventory();

	public abstract String getTitle();
}
