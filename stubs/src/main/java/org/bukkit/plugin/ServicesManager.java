// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Services that plug-ins offer each other, one provider per type. */
public final class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        providers.put(service, provider);
    }

    /** The provider, or null when none is registered. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
