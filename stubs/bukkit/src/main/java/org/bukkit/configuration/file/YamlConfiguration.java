// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.Yaml;

/**
 * A configuration read from and written to YAML. An ItemStack is written as a map of its type
 * and amount, marked by the key "==".
 */
public class YamlConfiguration extends FileConfiguration{

	/** A missing file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file){
		if(!file.exists())return new YamlConfiguration();
		try(InputStream in = new FileInputStream(file)){
			return loadConfiguration(in);
		}catch(IOException ex){
			throw new IllegalStateException(ex);
		}
	}

	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(InputStream in){
		YamlConfiguration config = new YamlConfiguration();
		Object data = fromYaml(new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8)));
		if(data instanceof Map)config.root = (Map<String, Object>) data;
		return config;
	}

	@Override
	public String saveToString(){
		return new Yaml().dump(toYaml(root));
	}

	/** Maps become sections with string keys, or ItemStacks; lists stay as they are. */
	private static Object fromYaml(Object value){
		if(!(value instanceof Map))return value;
		Map<?, ?> map = (Map<?, ?>) value;
		if(map.containsKey("=="))return new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for(Map.Entry<?, ?> e : map.entrySet()){
			section.put(String.valueOf(e.getKey()), fromYaml(e.getValue()));
		}
		return section;
	}

	private static Object toYaml(Object value){
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if(value instanceof ItemStack){
			map.put("==", "ItemStack");
			map.put("type", ((ItemStack) value).getType().name());
			map.put("amount", ((ItemStack) value).getAmount());
			return map;
		}
		if(!(value instanceof Map))return value;
		for(Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()){
			map.put((String) e.getKey(), toYaml(e.getValue()));
		}
		return map;
	}
}
