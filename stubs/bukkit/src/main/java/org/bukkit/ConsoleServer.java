// Stand-in of a Minecraft server, not the real thing: a console host that loads the Bukkit plugins
// in plugins/*.jar and drives them from lines on standard input (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer{

	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<Command, JavaPlugin> owners = new HashMap<Command, JavaPlugin>();
	private final World world = new World("world");

	public ConsoleServer(){
		Bukkit.players.clear();
		Bukkit.worlds.clear();
		Bukkit.worlds.put(world.getName(), world);
		Bukkit.pluginManager = new PluginManager();
		Bukkit.scheduler = new BukkitScheduler();
	}

	public static void main(String[] args) throws Exception{
		ConsoleServer server = new ConsoleServer();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars){
			server.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, ConsoleServer.class.getClassLoader()));
		}
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Reads plugin.yml from the loader, creates the main class, registers its commands and enables it. */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception{
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init((String) description.get("name"), loader);
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if(declared == null)declared = new HashMap<String, Map<String, Object>>();
		for(Map.Entry<String, Map<String, Object>> e : declared.entrySet()){
			Map<String, Object> options = e.getValue() == null ? new HashMap<String, Object>() : e.getValue();
			Command command = new Command((String) options.get("usage"));
			List<Object> labels = new ArrayList<Object>(Arrays.asList(e.getKey()));
			Object aliases = options.get("aliases");
			if(aliases instanceof List){
				labels.addAll((List<Object>) aliases);
			}else if(aliases != null){
				labels.add(aliases);
			}
			for(Object label : labels){
				// Labels are stored lowercased with no plugin-name prefix, which Bukkit also
				// registers, and a later plugin's label replaces an earlier one's.
				commands.put(label.toString().toLowerCase(), command);
			}
			owners.put(command, plugin);
		}
		plugins.add(plugin);
		plugin.onEnable();
	}

	/** Runs the lines until stop or the end of input, then disables the plugins. */
	public void run(BufferedReader in) throws Exception{
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()){
			if(line.trim().isEmpty())continue;
			try{
				handle(line.trim().split(" +"));
			}catch(Exception ex){
				Bukkit.getLogger().severe(line + ": " + ex);
			}
		}
		for(JavaPlugin plugin : plugins){
			plugin.onDisable();
		}
	}

	private void handle(String[] w){
		Player p = Bukkit.players.get(w.length > 1 ? w[1] : "");
		switch(w[0]){
		case "place":
			Block block = world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
			block.setType(Material.valueOf(w[4]));
			for(int i = 5; i < w.length; i++){
				String[] item = w[i].split(":");
				((Chest) block.getState()).getInventory().setItem(Integer.parseInt(item[0]), new ItemStack(Material.valueOf(item[1]), Integer.parseInt(item[2])));
			}
			break;
		case "player":
			if(p == null){
				p = new Player(w[1], world);
				Bukkit.players.put(w[1], p);
			}
			p.moveTo(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[5], w.length > 6 && w[6].equals("op"));
			break;
		case "cmd":
			CommandSender sender = w[1].equals("console") ? Bukkit.console : p;
			Command command = commands.get(w[2].toLowerCase());
			if(command == null){
				// A fixed short reply, where a Bukkit server sends its own longer unknown-command
				// message.
				sender.sendMessage("Unknown command");
			}else if(!owners.get(command).onCommand(sender, command, w[2], Arrays.copyOfRange(w, 3, w.length))){
				sender.sendMessage(command.getUsage() == null ? "/" + w[2] : command.getUsage().replace("<command>", w[2]));
			}
			break;
		case "open":
			Block target = p.getTargetBlock(null, 5);
			if(target.getState() instanceof Chest)p.openInventory(((Chest) target.getState()).getInventory());
			break;
		case "click":
			if(p.getOpenInventory() == null)break;
			Inventory clicked = w.length > 3 && w[3].equals("own") ? p.getInventory() : p.getOpenInventory();
			InventoryClickEvent click = new InventoryClickEvent(p, p.getOpenInventory(), clicked, Integer.parseInt(w[2]));
			Bukkit.pluginManager.callEvent(click);
			// A click that no plugin cancels picks the stack up onto an empty cursor.
			if(!click.isCancelled() && p.getItemOnCursor() == null){
				p.setItemOnCursor(click.getCurrentItem());
				clicked.setItem(click.getSlot(), null);
			}
			break;
		case "close":
			p.closeInventory();
			break;
		case "show":
			Inventory open = p.getOpenInventory();
			System.out.println(p.getName() + " has open: " + (open == null ? "nothing" : open.getTitle() + " " + items(open)));
			System.out.println(p.getName() + " holds: " + items(p.getInventory()) + (p.getItemOnCursor() == null ? "" : " and " + p.getItemOnCursor() + " on the cursor"));
			break;
		case "fill":
			while(p.getInventory().firstEmpty() != -1){
				p.getInventory().setItem(p.getInventory().firstEmpty(), new ItemStack(Material.valueOf(w[2]), 64));
			}
			break;
		case "wait":
			for(int i = 0; i < Integer.parseInt(w[1]); i++){
				// The ticks run back to back with no waiting, unlike a server's twenty per second.
				Bukkit.scheduler.tick();
			}
			break;
		default:
			System.out.println("Unknown line: " + String.join(" ", w));
		}
	}

	private static String items(Inventory inv){
		List<String> items = new ArrayList<String>();
		for(int i = 0; i < inv.getSize(); i++){
			if(inv.getItem(i) != null)items.add(i + ":" + inv.getItem(i));
		}
		return items.toString();
	}
}
