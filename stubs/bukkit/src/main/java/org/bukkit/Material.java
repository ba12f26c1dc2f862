// Stand-in for the Bukkit API (see README.md): air and the few materials that the default menu and the tests name.
package org.bukkit;

public enum Material {
	AIR, COMPASS, DIAMOND, ENDER_PEARL, PAPER;

	public static Material matchMaterial(String name) {
		try {
			return valueOf(name.trim().toUpperCase().replace(' ', '_'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
