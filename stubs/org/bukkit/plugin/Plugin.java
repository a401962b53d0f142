// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.plugin;

public interface Plugin {
}
