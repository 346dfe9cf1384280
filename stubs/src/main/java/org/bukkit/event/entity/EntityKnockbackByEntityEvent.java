// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityKnockbackByEntityEvent extends EntityEvent {
    public EntityKnockbackByEntityEvent(Entity entity) {
        super(entity);
    }
}
