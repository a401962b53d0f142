package me.bryan.sleeping.Neutral;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Converts an inventory to one line of Base64 (its size, then every slot) and back, so it can be
 * stored as one string in a player's file.
 */
public class PlayerToFile {

	public static String toBase64(Inventory inventory) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes);
			output.writeInt(inventory.getSize());
			for (int i = 0; i < inventory.getSize(); i++) {
				output.writeObject(inventory.getItem(i));
			}
			output.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException("Could not save the inventory", e);
		}
	}

	public static Inventory fromBase64(String data, String title) throws IOException {
		BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
		int size = input.readInt();
		// A server only creates inventories whose size is a multiple of 9; the 1.9+ player
		// inventory has 41 slots, so the size is rounded up.
		Inventory inventory = Bukkit.getServer().createInventory(null, (size + 8) / 9 * 9, title);
		try {
			for (int i = 0; i < size; i++) {
				inventory.setItem(i, (ItemStack) input.readObject());
			}
		} catch (ClassNotFoundException e) {
			throw new IOException("Could not read the inventory", e);
		}
		input.close();
		return inventory;
	}
}
