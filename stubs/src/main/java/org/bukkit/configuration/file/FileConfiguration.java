// Stand-in for the Bukkit server API: a plug-in's config.yml, with the jar's config.yml as defaults.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<?, ?> values, defaults;

	public FileConfiguration(InputStream values, InputStream defaults) throws IOException {
		this.values = read(values);
		this.defaults = read(defaults);
	}

	private static Map<?, ?> read(InputStream in) throws IOException {
		if (in == null) return Map.of();
		try (in) {
			Object yaml = new Yaml().load(in);
			return yaml instanceof Map ? (Map<?, ?>) yaml : Map.of();
		}
	}

	/**
	 * The options of this configuration; they stand in the configuration itself here.
	 */
	public FileConfiguration options() {
		return this;
	}

	/**
	 * Whether a save would write the defaults into the file too; nothing here saves.
	 */
	public FileConfiguration copyDefaults(boolean value) {
		return this;
	}

	/**
	 * @param path Keys of nested sections joined by dots, e.g. "settings.shuffle".
	 * @return The value in the file, else the default, else false.
	 */
	public boolean getBoolean(String path) {
		Object value = get(values, path);
		if (value == null) value = get(defaults, path);
		return Boolean.TRUE.equals(value);
	}

	private static Object get(Map<?, ?> section, String path) {
		Object value = section;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
}
