// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
	PlayerInventory getInventory();

	InventoryView openInventory(Inventory inventory);

	void closeInventory();

	GameMode getGameMode();
}
