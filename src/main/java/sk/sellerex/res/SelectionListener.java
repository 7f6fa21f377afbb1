/*
 * Records two selection corners per player from wooden-shovel clicks on blocks, keyed by player
 * UUID. Other code reads the corners through pos1() and pos2() and resets them with clear().
 * Quitting also clears them.
 */
package sk.sellerex.res;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

public class SelectionListener implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final ResPlugin plugin;
    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();

    public SelectionListener(ResPlugin plugin) {
        this.plugin = plugin;
    }

    public Location pos1(UUID id) {
        return pos1.get(id);
    }

    public Location pos2(UUID id) {
        return pos2.get(id);
    }

    public void clear(UUID id) {
        pos1.remove(id);
        pos2.remove(id);
    }

    // Wooden shovel: right click sets corner 1, left click sets corner 2
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent e) {
        // The off-hand fires its own interact event; skipping it stops one click from being
        // handled twice.
        if (e.getHand() != EquipmentSlot.HAND) return;
        Action action = e.getAction();
        boolean right = action == Action.RIGHT_CLICK_BLOCK;
        // Only block clicks get through, so getClickedBlock() below has a block.
        if (!right && action != Action.LEFT_CLICK_BLOCK) return;
        Player p = e.getPlayer();
        if (p.getInventory().getItemInMainHand().getType() != Material.WOODEN_SHOVEL) return;
        if (!p.hasPermission("res.create")) return;

        // Cancelling stops the click from also acting on the block.
        e.setCancelled(true);
        Location loc = e.getClickedBlock().getLocation();
        UUID id = p.getUniqueId();
        (right ? pos1 : pos2).put(id, loc);

        Messages lang = plugin.lang();
        String text = lang.get("prefix") + lang.get("corner-set", "n", right ? 1 : 2, "x", loc.getBlockX(), "z", loc.getBlockZ());
        Location other = right ? pos2.get(id) : pos1.get(id);
        // The size is shown only when both corners exist and are in the same world. The +1 counts
        // both edge blocks, so x 10 and x 14 give a width of 5.
        if (other != null && other.getWorld().equals(loc.getWorld())) {
            int sx = Math.abs(loc.getBlockX() - other.getBlockX()) + 1;
            int sz = Math.abs(loc.getBlockZ() - other.getBlockZ()) + 1;
            text += lang.get("corner-size", "x", sx, "z", sz);
        }
        p.sendMessage(MM.deserialize(text));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        clear(e.getPlayer().getUniqueId());
    }
}
