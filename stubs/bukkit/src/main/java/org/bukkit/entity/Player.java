// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender{

	private static final String[] FACINGS = {"north", "south", "east", "west", "up", "down"};
	private static final int[][] STEPS = {{0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

	private final String name;
	private final World world;
	private final Inventory inventory = new Inventory(36, "Inventory");
	private Inventory open;
	private ItemStack cursor;
	private int x;
	private int y;
	private int z;
	private int[] step;
	private boolean op;

	public Player(String name, World world){
		this.name = name;
		this.world = world;
	}

	/** Puts the player's eye block at x y z, facing north, south, east, west, up or down. */
	public void moveTo(int x, int y, int z, String facing, boolean op){
		this.x = x;
		this.y = y;
		this.z = z;
		this.step = STEPS[Arrays.asList(FACINGS).indexOf(facing)];
		this.op = op;
	}

	public String getName(){
		return name;
	}

	public void sendMessage(String message){
		System.out.println(name + ": " + message);
	}

	/** plugin.yml gives the permission to ops. */
	public boolean hasPermission(String permission){
		return op;
	}

	public boolean isOp(){
		return op;
	}

	public World getWorld(){
		return world;
	}

	public Inventory getInventory(){
		return inventory;
	}

	/** What the player has picked up, or null. */
	public ItemStack getItemOnCursor(){
		return cursor;
	}

	public void setItemOnCursor(ItemStack item){
		cursor = item;
	}

	/** What the player has open, or null. */
	public Inventory getOpenInventory(){
		return open;
	}

	public void openInventory(Inventory inv){
		InventoryOpenEvent event = new InventoryOpenEvent(this, inv);
		Bukkit.getPluginManager().callEvent(event);
		if(!event.isCancelled()){
			open = inv;
		}
	}

	public void closeInventory(){
		open = null;
	}

	/** The first block that is not air within maxDistance blocks of the eye, else the last one reached. */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance){
		Block block = null;
		for(int i = 0; i <= maxDistance; i++){
			block = world.getBlockAt(x + step[0] * i, y + step[1] * i, z + step[2] * i);
			if(block.getType() != Material.AIR)break;
		}
		return block;
	}
}
