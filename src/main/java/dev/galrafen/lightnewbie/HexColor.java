package dev.galrafen.lightnewbie;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Colour codes with hex colours: {@code &#RRGGBB} becomes that colour, then the usual {@code &}
 * codes are translated.
 */
public class HexColor {

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		Matcher hex = Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "#([0-9a-fA-F]{6})").matcher(text);
		String withHex = hex.replaceAll(match -> Matcher.quoteReplacement(ChatColor.of("#" + match.group(1)).toString()));
		return ChatColor.translateAlternateColorCodes(altColorChar, withHex);
	}
}
