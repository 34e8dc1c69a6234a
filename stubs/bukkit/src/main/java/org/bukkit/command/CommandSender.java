// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.command;

public interface CommandSender{

	void sendMessage(String message);
}
