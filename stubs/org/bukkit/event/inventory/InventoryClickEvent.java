// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {
	private final InventoryView view;
	private final HumanEntity whoClicked;
	private boolean cancelled;

	/**
	 * Takes no slot, click or action, unlike Bukkit's constructor, so the event carries none.
	 */
	public InventoryClickEvent(InventoryView view, HumanEntity whoClicked) {
		this.view = view;
		this.whoClicked = whoClicked;
	}

	public InventoryView getView() {
		return view;
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
