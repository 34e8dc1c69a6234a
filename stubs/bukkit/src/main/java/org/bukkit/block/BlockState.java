// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.block;

/**
 * The state of a block; a chest's state is a Chest, an ender chest's holds no items.
 */
public class BlockState{
}
