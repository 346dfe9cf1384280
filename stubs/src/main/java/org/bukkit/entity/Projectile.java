// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.entity;

public interface Projectile extends Entity {
    Object getShooter();
}
