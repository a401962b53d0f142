// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
}
