// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.inventory.meta;

public interface ItemMeta {
	void setDisplayName(String name);
}
