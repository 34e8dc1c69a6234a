// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Firework;

/**
 * Holds blocks by their coordinates; every other place is air.
 */
public class World{

	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public Block getBlockAt(int x, int y, int z){
		String key = x + "," + y + "," + z;
		if(!blocks.containsKey(key)){
			blocks.put(key, new Block(this, x, y, z));
		}
		return blocks.get(key);
	}

	/** Only fireworks are spawned. */
	public <T> T spawn(Location location, Class<T> type){
		return type.cast(new Firework(location));
	}
}
