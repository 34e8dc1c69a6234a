// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack{

	private final Material type;
	private final int amount;

	public ItemStack(Material type){
		this(type, 1);
	}

	public ItemStack(Material type, int amount){
		this.type = type;
		this.amount = amount;
	}

	public Material getType(){
		return type;
	}

	public int getAmount(){
		return amount;
	}

	/** Stacks of the same type and amount are equal. */
	@Override
	public boolean equals(Object o){
		return o instanceof ItemStack && ((ItemStack) o).type == type && ((ItemStack) o).amount == amount;
	}

	@Override
	public String toString(){
		return type + " x" + amount;
	}
}
