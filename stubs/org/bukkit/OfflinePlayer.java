// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	boolean isOnline();

	String getName();

	UUID getUniqueId();
}
