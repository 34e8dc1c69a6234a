// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta{

	private final List<FireworkEffect> effects = new ArrayList<FireworkEffect>();
	private int power;

	public void addEffect(FireworkEffect effect){
		effects.add(effect);
	}

	public void setPower(int power){
		this.power = power;
	}

	@Override
	public String toString(){
		return "power " + power + ", effects " + effects;
	}
}
