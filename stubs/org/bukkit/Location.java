// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit;

public class Location {
	private final World world;
	private final double x, z;
	private double y;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z);
	}

	@Override
	public String toString() {
		return String.format("%.1f, %.1f, %.1f", x, y, z);
	}
}
