// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server's state, which the console server lays anew when it starts.
 */
public final class Bukkit{

	static final Map<String, Player> players = new LinkedHashMap<String, Player>();
	static final Map<String, World> worlds = new HashMap<String, World>();
	static PluginManager pluginManager;
	static BukkitScheduler scheduler;
	static final CommandSender console = msg -> System.out.println("console: " + msg);
	private static final Logger logger = Logger.getLogger("Minecraft");

	static{
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler(){
			public void publish(LogRecord record){
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush(){
			}

			public void close(){
			}
		});
	}

	public static PluginManager getPluginManager(){
		return pluginManager;
	}

	public static BukkitScheduler getScheduler(){
		return scheduler;
	}

	public static World getWorld(String name){
		return worlds.get(name);
	}

	/**
	 * The owner argument is ignored here; in Bukkit it becomes the inventory's holder.
	 */
	public static Inventory createInventory(Player owner, int size, String title){
		return new Inventory(size, title);
	}

	public static Logger getLogger(){
		return logger;
	}

	/**
	 * Returns nothing here, where Bukkit returns the number of recipients.
	 */
	public static void broadcastMessage(String message){
		for(Player p : players.values()){
			p.sendMessage(message);
		}
		console.sendMessage(message);
	}
}
