// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInServer;

public class ItemStack implements Serializable {
	private final Material type;
	private int amount;
	private short durability;
	private StandInServer.Meta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount);
		durability = stack.durability;
		meta = stack.meta == null ? null : stack.meta.clone();
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public ItemMeta getItemMeta() {
		return meta == null ? new StandInServer.Meta() : meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = ((StandInServer.Meta) meta).clone();
		return true;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	/**
	 * Prints TYPE x N plus damage and meta, not Bukkit's ItemStack{TYPE x N, meta} form.
	 */
	@Override
	public String toString() {
		return type + " x " + amount + (durability != 0 ? " damage " + durability : "") + (meta != null ? " " + meta : "");
	}
}
