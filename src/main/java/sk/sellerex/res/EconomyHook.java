/*
 * Wraps the Vault economy service for the plugin. Every public method first resolves the provider
 * through eco(). When none is registered, checks and transactions report false and formatting
 * falls back to plain numbers, so callers never deal with a missing economy themselves.
 */
package sk.sellerex.res;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyHook {

    private final ResPlugin plugin;
    private Economy eco;

    public EconomyHook(ResPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Looks the provider up lazily and caches it once found. While none is registered, the lookup
     * repeats on every call, so a provider registered later is still picked up.
     */
    private Economy eco() {
        if (eco == null) {
            RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager()
                    .getRegistration(Economy.class);
            if (rsp != null) eco = rsp.getProvider();
        }
        return eco;
    }

    public boolean available() {
        return eco() != null;
    }

    public boolean has(OfflinePlayer p, double amount) {
        Economy e = eco();
        return e != null && e.has(p, amount);
    }

    public boolean withdraw(OfflinePlayer p, double amount) {
        Economy e = eco();
        return e != null && e.withdrawPlayer(p, amount).transactionSuccess();
    }

    public String format(double amount) {
        Economy e = eco();
        // Without a provider, 3.5 is shown as 3.50 using the default locale.
        return e != null ? e.format(amount) : String.format("%.2f", amount);
    }

    public boolean deposit(OfflinePlayer p, double amount) {
        Economy e = eco();
        return e != null && e.depositPlayer(p, amount).transactionSuccess();
    }
}
