// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				Map<String, Object> map = new Yaml().load(reader);
				if (map != null) {
					config.root = map;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
