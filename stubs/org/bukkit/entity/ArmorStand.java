// Stand-in of the Bukkit API (see README.md): only the members this plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
	void setLeftLegPose(EulerAngle pose);

	void setRightLegPose(EulerAngle pose);

	void setVisible(boolean visible);

	void setArms(boolean arms);

	void setBasePlate(boolean basePlate);

	void setHelmet(ItemStack item);

	void setChestplate(ItemStack item);

	void setLeggings(ItemStack item);

	void setBoots(ItemStack item);
}
