// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit;

public final class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
