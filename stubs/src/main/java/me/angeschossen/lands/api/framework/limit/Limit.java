// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.framework.limit;

public record Limit(String id) {
    public static Limit getById(String id) {
        return id == null ? null : new Limit(id);
    }
}
