/*
 * Plugin entry point that builds the shared services at enable time and hands them out through
 * getters. onEnable loads messages and then opens residence storage, disabling the plugin and
 * stopping if that fails. It then hooks the economy, registers listeners and wires a single
 * ResCommand as both executor and tab completer for /res. Also offers MiniMessage sending helpers,
 * a player-name lookup and a permission-number reader used for limits.
 */
package sk.sellerex.res;

import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ResPlus - a simple residence plugin.
 */
public class ResPlugin extends JavaPlugin {

    /**
     * A MiniMessage prefix that msg prepends and raw leaves out.
     */
    public static final String PREFIX = "<dark_gray>[<gold><bold>Res</bold></gold>]</dark_gray> ";
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private ResidenceManager manager;
    private GuiManager gui;
    private Messages lang;
    private EconomyHook economy;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Created first, since ResCommand's constructor reads it through lang().
        lang = new Messages(this);

        manager = new ResidenceManager(this);
        // Returning after disabling leaves gui, economy and the listeners unset, and no executor
        // is registered for /res.
        if(!manager.load()) {
            getLogger().severe("Could not open the database - disabling ResPlus.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // economy stays null without Vault, and economyAvailable checks for that.
        if(getServer().getPluginManager().getPlugin("Vault") != null)
            economy = new EconomyHook(this);
        else
            getLogger().warning("Vault not found - economy features are disabled.");

        gui = new GuiManager(this, manager);
        getServer().getPluginManager().registerEvents(gui, this);

        SelectionListener sel = new SelectionListener(this);
        getServer().getPluginManager().registerEvents(sel, this);
        getServer().getPluginManager().registerEvents(new ProtectionListener(this, manager), this);
        getServer().getPluginManager().registerEvents(new ExtraListener(this, manager), this);

        ResCommand cmd = new ResCommand(this, manager, sel);
        PluginCommand res = getCommand("res");
        // getCommand returns null when res is not declared in the plugin description, and in that
        // case /res is left unhandled.
        if(res != null) { res.setExecutor(cmd); res.setTabCompleter(cmd); }

        getLogger().info("ResPlus enabled.");
    }

    @Override
    public void onDisable() {
        // manager is null if onEnable never reached the point where it is created.
        if(manager != null) manager.shutdown();
    }

    /** Sends an information message with the plugin prefix. */
    public void msg(CommandSender s, String mm) {
        s.sendMessage(MM.deserialize(PREFIX + mm));
    }

    /** Sends a raw message without the prefix. */
    public void raw(CommandSender s, String mm) {
        s.sendMessage(MM.deserialize(mm));
    }

    /** Owner name (even if offline). */
    public String nameOf(UUID id) {
        OfflinePlayer op = Bukkit.getOfflinePlayer(id);
        String n = op.getName();
        // Falls back to the first 8 characters of the UUID when the server knows no name for it.
        return n != null ? n : id.toString().substring(0, 8);
    }

    /** Max allowed value from permissions of the form prefix<number> (best will win). */
    public int permValue(Player p, String prefix, int def) {
        // The result is never below def. Only permissions granted as true count, and suffixes that
        // are not integers are skipped. With res.limit.3 and res.limit.5 granted and def 1, the
        // result is 5.
        int best = def;
        for(PermissionAttachmentInfo pai : p.getEffectivePermissions()) {
            String perm = pai.getPermission();
            if(!pai.getValue() || !perm.startsWith(prefix)) continue;
            try { best = Math.max(best, Integer.parseInt(perm.substring(prefix.length()))); }
            catch(NumberFormatException ignored) {}
        }
        return best;
    }

    public GuiManager gui() { return gui; }
    public EconomyHook economy() { return economy; }
    /** Whether the economy is enabled in config. */
    public boolean economyEnabled() { return getConfig().getBoolean("economy.enabled", true); }
    /**
     * True only when Vault was found and the hook reports itself usable. This is independent of
     * economyEnabled.
     */
    public boolean economyAvailable() { return economy != null && economy.available(); }
    public Messages lang() { return lang; }
}
