// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
	void setSkin(URL skin);

	URL getSkin();
}
