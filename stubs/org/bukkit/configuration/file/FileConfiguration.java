// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration implements ConfigurationSection {
	protected Map<String, Object> root = new LinkedHashMap<>();

	/**
	 * deep is ignored and only top-level keys return; Bukkit with deep true also lists nested
	 * paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return root.keySet();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> section(String[] keys, boolean create) {
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1 && map != null; i++) {
			Object child = map.get(keys[i]);
			if (!(child instanceof Map) && create) {
				child = new LinkedHashMap<String, Object>();
				map.put(keys[i], child);
			}
			map = child instanceof Map ? (Map<String, Object>) child : null;
		}
		return map;
	}

	private Object get(String path) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = section(keys, false);
		return map == null ? null : map.get(keys[keys.length - 1]);
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		if (value == null) {
			Map<String, Object> map = section(keys, false);
			if (map != null) {
				map.remove(keys[keys.length - 1]);
			}
		} else {
			section(keys, true).put(keys[keys.length - 1], value);
		}
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * The section returned only lists keys, again ignoring deep; Bukkit returns a full section.
	 */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? deep -> ((Map<String, Object>) value).keySet() : null;
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(root, writer);
		}
	}
}
