// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity {
	UUID getUniqueId();

	String getName();

	Location getLocation();

	World getWorld();

	void remove();

	boolean isDead();

	EntityDamageEvent getLastDamageCause();

	void setCustomName(String name);

	void setCustomNameVisible(boolean visible);

	void setGravity(boolean gravity);
}
