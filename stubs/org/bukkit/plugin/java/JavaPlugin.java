// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private File dataFolder;

	// Called by the stand-in server before onEnable.
	public final void init(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
