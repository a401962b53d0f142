// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.profile;

public interface PlayerProfile {
	PlayerTextures getTextures();

	void setTextures(PlayerTextures textures);
}
