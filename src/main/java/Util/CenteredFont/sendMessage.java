package Util.CenteredFont;

import org.bukkit.Bukkit;

/**
 * Broadcasts a message that stands centred in Minecraft's chat window, which is 320 pixels wide.
 * The message is padded with leading spaces, measured in the default font's pixels.
 */
public class sendMessage{

	static final int HALF_CHAT_WIDTH = 160;
	// Glyph widths in pixels of the characters that differ from the usual 5; each is followed by
	// one pixel of spacing.
	static final String[] NARROW = {"", "i!,.:;|'", "l`", "It[] ", "fk()<>{}\"*", "", "@~"};

	public static void sendCenteredMessage(String message){
		int width = 0;
		boolean bold = false;
		for(int i = 0; i < message.length(); i++){
			char c = message.charAt(i);
			// Colour codes take no room. Bold adds a pixel to each character until a colour or
			// reset code ends it.
			if(c == '\u00A7' && i + 1 < message.length()){
				char code = Character.toLowerCase(message.charAt(++i));
				if(code == 'l'){
					bold = true;
				}else if("0123456789abcdefr".indexOf(code) >= 0){
					bold = false;
				}
				continue;
			}
			width += advance(c) + (bold ? 1 : 0);
		}
		StringBuilder padded = new StringBuilder();
		for(int room = HALF_CHAT_WIDTH - width / 2; room >= advance(' '); room -= advance(' ')){
			padded.append(' ');
		}
		Bukkit.broadcastMessage(padded + message);
	}

	static int advance(char c){
		for(int w = 0; w < NARROW.length; w++){
			if(NARROW[w].indexOf(c) >= 0)return w + 1;
		}
		return 6;
	}
}
