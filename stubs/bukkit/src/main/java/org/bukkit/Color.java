// Stand-in of the Bukkit API, not the real thing: only what the plugin and the console server call.
package org.bukkit;

public final class Color{

	public static final Color YELLOW = new Color(0xFFFF00);
	public static final Color ORANGE = new Color(0xFFA500);
	public static final Color RED = new Color(0xFF0000);
	public static final Color PURPLE = new Color(0x800080);

	private final int rgb;

	private Color(int rgb){
		this.rgb = rgb;
	}

	@Override
	public String toString(){
		return String.format("#%06X", rgb);
	}
}
