// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory{

	private final String title;
	private final ItemStack[] items;

	public Inventory(int size, String title){
		this.title = title;
		items = new ItemStack[size];
	}

	public int getSize(){
		return items.length;
	}

	public String getTitle(){
		return title;
	}

	public ItemStack[] getContents(){
		return items;
	}

	public ItemStack getItem(int slot){
		return items[slot];
	}

	/** Air empties the slot. */
	public void setItem(int slot, ItemStack item){
		items[slot] = item == null || item.getType() == Material.AIR ? null : item;
	}

	public int firstEmpty(){
		for(int i = 0; i < items.length; i++){
			if(items[i] == null)return i;
		}
		return -1;
	}
}
