/*
 * Stand-in for an online player (see README): keeps its location, inventory, open menu, grants and
 * what it receives, and fires the events a real client's actions would.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandinPlayer implements Player {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final StandinServer server;
    private final String name;
    private final UUID id;
    boolean op, online;
    /** Explicit permission grants, as a permissions plug-in would give them. */
    final Map<String, Boolean> grants = new HashMap<>();
    private Location location;
    private final StandinInventory inventory;
    private StandinInventory open;
    /** Plain text of every chat message and action bar received, oldest first. */
    public final List<String> messages = new ArrayList<>(), actionBars = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public int particles;

    StandinPlayer(StandinServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = new Location(server.world, 0, 64, 0);
        this.inventory = new StandinInventory(this, 36, Component.text(name), null);
    }

    public void grant(String permission, boolean value) { grants.put(permission, value); }
    public void setOp(boolean value) { op = value; }

    // ---------- what the player does ----------

    /** Walks to the location; a cancelled move event keeps the player where it was. */
    public boolean move(Location to) {
        return go(new PlayerMoveEvent(this, location, to));
    }

    public boolean move(double x, double y, double z) {
        return move(new Location(server.world, x, y, z));
    }

    private boolean go(PlayerMoveEvent e) {
        if (!server.fire(e)) return false;
        location = e.getTo();
        return true;
    }

    /** Clicks a block with the main hand; false when the click was cancelled. */
    public boolean click(Action action, Block block) {
        return server.fire(new PlayerInteractEvent(this, action, block, EquipmentSlot.HAND));
    }

    public boolean breakBlock(Block block) {
        if (!server.fire(new BlockBreakEvent(block, this))) return false;
        block.setType(Material.AIR);
        return true;
    }

    public boolean placeBlock(Block block, Material type) {
        Material before = block.getType();
        block.setType(type);
        if (server.fire(new BlockPlaceEvent(block, this))) return true;
        block.setType(before);
        return false;
    }

    /** Clicks a slot of the open menu; a click that is not cancelled takes the item out, as a client would. */
    public boolean clickMenu(int slot, ClickType type) {
        Inventory top = getOpenInventory().getTopInventory();
        if (!server.fire(new InventoryClickEvent(this, top, top, slot, type))) {
            return false;
        }
        top.setItem(slot, null);
        return true;
    }

    // ---------- Player ----------

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }
    @Override public Location getLocation() { return location; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean hasPermission(String perm) { return server.hasPermission(this, perm); }
    @Override public Set<PermissionAttachmentInfo> getEffectivePermissions() { return server.effectivePermissions(this); }
    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public boolean teleport(Location to) {
        return go(new PlayerTeleportEvent(this, location, to));
    }

    @Override
    public InventoryView openInventory(Inventory menu) {
        open = (StandinInventory) menu;
        server.print(name, "(menu) " + open.describe());
        return getOpenInventory();
    }

    /** The open menu, or the player's own inventory when none is open. */
    @Override
    public InventoryView getOpenInventory() {
        StandinInventory top = open != null ? open : inventory;
        return () -> top;
    }

    @Override
    public void closeInventory() {
        open = null;
    }

    @Override
    public void sendMessage(Component message) {
        String text = PLAIN.serialize(message);
        messages.add(text);
        server.print(name, text);
    }

    @Override
    public void sendActionBar(Component message) {
        String text = PLAIN.serialize(message);
        actionBars.add(text);
        server.print(name, "(action bar) " + text);
    }

    @Override
    public void playSound(Location where, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles += count;
    }
}
