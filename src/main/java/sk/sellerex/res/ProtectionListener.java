/*
 * Cancels or trims Bukkit events inside a residence: it looks up the residence at the event
 * location through ResidenceManager.at and tests one Flag on it. Player actions go through denied,
 * which lets members, holders of res.bypass, and anyone in a residence whose flag is on pass
 * through. Anyone else gets a no-access action bar naming the owner. Environmental events like
 * fire, explosions, spawning and mob griefing test the flag directly, with no member exemption and
 * no message. Handlers run at HIGH priority, skip cancelled events and only ever set cancelled to
 * true, so they never re-allow what another listener stopped.
 */
package sk.sellerex.res;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;

/**
 * Enforces flags by denial: any event that would violate a property in a claim
 * owned by someone else is denied.
 */
public class ProtectionListener implements Listener {

    private final ResPlugin plugin;
    private final ResidenceManager mgr;

    public ProtectionListener(ResPlugin plugin, ResidenceManager mgr) {
        this.plugin = plugin;
        this.mgr = mgr;
    }

    /**
     * Returns true if `p` is denied `flag` at `loc`. If so, shows the message.
     */
    private boolean denied(Player p, Location loc, Flag flag) {
        Residence r = mgr.at(loc);
        if (r == null) return false;           // wilderness
        // Membership and bypass are checked before the flag, so members may act where the flag is
        // off; the flag only governs outsiders.
        if (r.isMember(p.getUniqueId()) || p.hasPermission("res.bypass")) return false;
        if (r.flag(flag)) return false;         // property is on
        // The bar is sent only on the denial path, so every true return has already told the
        // player why.
        plugin.lang().bar(p, "no-access", "owner", plugin.nameOf(r.owner));
        return true;
    }

    // --- block break / place ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBreak(BlockBreakEvent e) {
        // Breaking and placing share BUILD, so one flag covers both ways of changing terrain.
        if (denied(e.getPlayer(), e.getBlock().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPlace(BlockPlaceEvent e) {
        if (denied(e.getPlayer(), e.getBlock().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }

    // --- buckets ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        // The check uses the event's block rather than the player's position, so the claim where
        // the liquid goes or comes from decides.
        if (denied(e.getPlayer(), e.getBlock().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBucketFill(PlayerBucketFillEvent e) {
        if (denied(e.getPlayer(), e.getBlock().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }

    // --- player interacting (doors, levers, chests, pressure plates) ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent e) {
        Block b = e.getClickedBlock();
        // Clicks on air carry no block and return before the switch, so they are never restricted
        // here.
        if (b == null) return;
        switch (e.getAction()) {
            case PHYSICAL -> { // pressure plate / tripwire
                if (denied(e.getPlayer(), b.getLocation(), Flag.INTERACT))
                    e.setCancelled(true);
            }
            case RIGHT_CLICK_BLOCK -> {
                Flag needed = null;
                // Container is tested first, so a container block needs CONTAINER even if it also
                // counts as interactable. Blocks that are neither leave needed null and skip the
                // check, leaving block placement to onPlace.
                if (b.getState() instanceof Container) {
                    needed = Flag.CONTAINER;          // opening container = CONTAINER flag
                } else if (b.getType().isInteractable()) {
                    needed = Flag.INTERACT;           // door/lever/button = INTERACT flag
                }
                if (needed != null && denied(e.getPlayer(), b.getLocation(), needed))
                    e.setCancelled(true);
            }
            // Left clicks are not checked here; breaking is handled by onBreak.
            default -> { }
        }
    }

    // --- animals, item frames, armor stands ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onEntityInteract(PlayerInteractEntityEvent e) {
        if (denied(e.getPlayer(), e.getRightClicked().getLocation(), Flag.INTERACT))
            e.setCancelled(true);
    }

    // --- hanging entities: destruction (item frames, paintings) ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onHangingBreak(HangingBreakByEntityEvent e) {
        // Only player removers are checked; removals by other entities pass.
        if (e.getRemover() instanceof Player p
                && denied(p, e.getEntity().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }

    // --- PvP and mob damage ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onDamage(EntityDamageByEntityEvent e) {
        Player attacker = null;
        // Projectile damage is traced to its shooter, so an arrow counts as a direct hit by that
        // player; damage with no player behind it returns early.
        if (e.getDamager() instanceof Player p) attacker = p;
        else if (e.getDamager() instanceof Projectile pr
                && pr.getShooter() instanceof Player shooter) attacker = shooter;
        if (attacker == null) return;

        Entity victim = e.getEntity();
        // The claim is taken at the victim's location, e.g. a player outside shooting an animal
        // inside is checked against that claim.
        Residence r = mgr.at(victim.getLocation());
        if (r == null) return;

        if (victim instanceof Player) {
            // PvP is governed only by the PVP flag, members included
            if (!r.flag(Flag.PVP)) {
                e.setCancelled(true);
                plugin.lang().bar(attacker, "pvp-disabled");
            }
        } else if (victim instanceof Enemy) {
            // Monsters always OK (otherwise you can't defend your own property)
        } else if (denied(attacker, victim.getLocation(), Flag.BUILD)) {
            e.setCancelled(true); // other non-hostile entities need the BUILD flag
        }
    }

    // --- explosions (creeper/TNT) ---
    private boolean explosionBlocked(Block b) {
        Residence r = mgr.at(b.getLocation());
        // Blocks outside every claim stay in the list, so an explosion still breaks wilderness
        // blocks beside a protected area.
        return r != null && !r.flag(Flag.EXPLOSIONS);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onEntityExplode(EntityExplodeEvent e) {
        // Removing only protected blocks keeps the explosion itself and its other effects instead
        // of cancelling the whole event.
        e.blockList().removeIf(this::explosionBlocked);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBlockExplode(BlockExplodeEvent e) {
        // Same filtering for explosions whose source is a block rather than an entity.
        e.blockList().removeIf(this::explosionBlocked);
    }

    // --- fire spread, flint and steel ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBurn(BlockBurnEvent e) {
        Residence r = mgr.at(e.getBlock().getLocation());
        // Checked per burning block, so fire outside the claim still burns up to its edge.
        if (r != null && !r.flag(Flag.FIRE_SPREAD)) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onIgnite(BlockIgniteEvent e) {
        Residence r = mgr.at(e.getBlock().getLocation());
        if (r == null) return;
        switch (e.getCause()) {
            // Natural causes test only FIRE_SPREAD with no member exemption, while player causes
            // use BUILD through denied; unlisted causes are always allowed.
            case SPREAD, LAVA, LIGHTNING -> {
                if (!r.flag(Flag.FIRE_SPREAD)) e.setCancelled(true);
            }
            case FLINT_AND_STEEL, FIREBALL -> {
                // A FIREBALL ignite may carry no player, and then it is allowed.
                if (e.getPlayer() != null
                        && denied(e.getPlayer(), e.getBlock().getLocation(), Flag.BUILD))
                    e.setCancelled(true);
            }
            default -> { }
        }
    }

    // --- mob spawning in the land ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onSpawn(CreatureSpawnEvent e) {
        // Only hostile mobs are filtered; passive mobs always spawn.
        if (!(e.getEntity() instanceof Enemy)) return;
        switch (e.getSpawnReason()) {
            // Egg, spawner, command, custom and dispenser spawns are exempt, so MOB_SPAWN only
            // stops other reasons, e.g. a NATURAL spawn in a claim with the flag off is cancelled.
            case SPAWNER_EGG, SPAWNER, COMMAND, CUSTOM, DISPENSE_EGG -> { }
            default -> {
                Residence r = mgr.at(e.getLocation());
                if (r != null && !r.flag(Flag.MOB_SPAWN)) e.setCancelled(true);
            }
        }
    }

    // --- mobs destroying blocks (an enderman picking up a flower, etc.) ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onMobGrief(EntityChangeBlockEvent e) {
        // Only Enemy entities are checked, so other block changers such as falling blocks are
        // never stopped by MOB_GRIEF.
        if (!(e.getEntity() instanceof Enemy)) return;
        Residence r = mgr.at(e.getBlock().getLocation());
        if (r != null && !r.flag(Flag.MOB_GRIEF)) e.setCancelled(true);
    }

    // --- armor stands ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onArmorStand(PlayerArmorStandManipulateEvent e) {
        if (denied(e.getPlayer(), e.getRightClicked().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }

    // --- hanging placing (painting/itemframe) ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onHangingPlace(HangingPlaceEvent e) {
        Player p = e.getPlayer();
        // A placement with no player is not checked and stays allowed.
        if (p != null && denied(p, e.getEntity().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }

    // --- boat/minecart destruction ---
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onVehicleDestroy(VehicleDestroyEvent e) {
        // Vehicles broken by non-player attackers or with no attacker pass unchecked.
        if (e.getAttacker() instanceof Player p
                && denied(p, e.getVehicle().getLocation(), Flag.BUILD))
            e.setCancelled(true);
    }
}
