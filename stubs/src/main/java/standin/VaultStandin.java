/* Stand-in for the Vault plug-in and an economy plug-in behind it (see README): a real balance per player, kept in memory. */
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class VaultStandin implements Plugin, Economy {
    private final Map<UUID, Double> balances = new HashMap<>();
    /** What a player who never paid or got anything holds. */
    public double startingBalance;

    @Override public String getName() { return "Vault"; }
    /**
     * Reports enabled at all times, while a real Bukkit plugin reports true only after the server
     * has enabled it and false again once it is disabled.
     */
    @Override public boolean isEnabled() { return true; }
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    @Override
    public double getBalance(OfflinePlayer p) {
        return balances.getOrDefault(p.getUniqueId(), startingBalance);
    }

    @Override
    public boolean has(OfflinePlayer p, double amount) {
        return getBalance(p) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer p, double amount) {
        double balance = getBalance(p);
        if (amount < 0 || balance < amount) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        balances.put(p.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer p, double amount) {
        double balance = getBalance(p);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
        balances.put(p.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%,.2f", amount);
    }
}
