// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework{

	private final Location location;
	private FireworkMeta meta = new FireworkMeta();

	public Firework(Location location){
		this.location = location;
	}

	public FireworkMeta getFireworkMeta(){
		return meta;
	}

	/** Setting the meta launches the firework, which is printed. */
	public void setFireworkMeta(FireworkMeta meta){
		this.meta = meta;
		System.out.println("firework at " + location + ": " + meta);
	}
}
