/*
 * Builds chest-style menus for a player's residences and reacts to clicks in them. Each menu is an
 * inventory whose holder records the menu kind, the residence id and a map from slot to UUID.
 * onClick recognises these menus by that holder, cancels every click, looks the residence up again
 * by id, rechecks rights and then dispatches on the kind. Moving from one menu to another is
 * always scheduled through later, never opened inside the click. Expanding, shrinking and buying
 * slots go through ResidenceManager and the economy, and res.bypass skips prices and size limits.
 */
package sk.sellerex.res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Inventory menus for listing and managing a player's residences: flags,
 * trusted players, teleport point, expansion, deletion and slot purchases.
 */
public class GuiManager implements Listener {

    /**
     * One shared parser for every MiniMessage title, name and lore line.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * The kind of screen an inventory shows; onClick dispatches on it, and LIST is the only kind
     * built without a residence id.
     */
    private enum Type { LIST, MANAGE, FLAGS, TRUST, ADD_TRUST, CONFIRM_DELETE, EXPAND }

    /**
     * onClick and onDrag identify this plugin's menus by checking the inventory holder against
     * this class, so every menu must be built through create.
     */
    private static class Holder implements InventoryHolder {
        final Type type;
        /**
         * Only the id is kept, so each click reloads the residence and notices if it was deleted
         * meanwhile; it is null for the list menu.
         */
        final UUID resId;
        /**
         * Assigned in create right after construction, because createInventory needs the holder
         * first.
         */
        Inventory inventory;
        /** slot -> value (residence id or player uuid) for list/trust clicks */
        final Map<Integer, UUID> targets = new HashMap<>();

        Holder(Type type, UUID resId) { this.type = type; this.resId = resId; }

        @Override public Inventory getInventory() { return inventory; }
    }

    private final ResPlugin plugin;
    private final ResidenceManager mgr;
    private final Messages lang;

    public GuiManager(ResPlugin plugin, ResidenceManager mgr) {
        this.plugin = plugin;
        this.mgr = mgr;
        this.lang = plugin.lang();
    }

    // ---------- GUI text (MiniMessage from the "gui." config section) ----------

    private String gt(String path, Object... kv) {
        // Values are filled with key/value pairs by Messages.fill; a missing key yields visible
        // red "missing" text with the path instead of null, so a menu still opens with a gap in
        // its config.
        String s = plugin.getConfig().getString("gui." + path);
        return s == null ? "<red>missing " + path : lang.fill(s, kv);
    }

    private List<String> gl(String path, Object... kv) {
        // A missing list key comes back from Bukkit as an empty list, so the item builders then
        // leave the lore unset.
        return lang.fillAll(plugin.getConfig().getStringList("gui." + path), kv);
    }

    private Component t(String s) {
        // The client shows item names and lore in italics by default, so italics are switched off
        // on every line.
        return MM.deserialize(s).decoration(TextDecoration.ITALIC, false);
    }

    // ---------- item builders ----------

    private ItemStack item(Material m, String name, List<String> lore) {
        ItemStack it = new ItemStack(m);
        ItemMeta meta = it.getItemMeta();
        meta.displayName(t(name));
        // Lore is set only when there are lines.
        if (!lore.isEmpty()) meta.lore(lore.stream().map(this::t).toList());
        // Hides attribute tooltips such as attack damage on the pickaxe and sword icons.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        it.setItemMeta(meta);
        return it;
    }

    private ItemStack btn(Material m, String id, Object... kv) {
        // A button id maps to two config keys, buttons.id.name and buttons.id.lore, which are
        // filled with the same placeholders.
        return item(m, gt("buttons." + id + ".name", kv), gl("buttons." + id + ".lore", kv));
    }

    private ItemStack head(OfflinePlayer op, String id, Object... kv) {
        ItemStack it = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) it.getItemMeta();
        // Takes an OfflinePlayer so the trust list can show heads of players who are not online.
        meta.setOwningPlayer(op);
        meta.displayName(t(gt("buttons." + id + ".name", kv)));
        List<String> lore = gl("buttons." + id + ".lore", kv);
        if (!lore.isEmpty()) meta.lore(lore.stream().map(this::t).toList());
        it.setItemMeta(meta);
        return it;
    }

    private Holder create(Type type, UUID resId, int size, String title) {
        Holder h = new Holder(type, resId);
        // Passing the holder makes the inventory return it from getHolder in later click and drag
        // events.
        h.inventory = Bukkit.createInventory(h, size, MM.deserialize(title));
        return h;
    }

    /** Fill empty slots with panes, then show. */
    private void show(Player p, Holder h) {
        ItemStack filler = item(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        Inventory inv = h.inventory;
        // Every empty slot gets a grey pane, and onClick ignores that material, so no real button
        // may use it.
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) == null) inv.setItem(i, filler);
        p.openInventory(inv);
    }

    /** Run on the next tick (e.g. to re-open a menu). */
    private void later(Runnable r) {
        // Click handlers send menu switches through here so the new inventory opens after the
        // current click event has finished.
        Bukkit.getScheduler().runTask(plugin, r);
    }

    // ---------- permissions / ownership ----------

    private boolean canManage(Player p, Residence r) {
        // Only the owner or a holder of res.bypass may use a residence's menus; trusted players
        // get no access through this check.
        return r.owner.equals(p.getUniqueId()) || p.hasPermission("res.bypass");
    }

    private Material flagIcon(Flag f) {
        // A switch expression over an enum must be exhaustive, so a new Flag constant will not
        // compile until it gets an icon here.
        return switch (f) {
            case BUILD -> Material.IRON_PICKAXE;
            case INTERACT -> Material.OAK_DOOR;
            case CONTAINER -> Material.CHEST;
            case PVP -> Material.IRON_SWORD;
            case EXPLOSIONS -> Material.TNT;
            case FIRE_SPREAD -> Material.FLINT_AND_STEEL;
            case MOB_SPAWN -> Material.ZOMBIE_HEAD;
            case ENTRY -> Material.OAK_FENCE_GATE;
            case TP -> Material.ENDER_EYE;
            case MOB_GRIEF -> Material.CREEPER_HEAD;
        };
    }

    // ---------- economy ----------

    private double pricePerBlock() {
        // Zero when the economy is disabled, which makes expansion free and refunds nothing.
        return plugin.economyEnabled() ? plugin.getConfig().getDouble("economy.price-per-block", 10) : 0.0;
    }

    private double slotPrice(int extra) {
        if (!plugin.economyEnabled()) return 0.0;
        // The price rises linearly with slots already bought: with the defaults the first extra
        // slot costs 5000, the second 7500 and the third 10000.
        return plugin.getConfig().getDouble("economy.slot-price", 5000)
                + plugin.getConfig().getDouble("economy.slot-price-increase", 2500) * extra;
    }

    private String money(double v) {
        // Without an economy provider the amount prints with two decimals, e.g. 12.5 as 12.50.
        return plugin.economyAvailable() ? plugin.economy().format(v) : String.format("%.2f", v);
    }

    /** Withdraw the price; tells the player and returns false if that isn't possible. */
    private boolean charge(Player p, double price) {
        // Checks run in order, availability, balance, then withdrawal, and each failure sends its
        // own action-bar message.
        if (!plugin.economyAvailable()) { lang.bar(p, "eco-unavailable"); return false; }
        if (!plugin.economy().has(p, price)) { lang.bar(p, "need-money", "price", money(price)); return false; }
        if (!plugin.economy().withdraw(p, price)) { lang.bar(p, "payment-failed"); return false; }
        return true;
    }

    // ==================== MENUS ====================

    private ItemStack buySlotItem(Player p) {
        int extra = mgr.extraSlots(p.getUniqueId());
        int max = plugin.getConfig().getInt("economy.max-extra-slots", 5);
        // At the cap the button turns into an emerald block showing the maximum; clicking it still
        // reaches buySlot, which refuses.
        if (extra >= max) return btn(Material.EMERALD_BLOCK, "buy-slot-max", "max", max);
        return btn(Material.EMERALD, "buy-slot",
                "extra", extra, "max", max, "price", money(slotPrice(extra)));
    }

    /** Charge and grant one residence slot, then re-open. */
    private void buySlot(Player p, Runnable reopen) {
        UUID id = p.getUniqueId();
        int extra = mgr.extraSlots(id);
        int max = plugin.getConfig().getInt("economy.max-extra-slots", 5);
        // The cap is checked again at click time, because the menu may have been open while the
        // count changed.
        if (extra >= max) { lang.bar(p, "slot-max", "max", max); return; }
        double price = slotPrice(extra);
        // Payment is skipped when the price is zero or the player has res.bypass; otherwise a
        // failed charge returns before the slot is granted.
        if (price > 0 && !p.hasPermission("res.bypass") && !charge(p, price)) return;
        mgr.setExtraSlots(id, extra + 1);
        lang.send(p, "slot-bought", "extra", extra + 1);
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.2f);
        // Reopening refreshes the button so it shows the new count and the next price.
        later(reopen);
    }

    /** Grow the residence and charge for the added blocks. Returns false if refused. */
    private boolean expand(Player p, Residence r, int dx, int dz, int amount) {
        int minX = r.minX, maxX = r.maxX, minZ = r.minZ, maxZ = r.maxZ;
        // Only the clicked edge moves: negative dx pushes minX west, positive dx maxX east,
        // negative dz minZ north, positive dz maxZ south; e.g. bounds 0..9 with dx 1 and amount 5
        // end at 0..14.
        if (dx < 0) minX -= amount;
        if (dx > 0) maxX += amount;
        if (dz < 0) minZ -= amount;
        if (dz > 0) maxZ += amount;

        boolean bypass = p.hasPermission("res.bypass");
        // Bounds are inclusive, hence the +1, and long arithmetic keeps large areas from
        // overflowing int.
        long newArea = (long) (maxX - minX + 1) * (maxZ - minZ + 1);
        // Growing a 10 by 10 residence five blocks east gives 15 times 10 minus 100, so 50 added
        // blocks.
        long added = newArea - (long) r.sizeX() * r.sizeZ();

        // The limit comes from a res.maxarea. permission through permValue, with the config
        // default of 2500 as fallback.
        int maxArea = plugin.permValue(p, "res.maxarea.",
                plugin.getConfig().getInt("limits.default-max-area", 2500));
        // Bypass lifts the area limit but not the overlap check below.
        if (!bypass && newArea > maxArea) {
            lang.bar(p, "expand-too-big", "max", maxArea);
            return false;
        }
        // r itself is excluded, since the new rectangle always overlaps its old bounds.
        Residence other = mgr.overlappingExcept(r.world, minX, minZ, maxX, maxZ, r);
        if (other != null) {
            lang.bar(p, "expand-overlap", "owner", plugin.nameOf(other.owner));
            return false;
        }
        // At the default 10 per block, the 50-block example costs 500.
        double price = added * pricePerBlock();
        boolean paid = price > 0 && !bypass;
        // Money is taken only after every check has passed, so a refused expansion never costs
        // anything.
        if (paid && !charge(p, price)) return false;

        // Resizing happens only after a successful charge.
        mgr.resize(r, minX, maxX, minZ, maxZ);
        lang.send(p, "expanded", "x", r.sizeX(), "z", r.sizeZ(),
                "paid", paid ? lang.get("expanded-paid", "price", money(price)) : "");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.2f);
        return true;
    }

    /** Skip the list when there is only one residence. */
    public void openFor(Player p) {
        List<Residence> list = mgr.ownedBy(p.getUniqueId());
        // A player with no residences gets a chat message instead of an empty menu.
        if (list.isEmpty()) { lang.send(p, "list-empty"); return; }
        if (list.size() == 1) openManage(p, list.get(0));
        else openList(p);
    }

    private void openList(Player p) {
        // Copied so that sorting never touches the list ownedBy returned.
        List<Residence> list = new ArrayList<>(mgr.ownedBy(p.getUniqueId()));
        list.sort(Comparator.comparing(r -> r.name.toLowerCase()));
        // Only the first 45 residences by name get a button; the rest are left out of the list.
        if (list.size() > 45) list = new ArrayList<>(list.subList(0, 45));
        // Rows for the residences plus one bottom row, capped at six rows: 10 residences give
        // (10-1)/9+1 = 2 rows plus one, 27 slots; zero still gives 18.
        int size = Math.min(54, ((Math.max(list.size(), 1) - 1) / 9 + 1) * 9 + 9);

        Holder h = create(Type.LIST, null, size, gt("titles.list"));
        int slot = 0;
        for (Residence r : list) {
            h.inventory.setItem(slot, btn(Material.GRASS_BLOCK, "residence",
                    "name", r.name, "x", r.sizeX(), "z", r.sizeZ(), "world", r.world));
            // onClick turns a clicked slot back into a residence id through this map.
            h.targets.put(slot, r.id);
            slot++;
        }
        // extra residence slot button in the bottom row
        h.inventory.setItem(size - 5, buySlotItem(p));
        show(p, h);
    }

    private void openManage(Player p, Residence r) {
        // manageClick matches these slot numbers, so a button moved here must be moved there too.
        Holder h = create(Type.MANAGE, r.id, 27, gt("titles.manage", "name", r.name));
        Inventory inv = h.inventory;
        inv.setItem(4, item(Material.GRASS_BLOCK, gt("residence-name", "name", r.name),
                gl("info-lore", "x", r.sizeX(), "z", r.sizeZ(),
                        "world", r.world, "trusted", r.trusted.size())));
        inv.setItem(10, btn(Material.LEVER, "flags"));
        inv.setItem(12, btn(Material.PLAYER_HEAD, "trust"));
        inv.setItem(14, btn(Material.ENDER_PEARL, "teleport"));
        inv.setItem(16, btn(Material.COMPASS, "settp"));
        inv.setItem(20, btn(Material.GOLDEN_SHOVEL, "expand",
                "price", money(pricePerBlock())));
        inv.setItem(22, btn(Material.BARRIER, "delete"));
        // slot purchase is owner-only
        if (r.owner.equals(p.getUniqueId())) inv.setItem(24, buySlotItem(p));
        // The back arrow appears only for players owning more than one residence, and manageClick
        // repeats that check.
        if (mgr.ownedBy(p.getUniqueId()).size() > 1) inv.setItem(18, btn(Material.ARROW, "back-list"));
        show(p, h);
    }

    /** Flags fill slots 10-16, then 19-25. */
    private int flagSlot(int idx) {
        // Index 0 to 6 lands on slots 10 to 16 and index 7 onwards on 19 upwards, e.g. index 9 on
        // slot 21; two rows of seven hold fourteen flags.
        return idx < 7 ? 10 + idx : 19 + (idx - 7);
    }
    private int flagIndex(int slot) {
        // Inverse of flagSlot, e.g. slot 21 gives index 9; any other slot gives -1.
        if (slot >= 10 && slot <= 16) return slot - 10;
        if (slot >= 19 && slot <= 25) return slot - 19 + 7;
        return -1;
    }

    private void openFlags(Player p, Residence r) {
        Holder h = create(Type.FLAGS, r.id, 36, gt("titles.flags", "name", r.name));
        int i = 0;
        // Flags are placed in enum declaration order, which onClick relies on when it maps a slot
        // back through Flag.values().
        for (Flag f : Flag.values()) {
            boolean on = r.flag(f);
            String key = f.name().toLowerCase();
            ItemStack it = item(flagIcon(f),
                    gt(on ? "flag-on-name" : "flag-off-name", "flag", gt("flags." + key + ".name")),
                    gl("flag-lore", "desc", gt("flags." + key + ".desc"),
                            "status", gt(on ? "status-on" : "status-off")));
            // Enabled flags get the enchantment glint so they stand out from disabled ones.
            if (on) {
                ItemMeta meta = it.getItemMeta();
                meta.setEnchantmentGlintOverride(true);
                it.setItemMeta(meta);
            }
            h.inventory.setItem(flagSlot(i++), it);
        }
        h.inventory.setItem(31, btn(Material.ARROW, "back"));
        show(p, h);
    }

    private void openTrust(Player p, Residence r) {
        Holder h = create(Type.TRUST, r.id, 54, gt("titles.trust", "name", r.name));
        // bottom row (45-53) is reserved for the controls below the head rows
        List<UUID> list = new ArrayList<>(r.trusted);
        // Sorted by display name, ignoring case.
        list.sort(Comparator.comparing(u -> plugin.nameOf(u).toLowerCase()));
        int slot = 0;
        for (UUID u : list) {
            // At most 45 heads, keeping the bottom row free for the controls.
            if (slot >= 45) break;
            h.inventory.setItem(slot, head(Bukkit.getOfflinePlayer(u), "remove-player",
                    "player", plugin.nameOf(u)));
            // onClick removes whichever UUID is stored for the clicked head.
            h.targets.put(slot, u);
            slot++;
        }
        h.inventory.setItem(45, btn(Material.ARROW, "back"));
        h.inventory.setItem(49, btn(Material.EMERALD, "add-player"));
        show(p, h);
    }

    private void openAddTrust(Player p, Residence r) {
        Holder h = create(Type.ADD_TRUST, r.id, 54, gt("titles.add"));
        int slot = 0;
        for (Player o : Bukkit.getOnlinePlayers()) {
            if (slot >= 45) break;
            // Players for whom isMember is true are left out of the list.
            if (r.isMember(o.getUniqueId())) continue;
            h.inventory.setItem(slot, head(o, "add-player-head", "player", o.getName()));
            h.targets.put(slot, o.getUniqueId());
            slot++;
        }
        h.inventory.setItem(49, btn(Material.ARROW, "back"));
        show(p, h);
    }

    private void openConfirm(Player p, Residence r) {
        Holder h = create(Type.CONFIRM_DELETE, r.id, 27, gt("titles.confirm", "name", r.name));
        // onClick treats only these two slots as choices.
        h.inventory.setItem(11, btn(Material.LIME_CONCRETE, "confirm-yes"));
        h.inventory.setItem(15, btn(Material.RED_CONCRETE, "confirm-no"));
        show(p, h);
    }

    /** One-block and five-block expansion buttons for one direction. */
    private ItemStack dirItem(String dirKey, int edge) {
        // Pushing an edge out by one block adds a full row, so the cost scales with the edge
        // length: a 10-block edge at 10 per block shows 100 for one and 500 for five.
        double ppb = pricePerBlock();
        return btn(Material.ARROW, "dir",
                "dir", gt("dirs." + dirKey),
                "one", money(edge * ppb),
                "five", money(edge * 5 * ppb));
    }

    private void openExpand(Player p, Residence r) {
        Holder h = create(Type.EXPAND, r.id, 27, gt("titles.expand", "name", r.name));
        Inventory inv = h.inventory;
        int maxArea = plugin.permValue(p, "res.maxarea.",
                plugin.getConfig().getInt("limits.default-max-area", 2500));
        // North and south edges run along X, so their cost uses sizeX; west and east use sizeZ.
        inv.setItem(4, dirItem("north", r.sizeX()));
        inv.setItem(22, dirItem("south", r.sizeX()));
        inv.setItem(12, dirItem("west", r.sizeZ()));
        inv.setItem(14, dirItem("east", r.sizeZ()));
        inv.setItem(13, btn(Material.GRASS_BLOCK, "current-size",
                "x", r.sizeX(), "z", r.sizeZ(), "blocks", r.sizeX() * r.sizeZ(), "max", maxArea));
        inv.setItem(18, btn(Material.ARROW, "back"));
        show(p, h);
    }

    // ==================== CLICK HANDLING ====================

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Inventories not built by create have another holder and are left alone.
        if (!(e.getInventory().getHolder() instanceof Holder h)) return;
        // Cancelling before any early return means no item can ever be taken from or placed into a
        // menu.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Clicks in the player's own inventory stay cancelled but do nothing more, which also
        // blocks shift-moving items into the menu.
        if (e.getClickedInventory() != e.getInventory()) return;

        int slot = e.getSlot();
        // Empty slots and filler panes are not buttons.
        if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.GRAY_STAINED_GLASS_PANE) {
            return;
        }
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);

        // list screen: buy a slot or open one of the listed residences
        if (h.type == Type.LIST) {
            // Matches the slot openList used for the buy button, size minus 5, e.g. 22 in a
            // 27-slot menu.
            if (slot == e.getInventory().getSize() - 5) { buySlot(p, () -> openList(p)); return; }
            UUID id = h.targets.get(slot);
            // The residence may have been deleted since the list opened, and manage rights are
            // checked again before opening it.
            Residence target = id == null ? null : mgr.byId(id);
            if (target != null && canManage(p, target)) later(() -> openManage(p, target));
            return;
        }

        Residence r = h.resId == null ? null : mgr.byId(h.resId);
        // If the residence is gone or the player may no longer manage it, the menu just closes.
        if (r == null || !canManage(p, r)) { p.closeInventory(); return; }

        switch (h.type) {
            case MANAGE -> manageClick(p, r, slot);
            case FLAGS -> {
                if (slot == 31) { later(() -> openManage(p, r)); return; }
                int idx = flagIndex(slot);
                Flag[] flags = Flag.values();
                if (idx >= 0 && idx < flags.length) {
                    // The flag is toggled by writing the inverse of its current value, then saved
                    // at once.
                    r.flags.put(flags[idx], !r.flag(flags[idx]));
                    mgr.save(r);
                    later(() -> openFlags(p, r));
                }
            }
            case TRUST -> {
                if (slot == 45) { later(() -> openManage(p, r)); return; }
                if (slot == 49) { later(() -> openAddTrust(p, r)); return; }
                UUID u = h.targets.get(slot);
                if (u != null) {
                    r.trusted.remove(u);
                    mgr.save(r);
                    lang.send(p, "trust-removed", "player", plugin.nameOf(u), "name", r.name);
                    later(() -> openTrust(p, r));
                }
            }
            case ADD_TRUST -> {
                if (slot == 49) { later(() -> openTrust(p, r)); return; }
                UUID u = h.targets.get(slot);
                if (u != null) {
                    r.trusted.add(u);
                    mgr.save(r);
                    lang.send(p, "trust-added", "player", plugin.nameOf(u), "name", r.name);
                    later(() -> openTrust(p, r));
                }
            }
            case CONFIRM_DELETE -> {
                if (slot == 11) {
                    // The name is still read from r after removal for the message.
                    mgr.remove(r);
                    p.closeInventory();
                    lang.send(p, "removed", "name", r.name);
                } else if (slot == 15) {
                    later(() -> openManage(p, r));
                }
            }
            case EXPAND -> {
                if (slot == 18) { later(() -> openManage(p, r)); return; }
                int dx = 0, dz = 0;
                switch (slot) {
                    // Same slots as openExpand: 4 north, 22 south, 12 west, 14 east.
                    case 4 -> dz = -1;
                    case 22 -> dz = 1;
                    case 12 -> dx = -1;
                    case 14 -> dx = 1;
                    default -> { return; }
                }
                // Right-click moves the edge five blocks, any other click one; shift turns the
                // move inward into a shrink.
                int amount = e.getClick().isRightClick() ? 5 : 1;
                boolean done = e.getClick().isShiftClick()
                        ? shrink(p, r, dx, dz, amount)
                        : expand(p, r, dx, dz, amount);
                // Only a successful change reopens the menu; on refusal the current menu stays
                // open and the message explains why.
                if (done) later(() -> openExpand(p, r));
            }
        }
    }

    /**
     * Pull one side of the residence inward (shift-click) and refund part of
     * the removed blocks. If the saved teleport point ends up outside, it is
     * moved to the centre.
     */
    private boolean shrink(Player p, Residence r, int dx, int dz, int amount) {
        int minX = r.minX, maxX = r.maxX, minZ = r.minZ, maxZ = r.maxZ;
        // Each edge moves the opposite way to expand, e.g. shift-clicking east lowers maxX.
        if (dx < 0) minX += amount;
        if (dx > 0) maxX -= amount;
        if (dz < 0) minZ += amount;
        if (dz > 0) maxZ -= amount;

        boolean bypass = p.hasPermission("res.bypass");
        // The minimum side is 3 blocks by default and 1 with bypass; a 3-wide side shrunk by 5
        // would be -1 wide and is refused.
        int minSize = bypass ? 1 : plugin.getConfig().getInt("limits.min-size", 3);
        int nx = maxX - minX + 1, nz = maxZ - minZ + 1;
        if (nx < minSize || nz < minSize) {
            lang.bar(p, "shrink-too-small", "min", minSize);
            return false;
        }

        // Computed before resize, which changes the sizes r reports.
        long removed = (long) r.sizeX() * r.sizeZ() - (long) nx * nz;
        mgr.resize(r, minX, maxX, minZ, maxZ);

        // keep the saved teleport point inside; relocate to the centre if not
        if (!r.contains((int) Math.floor(r.tpX), (int) Math.floor(r.tpY), (int) Math.floor(r.tpZ))) {
            // If the saved teleport point now lies outside, it moves to the centre column on top
            // of the highest block; nothing moves when the world is not loaded.
            World w = Bukkit.getWorld(r.world);
            if (w != null) {
                // Integer division picks the centre column, e.g. minX 0 and maxX 9 give 4, placed
                // at 4.5.
                int cx = (r.minX + r.maxX) / 2, cz = (r.minZ + r.maxZ) / 2;
                r.setTeleport(cx + 0.5, w.getHighestBlockYAt(cx, cz) + 1, cz + 0.5, 0f, 0f);
                mgr.save(r);
            }
        }

        // Refund is removed blocks times price times percent: 20 blocks at 10 with the default 50
        // percent gives 100.
        double refund = removed * pricePerBlock()
                * plugin.getConfig().getDouble("economy.refund-percent", 50) / 100.0;
        // Nothing is deposited for bypass players or without an economy, and a failed deposit only
        // drops the refund from the message.
        boolean refunded = refund > 0 && !bypass && plugin.economyAvailable()
                && plugin.economy().deposit(p, refund);
        lang.send(p, "shrunk", "x", r.sizeX(), "z", r.sizeZ(),
                "refund", refunded ? lang.get("refunded", "price", money(refund)) : "");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 0.8f);
        return true;
    }

    private void manageClick(Player p, Residence r, int slot) {
        switch (slot) {
            case 10 -> later(() -> openFlags(p, r));
            case 12 -> later(() -> openTrust(p, r));
            case 14 -> {
                // A null location means the residence's world is not loaded.
                Location loc = r.teleportLocation();
                p.closeInventory();
                if (loc == null) { lang.send(p, "world-not-loaded"); return; }
                p.teleport(loc);
                lang.send(p, "tp-done", "name", r.name);
            }
            case 16 -> {
                Location l = p.getLocation();
                p.closeInventory();
                // The player must be in the residence's world and inside its bounds, checked on
                // block coordinates including height.
                if (!l.getWorld().getName().equals(r.world)
                        || !r.contains(l.getBlockX(), l.getBlockY(), l.getBlockZ())) {
                    lang.send(p, "stand-inside");
                    return;
                }
                // Stores the exact position and facing, so later teleports arrive looking the same
                // way.
                r.setTeleport(l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
                mgr.save(r);
                lang.send(p, "settp-done", "name", r.name);
            }
            // Checked again, since the arrow is only placed for owners of several residences.
            case 18 -> { if (mgr.ownedBy(p.getUniqueId()).size() > 1) later(() -> openList(p)); }
            case 20 -> later(() -> openExpand(p, r));
            case 22 -> later(() -> openConfirm(p, r));
            // Owner-only, like the button, so a bypass admin managing someone else's residence
            // cannot buy slots from here.
            case 24 -> { if (r.owner.equals(p.getUniqueId())) buySlot(p, () -> openManage(p, r)); }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Drags raise their own event, not a click, so they are cancelled here to keep items out
        // of every menu.
        if (e.getInventory().getHolder() instanceof Holder) e.setCancelled(true);
    }
}
