// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks as the server advances ticks, 20 a second.
 */
public class BukkitScheduler{

	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private final List<long[]> times = new ArrayList<long[]>();
	private long tick;

	/** The task runs once its delay has passed, a delay of 0 on the next tick, then every period ticks. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period){
		tasks.add(task);
		times.add(new long[]{tick + Math.max(1, delay), Math.max(1, period)});
		return tasks.size();
	}

	public void cancelTask(int taskId){
		tasks.set(taskId - 1, null);
	}

	public void tick(){
		tick++;
		for(int i = 0; i < tasks.size(); i++){
			long[] time = times.get(i);
			if(tasks.get(i) == null || time[0] > tick)continue;
			time[0] = tick + time[1];
			tasks.get(i).run();
		}
	}
}
