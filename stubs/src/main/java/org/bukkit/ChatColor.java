// Stand-in for the Bukkit server API: the chat colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/**
	 * The section sign and the colour code, as a server puts it in a message.
	 */
	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
