// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends InventoryEvent{

	private final Player player;

	public InventoryOpenEvent(Player player, Inventory inventory){
		super(inventory);
		this.player = player;
	}

	public Player getPlayer(){
		return player;
	}
}
