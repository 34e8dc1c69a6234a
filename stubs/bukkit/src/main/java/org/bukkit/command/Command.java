// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.command;

public class Command{

	private final String usage;

	/** The usage is plugin.yml's, or null when it gives none. */
	public Command(String usage){
		this.usage = usage;
	}

	public String getUsage(){
		return usage;
	}
}
