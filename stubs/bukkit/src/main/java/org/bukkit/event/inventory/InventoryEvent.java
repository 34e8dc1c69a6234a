// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryEvent{

	private final Inventory inventory;
	private boolean cancelled;

	public InventoryEvent(Inventory inventory){
		this.inventory = inventory;
	}

	/** The inventory that is opened, or that is open on top. */
	public Inventory getInventory(){
		return inventory;
	}

	public boolean isCancelled(){
		return cancelled;
	}

	public void setCancelled(boolean cancelled){
		this.cancelled = cancelled;
	}
}
