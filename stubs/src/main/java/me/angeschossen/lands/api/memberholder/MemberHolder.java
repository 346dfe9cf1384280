// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.memberholder;

public interface MemberHolder {
    int getChunksAmount();
}
