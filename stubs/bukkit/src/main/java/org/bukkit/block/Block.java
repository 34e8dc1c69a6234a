// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block{

	private final World world;
	private final int x;
	private final int y;
	private final int z;
	private Material type = Material.AIR;
	private BlockState state;

	public Block(World world, int x, int y, int z){
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** A chest or trapped chest gets an empty 27-slot inventory; an ender chest a state without one. */
	public void setType(Material type){
		this.type = type;
		state = type == Material.ENDER_CHEST ? new BlockState() : type.name().endsWith("CHEST") ? new Chest(new Inventory(27, "Chest")) : null;
	}

	public Material getType(){
		return type;
	}

	/** The state of a chest-type block, else null. */
	public BlockState getState(){
		return state;
	}

	public World getWorld(){
		return world;
	}

	public int getX(){
		return x;
	}

	public int getY(){
		return y;
	}

	public int getZ(){
		return z;
	}

	public Location getLocation(){
		return new Location(world, x, y, z);
	}
}
