/*
 * Handles the /res command for players. onCommand takes a sub-command from the first argument,
 * with none meaning the menu, and routes it to a private handler. onTabComplete suggests
 * sub-commands, residence names, player names, flags and flag values. Handlers read and change
 * residences through the residence manager, take wand corners from the selection listener and
 * reply through Messages keys. Creating from a selection or around the player both go through
 * tryCreate, which runs every limit check before adding. Commands that change a residence need the
 * player to stand inside one they own, or to hold res.bypass.
 */
package sk.sellerex.res;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Commands: /res with sub-commands menu, gui, wand, create, auto, remove, info, tp, settp, trust, untrust, flag, list, visit, show, reload, migrate.
 */
public class ResCommand implements CommandExecutor, TabCompleter {

    /**
     * Valid residence names are 1 to 16 ASCII letters, digits, underscores or hyphens, and
     * uniqueName keeps its results within this length.
     */
    private static final java.util.regex.Pattern NAME = java.util.regex.Pattern.compile("[a-zA-Z0-9_-]{1,16}");

    private final ResPlugin plugin;
    private final ResidenceManager mgr;
    private final SelectionListener sel;
    private final Messages lang;

    public ResCommand(ResPlugin plugin, ResidenceManager mgr, SelectionListener sel) {
        this.plugin = plugin; this.mgr = mgr; this.sel = sel; this.lang = plugin.lang();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders are refused, since every handler needs the sender's
        // location or UUID.
        if(!(sender instanceof Player p)) { lang.sendRaw(sender, "players-only"); return true; }
        // Sub-command matching ignores case. A bare /res opens the menu, and unknown words, help
        // included, fall through to the help list.
        String sub = args.length == 0 ? "menu" : args[0].toLowerCase();
        switch (sub) {
            case "menu", "gui" -> plugin.gui().openFor(p);
            case "wand" -> { p.getInventory().addItem(new org.bukkit.inventory.ItemStack(org.bukkit.Material.WOODEN_SHOVEL)); lang.send(p, "wand-given"); }
            case "create" -> create(p, args);
            case "auto" -> auto(p, args);
            case "remove" -> remove(p, args);
            case "info" -> info(p, args);
            case "tp" -> tp(p, args);
            case "settp" -> setTp(p);
            case "trust", "untrust" -> trust(p, args, sub.equals("trust"));
            case "flag" -> flag(p, args);
            case "list" -> list(p);
            case "visit" -> visit(p, args);
            case "show" -> {
                Residence r = mgr.at(p.getLocation());
                if(r == null) lang.send(p, "stand-inside"); else showBorders(p, r);
            }
            case "reload" -> {
                // break ends this switch arm early, so the reload is skipped for players without
                // the admin permission.
                if(!p.hasPermission("res.admin")) { lang.send(p, "no-permission"); break; }
                plugin.reloadConfig();
                lang.send(p, "reloaded");
            }
            case "migrate" -> {
                if(!p.hasPermission("res.admin")) { lang.send(p, "no-permission"); break; }
                // The manager reports progress as a message key plus a count, and each report is
                // relayed to the admin who ran the command.
                mgr.migrateFromSqlite((path, count) -> lang.send(p, path, "count", count));
            }
            default -> lang.sendList(p, "help");
        }
        return true;
    }

    // ---- helpers ----

    private boolean canManage(Player p, Residence r) { return r.owner.equals(p.getUniqueId()) || p.hasPermission("res.bypass"); }

    /**
     * Returns the residence at the player's feet only if the player may manage it. Otherwise it
     * sends the reason and returns null, so callers simply return on null.
     */
    private Residence managedHere(Player p) {
        Residence r = mgr.at(p.getLocation());
        if(r == null) { lang.send(p, "stand-inside"); return null; }
        if(!canManage(p, r)) { lang.send(p, "not-yours"); return null; }
        return r;
    }

    private void create(Player p, String[] a) {
        // Needs exactly one argument, the name. The two corners come from the player's stored wand
        // selection and must lie in the same world.
        if(a.length != 2) { lang.send(p, "usage-create"); return; }
        Location c1 = sel.pos1(p.getUniqueId()), c2 = sel.pos2(p.getUniqueId());
        if(c1 == null || c2 == null) { lang.send(p, "select-first"); return; }
        if(!Objects.equals(c1.getWorld(), c2.getWorld())) { lang.send(p, "different-worlds"); return; }
        // Only X and Z are passed, because a new residence always spans the full world height.
        tryCreate(p, a[1], c1.getWorld(), c1.getBlockX(), c1.getBlockZ(), c2.getBlockX(), c2.getBlockZ());
    }

    private void auto(Player p, String[] a) {
        // Builds a square with a side of 2*rad+1 centred on the player's block. With the default
        // radius of 10 that is 21 by 21, an area of 441.
        int rad = plugin.getConfig().getInt("auto.radius", 10);
        String name = a.length >= 2 ? a[1] : uniqueName(p);
        Location l = p.getLocation();
        tryCreate(p, name, l.getWorld(), l.getBlockX() - rad, l.getBlockZ() - rad, l.getBlockX() + rad, l.getBlockZ() + rad);
    }

    /**
     * Cuts the player's name to 16 characters, or uses home if NAME rejects it, then adds _2, _3
     * and so on until this owner has no residence with that name. If Steve is taken, the result is
     * Steve_2. A 16-character base is cut to 14 so that _2 still fits.
     */
    private String uniqueName(Player p) {
        String base = p.getName(); if(base.length() > 16) base = base.substring(0, 16);
        if(!NAME.matcher(base).matches()) base = "home";
        if(mgr.find(p.getUniqueId(), base) == null) return base;
        for(int i = 2; ; i++) {
            String suf = "_" + i, cand = base.substring(0, Math.min(base.length(), 16 - suf.length())) + suf;
            if(mgr.find(p.getUniqueId(), cand) == null) return cand;
        }
    }

    /**
     * Checks run in a fixed order: name format, duplicate name for this owner, residence count,
     * minimum side, maximum area, then overlap. The first failure sends its message and nothing is
     * stored. res.bypass skips the count, size and area limits, but not the name or overlap
     * checks.
     */
    private void tryCreate(Player p, String name, org.bukkit.World w, int x1, int z1, int x2, int z2) {
        if(!NAME.matcher(name).matches()) { lang.send(p, "invalid-name"); return; }
        UUID id = p.getUniqueId();
        boolean bypass = p.hasPermission("res.bypass");

        if(mgr.find(id, name) != null) { lang.send(p, "already-named", "name", name); return; }
        // The limit is the highest numeric res.limit.N permission, or the config default if that
        // is higher, plus the extra slots the manager records for this player.
        int maxRes = plugin.permValue(p, "res.limit.", plugin.getConfig().getInt("limits.default-max-residences", 1)) + mgr.extraSlots(id);
        if(!bypass && mgr.ownedBy(id).size() >= maxRes) { lang.send(p, "limit-reached", "max", maxRes); return; }

        int minX = Math.min(x1, x2), maxX = Math.max(x1, x2), minZ = Math.min(z1, z2), maxZ = Math.max(z1, z2);
        // Sizes are inclusive block counts: corners at x 0 and x 9 give a side of 10.
        int sx = maxX - minX + 1, sz = maxZ - minZ + 1;
        int minSize = plugin.getConfig().getInt("limits.min-size", 3);
        if(!bypass && (sx < minSize || sz < minSize)) { lang.send(p, "too-small", "min", minSize); return; }

        // Computed as a long so that a huge selection cannot overflow int before the comparison
        // with maxArea.
        long area = (long) sx * sz;
        int maxArea = plugin.permValue(p, "res.maxarea.", plugin.getConfig().getInt("limits.default-max-area", 2500));
        if(!bypass && area > maxArea) { lang.send(p, "too-big", "area", area, "max", maxArea); return; }

        Residence other = mgr.overlapping(w.getName(), minX, minZ, maxX, maxZ);
        // An overlap stops creation even for bypass holders, and the owner of the clashing
        // residence is named in the message.
        if(other != null) { lang.send(p, "overlap", "owner", plugin.nameOf(other.owner)); return; }

        // The vertical range is the world's whole build height, from getMinHeight up to
        // getMaxHeight minus one, since the latter is exclusive.
        Residence r = new Residence(UUID.randomUUID(), id, name, w.getName(), minX, w.getMinHeight(), minZ, maxX, w.getMaxHeight() - 1, maxZ);
        Location pl = p.getLocation();
        // If the player stands inside the new area, their exact position and facing become the
        // teleport point. Otherwise the point is the centre column's highest block plus one, at
        // the middle of that block.
        if(w.equals(pl.getWorld()) && r.contains(pl.getBlockX(), pl.getBlockY(), pl.getBlockZ()))
            r.setTeleport(pl.getX(), pl.getY(), pl.getZ(), pl.getYaw(), pl.getPitch());
        else {
            int cx = (minX + maxX) / 2, cz = (minZ + maxZ) / 2;
            r.setTeleport(cx + 0.5, w.getHighestBlockYAt(cx, cz) + 1, cz + 0.5, 0, 0);
        }

        mgr.add(r);
        // The selection is cleared only after a successful add, so a failed attempt keeps the
        // corners for a retry.
        sel.clear(id);
        lang.send(p, "created", "name", name, "x", sx, "z", sz);
    }

    private void remove(Player p, String[] a) {
        if(a.length != 2) { lang.send(p, "usage-remove"); return; }
        // The lookup uses the caller's own UUID, so only the caller's own residences can be
        // removed by name.
        Residence r = mgr.find(p.getUniqueId(), a[1]);
        if(r == null) { lang.send(p, "not-found", "name", a[1]); return; }
        mgr.remove(r);
        lang.send(p, "removed", "name", r.name);
    }

    private void info(Player p, String[] a) {
        // With a name, this looks up the caller's own residence. Without one, it uses the
        // residence the player stands in, whoever owns it.
        Residence r = a.length >= 2 ? mgr.find(p.getUniqueId(), a[1]) : mgr.at(p.getLocation());
        if(r == null) { lang.send(p, "info-not-found"); return; }
        String guests = r.trusted.isEmpty() ? lang.get("info-none") : r.trusted.stream().map(plugin::nameOf).collect(Collectors.joining(", "));
        StringBuilder flags = new StringBuilder();
        for(Flag f : Flag.values())
            flags.append(r.flag(f) ? "<green>" : "<red>").append(f.name().toLowerCase()).append(" ");
        lang.sendRaw(p, "info-header", "name", r.name, "owner", plugin.nameOf(r.owner));
        lang.sendRaw(p, "info-size", "x", r.sizeX(), "z", r.sizeZ(), "world", r.world);
        lang.sendRaw(p, "info-trusted", "players", guests);
        lang.sendRaw(p, "info-flags", "flags", flags.toString());
    }

    private void list(Player p) {
        List<Residence> list = mgr.ownedBy(p.getUniqueId());
        if(list.isEmpty()) { lang.send(p, "list-empty"); return; }
        lang.sendRaw(p, "list-header");
        for(Residence r : list) lang.sendRaw(p, "list-entry", "name", r.name, "x", r.sizeX(), "z", r.sizeZ(), "world", r.world);
    }

    private void tp(Player p, String[] a) {
        List<Residence> owned = mgr.ownedBy(p.getUniqueId());
        // Without a name, it teleports only when the player owns exactly one residence. The
        // messages below tell apart owning none, a wrong name, and needing a name.
        Residence r = a.length >= 2 ? mgr.find(p.getUniqueId(), a[1]) : (owned.size() == 1 ? owned.get(0) : null);
        if(r == null) {
            if(owned.isEmpty()) lang.send(p, "list-empty");
            else if(a.length >= 2) lang.send(p, "not-found", "name", a[1]);
            else lang.send(p, "usage-tp");
            return;
        }
        Location loc = r.teleportLocation();
        // A null teleportLocation is reported as the world not being loaded.
        if(loc == null) { lang.send(p, "world-not-loaded"); return; }
        p.teleport(loc);
        lang.send(p, "tp-done", "name", r.name);
    }

    private void setTp(Player p) {
        Residence r = managedHere(p); if(r == null) return;
        Location l = p.getLocation();
        r.setTeleport(l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
        // Every change to a residence is followed by mgr.save so that the change persists.
        mgr.save(r);
        lang.send(p, "settp-done", "name", r.name);
    }

    private void trust(Player p, String[] a, boolean add) {
        if(a.length != 2) { lang.send(p, "usage-trust", "cmd", add ? "trust" : "untrust"); return; }
        Residence r = managedHere(p); if(r == null) return;
        // Matches an online player by exact name first, then the server's cache of known offline
        // players. A name found in neither fails.
        OfflinePlayer target = Bukkit.getPlayerExact(a[1]);
        if(target == null) target = Bukkit.getOfflinePlayerIfCached(a[1]);
        if(target == null) { lang.send(p, "player-not-found", "player", a[1]); return; }
        // The owner cannot be added to or removed from their own trusted set.
        if(target.getUniqueId().equals(r.owner)) { lang.send(p, "is-owner"); return; }
        if(add) r.trusted.add(target.getUniqueId()); else r.trusted.remove(target.getUniqueId());
        mgr.save(r);
        lang.send(p, add ? "trust-added" : "trust-removed", "player", target.getName(), "name", r.name);
    }

    private void flag(Player p, String[] a) {
        Residence r = managedHere(p); if(r == null) return;
        // With no further arguments, lists every flag and its current value instead of changing
        // one.
        if(a.length == 1) {
            lang.sendRaw(p, "flag-header", "name", r.name);
            for(Flag f : Flag.values())
                lang.sendRaw(p, "flag-line", "flag", f.name().toLowerCase(), "value", lang.get(r.flag(f) ? "value-true" : "value-false"));
            lang.sendRaw(p, "flag-hint");
            return;
        }
        if(a.length != 3) { lang.send(p, "flag-usage"); return; }
        Flag f = Flag.parse(a[1]);
        if(f == null) { lang.send(p, "flag-unknown"); return; }
        // Accepts several synonyms in any case, so On or ALLOW both mean true. Any other word is
        // rejected.
        Boolean value = switch (a[2].toLowerCase()) {
            case "true", "on", "allow", "yes" -> true;
            case "false", "off", "deny", "no" -> false;
            default -> null;
        };
        if(value == null) { lang.send(p, "flag-bad-value"); return; }
        r.flags.put(f, value);
        mgr.save(r);
        lang.send(p, "flag-set", "flag", f.name().toLowerCase(), "value", lang.get(value ? "value-true" : "value-false"));
    }

    /** Shows the residence borders to the player as particles, once a second for about 10 seconds. */
    private void showBorders(Player p, Residence r) {
        lang.send(p, "show-started", "name", r.name);
        // A one-element array lets the lambda count its runs. It draws on runs 0 to 9 and cancels
        // on the 11th, or earlier if the player goes offline or changes world.
        final int[] ticks = {0};
        // Starts at once and repeats every 20 ticks, which is one second at the normal tick rate.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            if(!p.isOnline() || ticks[0]++ >= 10 || !p.getWorld().getName().equals(r.world)) { task.cancel(); return; }
            double y = p.getLocation().getY() + 1;
            // The far edges use maxX+1 and maxZ+1 because the block at maxX covers up to maxX+1,
            // so the lines trace the outer faces of the area at one block above the player's feet.
            for(int x = r.minX; x <= r.maxX + 1; x++) { edge(p, x, r.minZ, y); edge(p, x, r.maxZ + 1, y); }
            for(int z = r.minZ; z <= r.maxZ + 1; z++) { edge(p, r.minX, z, y); edge(p, r.maxX + 1, z, y); }
        }, 0L, 20L);
    }

    private void edge(Player p, int x, int z, double y) {
        Location pl = p.getLocation();
        // Skips points more than 32 blocks away on X or Z, which limits the particles sent for
        // large areas.
        if(Math.abs(pl.getX() - x) > 32 || Math.abs(pl.getZ() - z) > 32) return;
        p.spawnParticle(org.bukkit.Particle.HAPPY_VILLAGER, x, y, z, 1, 0, 0, 0, 0);
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String alias, String[] a) {
        // Non-players get no suggestions, in line with onCommand refusing them.
        if(!(s instanceof Player p)) return List.of();
        List<String> out = new ArrayList<>();
        if(a.length == 1) out.addAll(List.of("menu", "visit", "migrate", "wand", "create", "auto", "remove", "info", "tp", "settp", "trust", "untrust", "flag", "list", "show", "reload", "help"));
        else if(a.length == 2) switch (a[0].toLowerCase()) {
            case "remove", "info", "tp" -> mgr.ownedBy(p.getUniqueId()).forEach(r -> out.add(r.name));
            // Only online players are offered, although trust and visit also accept cached offline
            // names.
            case "trust", "untrust", "visit" -> Bukkit.getOnlinePlayers().forEach(o -> out.add(o.getName()));
            case "flag" -> { for(Flag f : Flag.values()) out.add(f.name().toLowerCase()); }
        }
        else if(a.length == 3 && a[0].equalsIgnoreCase("flag")) out.addAll(List.of("true", "false"));
        else if(a.length == 3 && a[0].equalsIgnoreCase("visit")) {
            OfflinePlayer t = Bukkit.getPlayerExact(a[1]);
            // Residence names are offered for a visit only when the named owner is online.
            if(t != null) mgr.ownedBy(t.getUniqueId()).forEach(r -> out.add(r.name));
        }
        // Suggestions are filtered by a case-insensitive prefix of the word being typed.
        String last = a[a.length - 1].toLowerCase();
        return out.stream().filter(x -> x.toLowerCase().startsWith(last)).toList();
    }

    private void visit(Player p, String[] a) {
        if(a.length < 2) { lang.send(p, "usage-visit"); return; }
        OfflinePlayer target = Bukkit.getPlayerExact(a[1]);
        if(target == null) target = Bukkit.getOfflinePlayerIfCached(a[1]);
        if(target == null) { lang.send(p, "player-not-found", "player", a[1]); return; }
        // A cached player may have no stored name, so the typed name is used in messages instead.
        String targetName = target.getName() == null ? a[1] : target.getName();

        List<Residence> list = mgr.ownedBy(target.getUniqueId());
        Residence r = null;
        // A given name must belong to the target. Without a name, a single residence is picked,
        // several residences require a name, and none leads to visit-none.
        if(a.length >= 3) r = mgr.find(target.getUniqueId(), a[2]);
        else if(list.size() == 1) r = list.get(0);
        else if(list.size() > 1) { lang.send(p, "visit-choose", "player", targetName); return; }

        if(r == null) { lang.send(p, "visit-none", "player", targetName); return; }
        // Entry is allowed for members, for res.bypass holders, or for anyone when the residence's
        // TP flag is on.
        if(!r.isMember(p.getUniqueId()) && !p.hasPermission("res.bypass") && !r.flag(Flag.TP)) {
            lang.send(p, "visit-denied"); return;
        }
        Location loc = r.teleportLocation();
        if(loc == null) { lang.send(p, "world-not-loaded"); return; }
        p.teleport(loc);
        lang.send(p, "visit-done", "player", targetName, "name", r.name);
    }
}
