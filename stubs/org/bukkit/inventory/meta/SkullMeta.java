// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
	boolean setOwner(String owner);

	void setOwnerProfile(PlayerProfile profile);
}
