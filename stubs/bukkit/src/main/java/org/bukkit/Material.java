// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit;

public enum Material{
	AIR, STONE, CHEST, TRAPPED_CHEST, ENDER_CHEST, DIAMOND, APPLE, BREAD
}
