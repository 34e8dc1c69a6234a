// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.event;

public interface Listener{
}
