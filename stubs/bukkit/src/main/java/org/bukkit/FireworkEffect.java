// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect{

	public enum Type{
		BALL, BALL_LARGE, STAR
	}

	private final Builder builder;

	private FireworkEffect(Builder builder){
		this.builder = builder;
	}

	public static Builder builder(){
		return new Builder();
	}

	@Override
	public String toString(){
		return builder.types + (builder.flicker ? " flicker" : "") + (builder.trail ? " trail" : "") + " colors " + builder.colors + " fade " + builder.fades;
	}

	public static final class Builder{
		private boolean flicker;
		private boolean trail;
		private final List<Type> types = new ArrayList<Type>();
		private final List<Color> colors = new ArrayList<Color>();
		private final List<Color> fades = new ArrayList<Color>();

		public Builder flicker(boolean flicker){
			this.flicker = flicker;
			return this;
		}

		public Builder trail(boolean trail){
			this.trail = trail;
			return this;
		}

		/**
		 * Each type is appended to a list here, while Bukkit's builder keeps only the last type
		 * given.
		 */
		public Builder with(Type type){
			types.add(type);
			return this;
		}

		public Builder withColor(Color color){
			colors.add(color);
			return this;
		}

		public Builder withFade(Color color){
			fades.add(color);
			return this;
		}

		public FireworkEffect build(){
			return new FireworkEffect(this);
		}
	}
}
