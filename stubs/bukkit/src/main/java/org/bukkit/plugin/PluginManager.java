// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager{

	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();

	/** Each @EventHandler method of the listener is called for its event type. */
	public void registerEvents(Listener listener, JavaPlugin plugin){
		for(Method m : listener.getClass().getMethods()){
			if(m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1){
				listeners.add(listener);
				handlers.add(m);
			}
		}
	}

	public void callEvent(Object event){
		for(int i = 0; i < handlers.size(); i++){
			if(!handlers.get(i).getParameterTypes()[0].isInstance(event))continue;
			try{
				handlers.get(i).invoke(listeners.get(i), event);
			}catch(InvocationTargetException ex){
				throw new RuntimeException(ex.getCause());
			}catch(IllegalAccessException ex){
				throw new RuntimeException(ex);
			}
		}
	}
}
