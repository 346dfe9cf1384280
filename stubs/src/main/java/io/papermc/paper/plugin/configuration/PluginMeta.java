// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package io.papermc.paper.plugin.configuration;

public record PluginMeta(String version) {
    public String getVersion() {
        return version;
    }
}
