/*
 * Measures the padding by capturing the console's copy of the broadcast with mainTest.output,
 * stripping its "console: " prefix and finding where the message starts.
 */
package Util.CenteredFont;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import me.torsatec.ChestRegen.mainTest;

public class sendMessageTest{

	/** The spaces that the broadcast puts before the message. */
	static int padding(String message) throws Exception{
		String line = mainTest.output(() -> {
			sendMessage.sendCenteredMessage(message);
			return null;
		}).replaceFirst("^console: ", "");
		return line.indexOf(message);
	}

	@Test
	public void padsByTheFontsPixelWidths() throws Exception{
		String a = "aaaaaaaaaaaaaaaaaaaa";
		// 40 characters of 6 pixels: (160 - 120) / 4 spaces.
		assertEquals(10, padding(a + a));
		assertEquals(10, padding("\u00A7a" + a + a));
		// Bold adds a pixel per character, so 280 pixels leave 160 - 140 = 20, which is five
		// 4-pixel spaces.
		assertEquals(5, padding("\u00A7l" + a + a));
		assertEquals(7, padding("\u00A7l" + a + "\u00A7r" + a));
		assertEquals(30, padding("iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii"));
		assertEquals(0, padding(a + a + a));
	}
}
