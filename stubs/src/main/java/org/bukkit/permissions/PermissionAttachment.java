// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

public final class PermissionAttachment {
    private final Map<String, Boolean> permissions = new HashMap<>();

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    public Map<String, Boolean> getPermissions() {
        return permissions;
    }
}
