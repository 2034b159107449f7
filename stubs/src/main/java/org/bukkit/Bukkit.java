// Stand-in for the Bukkit server API: static access to the running server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

	static Server server;

	private Bukkit() {
	}

	/**
	 * @return The online player of that name, or null.
	 */
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}
