// Stand-in for Vault with an economy plug-in, not the real ones: only what FenriZo and the console use.
package net.milkbowl.vault.economy;

public record EconomyResponse(boolean transactionSuccess) {
}
