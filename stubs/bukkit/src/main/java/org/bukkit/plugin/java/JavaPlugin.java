// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin{

	private String name;
	private ClassLoader loader;
	private FileConfiguration config;

	/** The server calls this before onEnable, with plugin.yml's name and the loader of the plugin's jar. */
	public final void init(String name, ClassLoader loader){
		this.name = name;
		this.loader = loader;
	}

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}

	public InputStream getResource(String filename){
		return loader.getResourceAsStream(filename);
	}

	public Logger getLogger(){
		return Bukkit.getLogger();
	}

	private File configFile(){
		return new File("plugins/" + name + "/config.yml");
	}

	/** Copies the jar's config.yml to plugins/<name>/ when it is not there. */
	public void saveDefaultConfig(){
		File file = configFile();
		if(file.exists())return;
		file.getParentFile().mkdirs();
		try(InputStream in = getResource("config.yml")){
			Files.copy(in, file.toPath());
		}catch(IOException ex){
			throw new UncheckedIOException(ex);
		}
	}

	/** plugins/<name>/config.yml, with the jar's copy as defaults. */
	public FileConfiguration getConfig(){
		if(config == null){
			config = YamlConfiguration.loadConfiguration(configFile());
			config.setDefaults(YamlConfiguration.loadConfiguration(getResource("config.yml")));
		}
		return config;
	}
}
