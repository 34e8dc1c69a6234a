// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * Values in nested sections, addressed by dotted paths such as "a.b.c". A value that is not set
 * here is read from the defaults.
 */
public abstract class FileConfiguration{

	Map<String, Object> root = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;

	public void setDefaults(FileConfiguration defaults){
		this.defaults = defaults;
	}

	private Object get(String path){
		Object value = root;
		for(String key : path.split("\\.")){
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	/** Sections along the path are made as needed. Null removes only the last key: a section left empty stays. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for(int i = 0; i < keys.length - 1; i++){
			if(!(section.get(keys[i]) instanceof Map)){
				if(value == null)return;
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if(value == null){
			section.remove(keys[keys.length - 1]);
		}else{
			section.put(keys[keys.length - 1], value);
		}
	}

	/** True for a value or a section, defaults included. */
	public boolean contains(String path){
		return get(path) != null;
	}

	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}

	public ItemStack getItemStack(String path){
		Object value = get(path);
		return value instanceof ItemStack ? (ItemStack) value : null;
	}

	/** The maps of the list at the path; an empty list when there is none. */
	public List<Map<?, ?>> getMapList(String path){
		List<Map<?, ?>> maps = new ArrayList<Map<?, ?>>();
		Object value = get(path);
		if(value instanceof List){
			for(Object o : (List<?>) value){
				if(o instanceof Map)maps.add((Map<?, ?>) o);
			}
		}
		return maps;
	}

	public abstract String saveToString();

	public void save(File file) throws IOException{
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}
}
