package de.fenrizo;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Bezahlung ueber Vault: der beim Services-Manager registrierte Economy-Dienst. */
final class VaultHook {
    private final Economy economy;

    private VaultHook(Economy economy) {
        this.economy = economy;
    }

    /** Returns null when no economy plugin has registered with Vault. */
    static VaultHook create() {
        Economy economy = Bukkit.getServicesManager().load(Economy.class);
        return economy == null ? null : new VaultHook(economy);
    }

    double balance(Player p) {
        return economy.getBalance(p);
    }

    boolean withdraw(Player p, double amount) {
        return economy.withdrawPlayer(p, amount).transactionSuccess();
    }

    void deposit(Player p, double amount) {
        economy.depositPlayer(p, amount);
    }
}
