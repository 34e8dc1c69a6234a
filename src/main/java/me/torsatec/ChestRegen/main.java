/*
 * Turns chosen chests into regenerating loot chests for a Bukkit server. An admin runs /cr create
 * to copy a chest's contents into chests.yml under the key "world.X:x_Y:y_Z:z". That key holds
 * setInv (the template), newInv (the current stock), max (the slot count) and name (the view
 * title), and a single map under "chests" holds each key's restock interval. Opening such a chest
 * is cancelled and a virtual inventory built from newInv is shown instead; clicking an item hands
 * it to the player and rewrites newInv. Restocks copy setInv back over newInv, either from
 * repeating tasks scheduled in onEnable for nonzero intervals or through /cr restock. The chest
 * file is loaded on first use by getChestConfig, and every change is written back with
 * saveChestConfig.
 */
package me.torsatec.ChestRegen;

import Util.CenteredFont.sendMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin and its event listener are one object, so onEnable can register this instance for its
 * own events.
 */
public class main extends JavaPlugin implements Listener{

	/**
	 * Built in onEnable from the Primary_Format, Prefix and Secondary_Format config values; chat
	 * messages start with it, and it is null until onEnable has run.
	 */
	String prefix;
	String primary;
	/**
	 * Starts with RESET so formatting from earlier text doesn't carry into command syntax lines or
	 * custom chest titles.
	 */
	String secondary;
	/**
	 * Gray text that follows each command's syntax in the help list.
	 */
	String help;
	// The repeating restock task of each timed chest, so that /cr remove can cancel it.
	Map<String, Integer> tasks = new HashMap<String, Integer>();

	//Plugin Enabled
	public void onEnable(){
		// Writes the bundled config.yml only when none exists yet, so the getConfig reads below
		// find the format keys.
		saveDefaultConfig();
		// makeColors turns the & codes into chat colours, and the RESET keeps the primary format
		// from running into the message body.
		prefix = makeColors(getConfig().getString("Primary_Format")) + getConfig().getString("Prefix") + " " + ChatColor.RESET
				+ makeColors(getConfig().getString("Secondary_Format"));
		primary = makeColors(getConfig().getString("Primary_Format"));
		secondary = ChatColor.RESET + makeColors(getConfig().getString("Secondary_Format"));
		help = ChatColor.RESET + "" + ChatColor.GRAY;
		// Without this registration onOpen and onChange never receive events.
		Bukkit.getPluginManager().registerEvents(this, this);
		getLogger().info("ChestRegen from ExampleDev powered ON!");
		// Keys are "world.X:x_Y:y_Z:z" and values are seconds between restocks; 0 marks a chest
		// that is only restocked by hand.
		Map<String, Integer> time = getTimeMap();
		if(time == null || time.isEmpty())return;
		Set<String> names = time.keySet();
		for(final String key : names){
			// Chests without a timer are only restocked manually
			if(time.get(key) == 0)continue;
			// The returned task id is kept so /cr remove can cancel it. With a delay of 0 the
			// first restock runs right away, then every time.get(key) * 20 ticks, because the
			// server runs 20 ticks a second: 30 seconds gives 600 ticks. It is a sync task, so it
			// runs on the main thread and may touch the world.
			tasks.put(key, Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
				public void run(){
					// Copies the template over the stock slot by slot up to max. A slot with no
					// template entry reads as null, and setting null removes that stock slot.
					for(int i = 0; i < getChestConfig().getInt(key + ".max"); i++){
						getChestConfig().set(key + ".newInv." + i, getChestConfig().getItemStack(key + ".setInv." + i));
						saveChestConfig();
					}
					// For "world.X:10_Y:64_Z:-3", keyParts is ["world", "X:10_Y:64_Z:-3"] and coords
					// ends up as ["10", "64", "-3"].
					String[] keyParts = key.split("[.]");
					// The indices depend on the key layout written by create: three parts joined
					// by "_", each carrying its axis label.
					String[] coords = keyParts[1].split("_");
					coords[0] = coords[0].replace("X:", "");
					coords[1] = coords[1].replace("Y:", "");
					coords[2] = coords[2].replace("Z:", "");
					// Announcing and fireworks are switched separately in config.yml, and both are
					// read again on every run.
					if(getConfig().getBoolean("Announce_Chest_Restock") == true){
						String msg = prefix + "A chest @ the coords " + coords[0] + ", " + coords[1] + ", " + coords[2] + " has been restocked!";
						sendMessage.sendCenteredMessage(msg);
					}
					if(getConfig().getBoolean("Chest_Restock_Fireworks") == true){
						// The world is looked up by the name in the key, so that world must be
						// loaded when the task runs. The firework spawns at the chest block's
						// corner.
						Firework f = Bukkit.getWorld(keyParts[0]).spawn(new Location(Bukkit.getWorld(keyParts[0]),
								Integer.valueOf(coords[0]), Integer.valueOf(coords[1]), Integer.valueOf(coords[2])), Firework.class);
						FireworkMeta fm = f.getFireworkMeta();
						fm.addEffect(FireworkEffect.builder().flicker(false).trail(true).with(FireworkEffect.Type.BALL).with(FireworkEffect.Type.BALL_LARGE).with(FireworkEffect.Type.STAR)
								.withColor(Color.YELLOW).withColor(Color.ORANGE).withFade(Color.RED).withFade(Color.PURPLE).build());
						// Power 1 gives a short flight, so the burst stays close above the chest.
						fm.setPower(1);
						f.setFireworkMeta(fm);
					}
				}
			}, 0L, time.get(key) * 20));
		}
	}
	
	//Plugin Disabled
	public void onDisable(){
		getLogger().info("ChestRegen from ExampleDev shutting down. Bshzzzzzz");
	}
	
	//Plugin /command
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// The console only gets a log line, and returning false makes Bukkit show the command's
		// usage text.
		if(!(sender instanceof Player)){
			Bukkit.getLogger().info(prefix + "You can only use these commands as a player!");
			return false;
		}
		// label is the alias that was typed, so both command names are accepted.
		if(label.equalsIgnoreCase("cr") || label.equalsIgnoreCase("chestregen")){
			Player p = (Player) sender;
			// With no arguments the heading is always sent, but only admins and operators see the
			// command lines.
			if(args.length == 0){
				p.sendMessage(prefix + "Commands:");
				if(p.hasPermission("ChestRegen.admin") || p.isOp()){
					p.sendMessage(secondary + "/cr create [t:(timeInSecondsTillRegen)] [n:(nameOfChest)]" + help + " - Creates a regenerating chest of the chest you're looking at.");
					p.sendMessage(secondary + "/cr remove" + help + " - Removes the regenerating chest you're looking at.");
					p.sendMessage(secondary + "/cr restock" + help + " - Restocks the regenerating chest you're looking at instantly.");
				}
			}else if(args.length == 1){
				//Create
				if(args[0].equalsIgnoreCase("create") && (p.hasPermission("ChestRegen.admin")|| p.isOp())){
					// With a null set only air counts as see-through, so this is the first solid
					// block within 15 blocks of the player's eyes.
					Block block = p.getTargetBlock((HashSet<Byte>) null, 15);
					// An ender chest's state is no Chest and holds no items of its own, so it is refused.
					if((block.getType().equals(Material.CHEST) || block.getType().equals(Material.ENDER_CHEST) || block.getType().equals(Material.TRAPPED_CHEST)) && block.getState() instanceof Chest){
						Chest chest;
						Inventory inv;
						chest = (Chest) block.getState();
						inv = chest.getInventory();
						// An empty chest has only null slots, so its contents equal a fresh array
						// of nulls of the same size.
						if(Arrays.equals(inv.getContents(), new ItemStack[inv.getSize()])){
							p.sendMessage(prefix + "That chest is empty!");
							return true;
						}else{
							// For a chest at 10, 64, -3 this is "X:10_Y:64_Z:-3". With the world
							// name and "." in front it becomes the chest's key, and the dot makes
							// the world a parent section in the YAML.
							String locString = "X:" + block.getX() + "_" + "Y:" + block.getY() + "_" + "Z:" + block.getZ();
							// Refusing a second registration keeps the first snapshot and its
							// title unchanged.
							if(getChestConfig().contains(block.getWorld().getName() + "." + locString)){
								p.sendMessage(prefix + "That chest is already a regenerating chest!");
								return true;
							}else{
								// Only occupied slots are written, so empty slots stay absent and
								// read back as null.
								for(int i = 0; i < inv.getSize(); i++){
									if(inv.getItem(i) == null || inv.getItem(i).equals(Material.AIR))continue;
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".setInv." + i, inv.getItem(i));
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".newInv." + i, inv.getItem(i));
									saveChestConfig();
								}
								//Put into config file
								Map<String, Integer> time = getTimeMap();
								// A plain create registers the chest with interval 0, so it gets
								// no timer and is refilled only by /cr restock.
								time.put(block.getWorld().getName() + "." + locString, 0);
								setTimeMap(time);
								getChestConfig().set(block.getWorld().getName() + "." + locString + ".max", inv.getSize());
								// The title is stored with the secondary format codes in front.
								// onOpen and onChange match open views against makeColors of this
								// value.
								getChestConfig().set(block.getWorld().getName() + "." + locString + ".name", secondary + "Regenerating Chest");
								saveChestConfig();
								//Firework
								Firework f = p.getWorld().spawn(block.getLocation(), Firework.class);
								FireworkMeta fm = f.getFireworkMeta();
								fm.addEffect(FireworkEffect.builder().flicker(false).trail(true).with(FireworkEffect.Type.BALL).with(FireworkEffect.Type.BALL_LARGE).with(FireworkEffect.Type.STAR)
										.withColor(Color.YELLOW).withColor(Color.ORANGE).withFade(Color.RED).withFade(Color.PURPLE).build());
								fm.setPower(1);
								f.setFireworkMeta(fm);
								p.sendMessage(prefix + "Successfully set chest as a regenerating chest!");
							}
						}
					}else{
						p.sendMessage(prefix + "You must be looking directly at a chest!");
					}
				}else if(args[0].equalsIgnoreCase("create") && !p.hasPermission("ChestRegen.admin")){
					p.sendMessage(prefix + "Lacking Permission Node: ChestRegen.admin");
				}
				//Remove
				if(args[0].equalsIgnoreCase("remove") && (p.hasPermission("ChestRegen.admin") || p.isOp())){
					Block block = p.getTargetBlock((HashSet<Byte>) null, 15);
					// Unlike create, remove doesn't need the block state to be a Chest, only one
					// of the three chest materials.
					if(block.getType().equals(Material.CHEST) || block.getType().equals(Material.ENDER_CHEST) || block.getType().equals(Material.TRAPPED_CHEST)){
						String locString = "X:" + block.getX() + "_" + "Y:" + block.getY() + "_" + "Z:" + block.getZ();
						if(getChestConfig().contains(block.getWorld().getName() + "." + locString)){
							p.sendMessage(prefix + "Chest is no longer a regenerating chest");
							Map<String, Integer> time = getTimeMap();
							// The interval entry is dropped first so that no timer is scheduled
							// for this key at the next enable.
							time.remove(block.getWorld().getName() + "." + locString);
							setTimeMap(time);
							// tasks.remove hands back the stored id, which is then cancelled. Only
							// chests that were given a timer in onEnable have an entry here.
							if(tasks.containsKey(block.getWorld().getName() + "." + locString))Bukkit.getScheduler().cancelTask(tasks.remove(block.getWorld().getName() + "." + locString));
							// Setting the whole key to null deletes setInv, newInv, max and name
							// together.
							getChestConfig().set(block.getWorld().getName() + "." + locString, null);
							saveChestConfig();
						}else{
							p.sendMessage(prefix + "That isn't set as a regenerating chest!");
						}
					}else{
						p.sendMessage(prefix + "You must be looking directly at a chest!");
					}
				}else if(args[0].equalsIgnoreCase("remove") && !p.hasPermission("ChestRegen.admin")){
					p.sendMessage(prefix + "Lacking Permission Node: ChestRegen.admin");
				}
				//Restock
				if(args[0].equalsIgnoreCase("restock") && (p.hasPermission("ChestRegen.admin") || p.isOp())){
					Block block = p.getTargetBlock((HashSet<Byte>) null, 15);
					if(block.getType().equals(Material.CHEST) || block.getType().equals(Material.ENDER_CHEST) || block.getType().equals(Material.TRAPPED_CHEST)){
						String locString = "X:" + block.getX() + "_" + "Y:" + block.getY() + "_" + "Z:" + block.getZ();
						if(getChestConfig().contains(block.getWorld().getName() + "." + locString)){
							// The same template-over-stock copy the timed task does, applied to
							// the targeted chest only.
							for(int i = 0; i < getChestConfig().getInt(block.getWorld().getName() + "." + locString + ".max"); i++){
								getChestConfig().set(block.getWorld().getName() + "." + locString + ".newInv." + i, getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + ".setInv." + i));
								saveChestConfig();
							}
							if(getConfig().getBoolean("Announce_Manual_Chest_Restock") == true){
								// locString carries no world name, so it splits straight into the
								// three labelled coordinates.
								String[] coords = locString.split("_");
								coords[0] = coords[0].replace("X:", "");
								coords[1] = coords[1].replace("Y:", "");
								coords[2] = coords[2].replace("Z:", "");
								String msg = prefix + "A chest @ the coords " + coords[0] + ", " + coords[1] + ", " + coords[2] + " has been restocked!";
								sendMessage.sendCenteredMessage(msg);
							}
							// Manual restocks have their own announce and firework switches,
							// separate from the timed ones.
							if(getConfig().getBoolean("Manual_Chest_Restock_Fireworks") == true){
								Firework f = block.getWorld().spawn(block.getLocation(), Firework.class);
								FireworkMeta fm = f.getFireworkMeta();
								fm.addEffect(FireworkEffect.builder().flicker(false).trail(true).with(FireworkEffect.Type.BALL).with(FireworkEffect.Type.BALL_LARGE).with(FireworkEffect.Type.STAR)
										.withColor(Color.YELLOW).withColor(Color.ORANGE).withFade(Color.RED).withFade(Color.PURPLE).build());
								fm.setPower(1);
								f.setFireworkMeta(fm);
							}
						}
					}
				}
			}else if(args.length == 2){
				//Create
				if(args[0].equalsIgnoreCase("create") && (p.hasPermission("ChestRegen.admin")|| p.isOp())){
					Block block = p.getTargetBlock((HashSet<Byte>) null, 15);
					if((block.getType().equals(Material.CHEST) || block.getType().equals(Material.ENDER_CHEST) || block.getType().equals(Material.TRAPPED_CHEST)) && block.getState() instanceof Chest){
						Chest chest;
						Inventory inv;
						chest = (Chest) block.getState();
						inv = chest.getInventory();
						String t = null;
						// The order of t: and n: is free. "t:30" yields "30" and "n:Loot\Room"
						// yields "Loot Room", because a backslash stands for a space in a name
						// that has to fit in one argument.
						if(args[1].contains("t:")){
							t = args[1].replace("t:", "");
						}
						String n = null;
						if(args[1].contains("n:")){
							n = args[1].replace("n:", "");
							n = n.replace("\\", " ");
						}
						if(Arrays.equals(inv.getContents(), new ItemStack[inv.getSize()])){
							p.sendMessage(prefix + "That chest is empty!");
							return true;
						}else{
							String locString = "X:" + block.getX() + "_" + "Y:" + block.getY() + "_" + "Z:" + block.getZ();
							if(getChestConfig().contains(block.getWorld().getName() + "." + locString)){
								p.sendMessage(prefix + "That chest is already a regenerating chest!");
								return true;
							}else{
								for(int i = 0; i < inv.getSize(); i++){
									if(inv.getItem(i) == null || inv.getItem(i).equals(Material.AIR))continue;
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".setInv." + i, inv.getItem(i));
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".newInv." + i, inv.getItem(i));
									saveChestConfig();
								}
								//Config
								getChestConfig().set(block.getWorld().getName() + "." + locString + ".max", inv.getSize());
								if(n != null){
									// Only a custom name gets the secondary format in front; the
									// default title is stored plain.
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".name", secondary + n);
								}else{
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".name", "Regenerating Chest");
								}
								if(t != null){
									// The time is checked before the interval map is touched, so a
									// rejected create leaves neither a map entry nor a chest
									// section behind.
									if(undoCreateOnBadTime(p, block.getWorld().getName() + "." + locString, t))return true;
									Map<String, Integer> time = getTimeMap();
									// Timers are scheduled only in onEnable from this map, so a
									// nonzero interval takes effect when the plugin is next
									// enabled.
									time.put(block.getWorld().getName() + "." + locString, Integer.valueOf(t));
									setTimeMap(time);
								}else{
									Map<String, Integer> time = getTimeMap();
									time.put(block.getWorld().getName() + "." + locString, 0);
									setTimeMap(time);
								}
								saveChestConfig();
								//Firework
								Firework f = p.getWorld().spawn(new Location(block.getWorld(), block.getX() + .5, block.getY(), block.getZ() + .5), Firework.class);
								FireworkMeta fm = f.getFireworkMeta();
								fm.addEffect(FireworkEffect.builder().flicker(false).trail(true).with(FireworkEffect.Type.BALL).with(FireworkEffect.Type.BALL_LARGE).with(FireworkEffect.Type.STAR)
										.withColor(Color.YELLOW).withColor(Color.ORANGE).withFade(Color.RED).withFade(Color.PURPLE).build());
								fm.setPower(1);
								f.setFireworkMeta(fm);
								p.sendMessage(prefix + "Successfully set chest as a regenerating chest!");
							}
						}
					}else{
						p.sendMessage(prefix + "You must be looking directly at a chest!");
					}
				}else{
					p.sendMessage(prefix + "Commands:");
					if(p.hasPermission("ChestRegen.admin") || p.isOp()){
						p.sendMessage(secondary + "/cr create [t:(timeInSecondsTillRegen)] [n:(nameOfChest)]" + help + " - Creates a regenerating chest of the chest you're looking at.");
						p.sendMessage(secondary + "/cr remove" + help + " - Removes the regenerating chest you're looking at.");
					}
				}
			}else if(args.length == 3){
				//Create
				if(args[0].equalsIgnoreCase("create") && (p.hasPermission("ChestRegen.admin")|| p.isOp())){
					Block block = p.getTargetBlock((HashSet<Byte>) null, 15);
					if((block.getType().equals(Material.CHEST) || block.getType().equals(Material.ENDER_CHEST) || block.getType().equals(Material.TRAPPED_CHEST)) && block.getState() instanceof Chest){
						Chest chest;
						Inventory inv;
						chest = (Chest) block.getState();
						inv = chest.getInventory();
						if(Arrays.equals(inv.getContents(), new ItemStack[inv.getSize()])){
							p.sendMessage(prefix + "That chest is empty!");
							return true;
						}else{
							String locString = "X:" + block.getX() + "_" + "Y:" + block.getY() + "_" + "Z:" + block.getZ();
							if(getChestConfig().contains(block.getWorld().getName() + "." + locString)){
								p.sendMessage(prefix + "That chest is already a regenerating chest!");
								return true;
							}else{
								for(int i = 0; i < inv.getSize(); i++){
									if(inv.getItem(i) == null || inv.getItem(i).equals(Material.AIR))continue;
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".setInv." + i, inv.getItem(i));
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".newInv." + i, inv.getItem(i));
									saveChestConfig();
								}
								//Config
								String t = null;
								if(args[1].contains("t:")){
									t = args[1].replace("t:", "");
								}
								// args[2] is read after args[1], so if both carry the same option
								// the third word wins.
								if(args[2].contains("t:")){
									t = args[2].replace("t:", "");
								}
								String n = null;
								if(args[1].contains("n:")){
									n = args[1].replace("n:", "");
									n = n.replace("\\", " ");
								}
								if(args[2].contains("n:")){
									n = args[2].replace("n:", "");
									n = n.replace("\\", " ");
								}
								getChestConfig().set(block.getWorld().getName() + "." + locString + ".max", inv.getSize());
								if(n != null){
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".name", secondary + n);
								}else{
									getChestConfig().set(block.getWorld().getName() + "." + locString + ".name", "Regenerating Chest");
								}
								if(t != null){
									if(undoCreateOnBadTime(p, block.getWorld().getName() + "." + locString, t))return true;
									Map<String, Integer> time = getTimeMap();
									time.put(block.getWorld().getName() + "." + locString, Integer.valueOf(t));
									setTimeMap(time);
								}else{
									Map<String, Integer> time = getTimeMap();
									time.put(block.getWorld().getName() + "." + locString, 0);
									setTimeMap(time);
								}
								saveChestConfig();
								//Firework
								Firework f = p.getWorld().spawn(block.getLocation(), Firework.class);
								FireworkMeta fm = f.getFireworkMeta();
								fm.addEffect(FireworkEffect.builder().flicker(false).trail(true).with(FireworkEffect.Type.BALL).with(FireworkEffect.Type.BALL_LARGE).with(FireworkEffect.Type.STAR)
										.withColor(Color.YELLOW).withColor(Color.ORANGE).withFade(Color.RED).withFade(Color.PURPLE).build());
								fm.setPower(1);
								f.setFireworkMeta(fm);
								p.sendMessage(prefix + "Successfully set chest as a regenerating chest!");
							}
						}
					}else{
						p.sendMessage(prefix + "You must be looking directly at a chest!");
					}
				}else{
					p.sendMessage(prefix + "Commands:");
					if(p.hasPermission("ChestRegen.admin") || p.isOp()){
						p.sendMessage(secondary + "/cr create [t:(timeInSecondsTillRegen)] [n:(nameOfChest)]" + help + " - Creates a regenerating chest of the chest you're looking at.");
						p.sendMessage(secondary + "/cr remove" + help + " - Removes the regenerating chest you're looking at.");
					}
				}
			}
		}
		// Returning true stops Bukkit from adding the usage text to the replies above.
		return true;
	}
	
	@EventHandler
	public void onOpen(InventoryOpenEvent e){
		Player p = (Player) e.getPlayer();
		Block block = p.getTargetBlock((HashSet<Byte>) null, 15);
		if(block.getType().equals(Material.CHEST) || block.getType().equals(Material.ENDER_CHEST) || block.getType().equals(Material.TRAPPED_CHEST)){
			String locString = "X:" + block.getX() + "_" + "Y:" + block.getY() + "_" + "Z:" + block.getZ();
			if(getChestConfig().contains(block.getWorld().getName() + "." + locString + ".setInv")){
				// Opening the virtual view fires this event again. Its title equals the stored
				// name, so returning here lets it open instead of replacing it in a loop.
				if(e.getInventory().getTitle().equals(makeColors(getChestConfig().getString(block.getWorld().getName() + "." + locString + ".name")))){
					return;
				}else{
					// Inventory sizes must be multiples of 9; max comes from a real chest, so it
					// is 27 or 54.
					Inventory inv = Bukkit.createInventory(e.getPlayer(), getChestConfig().getInt(block.getWorld().getName() + "." + locString + ".max"), 
							makeColors(getChestConfig().getString(block.getWorld().getName() + "." + locString + ".name")));
					// The current stock is shown when newInv exists; otherwise the template fills
					// the view.
					if(getChestConfig().contains(block.getWorld().getName() + "." + locString + ".newInv")){
						for(int i = 0; i < inv.getSize(); i++){
							if(getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + ".newInv." + i) == null || getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + ".newInv." + i).getType().equals(Material.AIR))continue;
							inv.setItem(i, getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + ".newInv." + i));
						}
					}else{
						for(int i = 0; i < inv.getSize(); i++){
							if(getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + ".setInv." + i) == null || getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + ".setInv." + i).getType().equals(Material.AIR))continue;
							inv.setItem(i, getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + ".setInv." + i));
						}
					}
					// The real chest's own inventory is never shown. The event is cancelled and
					// the virtual view is opened in its place.
					e.setCancelled(true);
					p.closeInventory();
					p.openInventory(inv);
				}
			}
		}
	}
	
	@EventHandler
	public void onChange(InventoryClickEvent e){
		Player p = (Player) e.getWhoClicked();
		Block block = p.getTargetBlock((HashSet<Byte>) null, 15);
		if(block.getType().equals(Material.CHEST) || block.getType().equals(Material.ENDER_CHEST) || block.getType().equals(Material.TRAPPED_CHEST)){
			String locString = "X:" + block.getX() + "_" + "Y:" + block.getY() + "_" + "Z:" + block.getZ();
			if(getChestConfig().contains(block.getWorld().getName() + "." + locString + ".setInv")){
				// Views whose title doesn't match the stored name are left alone, including the
				// real chest's own inventory.
				if(!e.getInventory().getTitle().equals(makeColors(getChestConfig().getString(block.getWorld().getName() + "." + locString + ".name"))))return;
				if(e.getClickedInventory() == null)return;
				// This branch is a click in the chest view itself; the else-if below covers clicks
				// in the player's own inventory while the view is open.
				if(e.getClickedInventory().getTitle().equals(makeColors(getChestConfig().getString(block.getWorld().getName() + "." + locString + ".name")))){
					if(e.getSlot() == 999)return;
					// Cancelling keeps the client from moving items itself; the take is done by
					// hand below.
					e.setCancelled(true);
					// When the player has no free slot, the click is cancelled and nothing is taken.
					if(p.getInventory().firstEmpty() == -1)return;
					// A view that another player's take or a restock has left behind no longer matches
					// what is stored. It is closed and nothing is taken.
					String stored = getChestConfig().contains(block.getWorld().getName() + "." + locString + ".newInv") ? ".newInv." : ".setInv.";
					// Each slot of the view is compared to the stored stock; Objects.equals treats
					// two nulls as equal.
					for(int i = 0; i < e.getInventory().getSize(); i++){
						if(!Objects.equals(e.getInventory().getItem(i), getChestConfig().getItemStack(block.getWorld().getName() + "." + locString + stored + i))){
							p.closeInventory();
							return;
						}
					}
					// The clicked item goes to the first empty slot of the player's inventory, and
					// its slot in the view is set to air.
					ItemStack is = e.getCurrentItem();
					ItemStack fake = new ItemStack(Material.AIR);
					e.getClickedInventory().setItem(e.getSlot(), fake);
					p.getInventory().setItem(p.getInventory().firstEmpty(), is);

					// newInv is cleared here and refilled below from what is left in the view. With
					// newInv A,B,C,D and a click on slot 1, the result is A,C,D.
					for(int i = 0; i < e.getClickedInventory().getSize(); i++){
						// Each slot is removed one by one up to the view's size, so no stale entry
						// past the packed items is left behind.
						getChestConfig().set(block.getWorld().getName() + "." + locString + ".newInv." + i, null);
						saveChestConfig();
					}
					Inventory inv = Bukkit.createInventory(p, getChestConfig().getInt(block.getWorld().getName() + "." + locString + ".max"), 
							makeColors(getChestConfig().getString(block.getWorld().getName() + "." + locString + ".name")));
					// The reopened view and newInv both get the remaining items packed to the front,
					// so the next opening shows the same.
					int itemSlot = 0;
					// The view and the new one share the size max, so each index of the loop is
					// valid in both.
					for(int i = 0; i < inv.getSize(); i++){
						if(e.getInventory().getItem(i) == null || e.getInventory().getItem(i).getType().equals(Material.AIR))continue;
						inv.setItem(itemSlot, e.getInventory().getItem(i));
						getChestConfig().set(block.getWorld().getName() + "." + locString + ".newInv." + itemSlot, e.getInventory().getItem(i));
						itemSlot++;
					}
					saveChestConfig();
					// Reopening fires onOpen again, and the matching title lets the new view
					// through.
					p.closeInventory();
					p.openInventory(inv);
				}else if(e.getInventory().getTitle().equals(makeColors(getChestConfig().getString(block.getWorld().getName() + "." + locString + ".name")))){
					// Clicks in the player's own inventory while the view is open are cancelled,
					// so nothing can be put into the chest.
					e.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * A time that isn't a whole number of seconds, such as "t:5m", undoes the snapshot, size and
	 * name that create has written under the key, and the player is told.
	 */
	public boolean undoCreateOnBadTime(Player p, String key, String t){
		// Integer.valueOf is used only as a check; its result is discarded, and the caller parses
		// the time again.
		try{
			Integer.valueOf(t);
			return false;
		}catch(NumberFormatException ex){
			// The interval map hasn't been written yet at this point, so deleting the key removes
			// everything create has written.
			getChestConfig().set(key, null);
			saveChestConfig();
			p.sendMessage(prefix + "The time must be a whole number of seconds!");
			return true;
		}
	}

	/**
	 * The map is wrapped in a one-element list because getTimeMap reads element 0 of the "chests"
	 * map list. The whole list is replaced and saved on each call.
	 */
	public void setTimeMap(Map<String, Integer> map){        
		List<Map<String, Integer>> listMap =  new ArrayList<Map<String,Integer>>();
		listMap.add(map);
		getChestConfig().set("chests", listMap);
		saveChestConfig();
	}
	
	public Map<String, Integer> getTimeMap(){
		// Every create and remove rewrites this list through setTimeMap, so it holds at most the
		// one map.
		List<Map<?,?>> listMap = getChestConfig().getMapList("chests");
		if(listMap != null && !listMap.isEmpty()){
			// When no map has been stored yet, a new empty map is returned, so callers can put
			// into it and pass it to setTimeMap.
			return (Map<String, Integer>) listMap.get(0);
		}else{
			return new HashMap<String, Integer>();
		}
	}
	
	/**
	 * s must not be null, so a missing config key makes this fail. Only lowercase codes are
	 * replaced: "&6&lLoot" becomes gold, bold "Loot", while "&A" stays as it is.
	 */
	public String makeColors(String s){
		// replaceAll takes regexes; the codes hold no special characters, and the last pattern
		// matches one backslash and turns it into a space.
		String replaced = s
			.replaceAll("&0", "" + ChatColor.BLACK)
			.replaceAll("&1", "" + ChatColor.DARK_BLUE)
			.replaceAll("&2", "" + ChatColor.DARK_GREEN)
			.replaceAll("&3", "" + ChatColor.DARK_AQUA)
			.replaceAll("&4", "" + ChatColor.DARK_RED)
			.replaceAll("&5", "" + ChatColor.DARK_PURPLE)
			.replaceAll("&6", "" + ChatColor.GOLD)
			.replaceAll("&7", "" + ChatColor.GRAY)
			.replaceAll("&8", "" + ChatColor.DARK_GRAY)
			.replaceAll("&9", "" + ChatColor.BLUE)
			.replaceAll("&a", "" + ChatColor.GREEN)
			.replaceAll("&b", "" + ChatColor.AQUA)
			.replaceAll("&c", "" + ChatColor.RED)
			.replaceAll("&d", "" + ChatColor.LIGHT_PURPLE)
			.replaceAll("&e", "" + ChatColor.YELLOW)
			.replaceAll("&f", "" + ChatColor.WHITE)
			.replaceAll("&r", "" + ChatColor.RESET)
			.replaceAll("&l", "" + ChatColor.BOLD)
			.replaceAll("&o", "" + ChatColor.ITALIC)
			.replaceAll("&k", "" + ChatColor.MAGIC)
			.replaceAll("&m", "" + ChatColor.STRIKETHROUGH)
			.replaceAll("&n", "" + ChatColor.UNDERLINE)
			.replaceAll("\\\\", " ");
		return replaced;
	}
	
	/**
	 * Stays null until the first getChestConfig call, which loads the file once; the same object
	 * is then shared by every method.
	 */
	private FileConfiguration chestConfig = null;
	private File chestConfigFile = null;

	public void reloadChestConfig(){
		if(chestConfigFile == null){
			// The relative path is resolved against the server's working directory.
			chestConfigFile = new File("plugins/ChestRegen/chests.yml");
		}
		// A missing file gives an empty configuration instead of an error, so the first run starts
		// with no chests.
		chestConfig = YamlConfiguration.loadConfiguration(chestConfigFile);

		// Look for defaults in the jar
		InputStream defConfigStream = this.getResource("chests.yml");
		// Defaults from the jar only act as fallback values on reads; save does not write them to
		// the file.
		if(defConfigStream != null){
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			chestConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getChestConfig(){
		if(chestConfig == null){
			reloadChestConfig();
		}
		return chestConfig;
	}

	public void saveChestConfig(){
		// Before the first load there is nothing in memory to save.
		if(chestConfig == null || chestConfigFile == null){
			return;
		}else{
			try{
				getChestConfig().save(chestConfigFile);
			}catch (IOException ex){
			}
		}
	}

	/**
	 * data.yml is loaded and saved on the same lazy pattern as chests.yml, with its own cache and
	 * file.
	 */
	private FileConfiguration dataConfig = null;
	private File dataConfigFile = null;

	public void reloadDataConfig(){
		if(dataConfigFile == null){
			// Resolved against the server's working directory, in the same folder as chests.yml.
			dataConfigFile = new File("plugins/ChestRegen/data.yml");
		}
		dataConfig = YamlConfiguration.loadConfiguration(dataConfigFile);

		// Look for defaults in the jar
		InputStream defConfigStream = this.getResource("data.yml");
		if(defConfigStream != null){
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			dataConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getDataConfig(){
		if(dataConfig == null){
			reloadDataConfig();
		}
		return dataConfig;
	}

	public void saveDataConfig(){
		// Returns without writing until the first getDataConfig call has loaded the file.
		if(dataConfig == null || dataConfigFile == null){
			return;
		}else{
			try{
				getDataConfig().save(dataConfigFile);
			}catch (IOException ex){
			}
		}
	}
}
