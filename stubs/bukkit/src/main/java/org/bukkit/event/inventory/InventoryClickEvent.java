// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent{

	private final Player whoClicked;
	private final Inventory clicked;
	private final int slot;

	public InventoryClickEvent(Player whoClicked, Inventory open, Inventory clicked, int slot){
		super(open);
		this.whoClicked = whoClicked;
		this.clicked = clicked;
		this.slot = slot;
	}

	public Player getWhoClicked(){
		return whoClicked;
	}

	public Inventory getClickedInventory(){
		return clicked;
	}

	public int getSlot(){
		return slot;
	}

	public ItemStack getCurrentItem(){
		return clicked.getItem(slot);
	}
}
