// Stand-in for the Bukkit API (see README.md): the colour that AstralGates names, and '&' codes.
package org.bukkit;

/**
 * Only RED is defined, while Bukkit's ChatColor has every colour and format code.
 */
public enum ChatColor {
	RED('c');

	private static final char COLOR_CHAR = '\u00a7';
	private static final String CODES = "0123456789abcdefklmnor";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] { COLOR_CHAR, code });
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altColorChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}
}
