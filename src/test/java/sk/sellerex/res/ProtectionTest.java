/*
 * Checks how a residence guards its area against players, mobs, fire and explosions. Before each
 * test Steve claims "home" over x and z 0 to 9. The setup also fixes a block inside at (5,63,5),
 * one outside at (20,63,20) and a hostile entity inside. Each test fires events and reads the
 * boolean from server.fire, or a click or break result, as allowed or refused. It then changes
 * r.flags or r.trusted directly and fires again, so the order of steps inside a test matters.
 */
package sk.sellerex.res;

import static org.bukkit.event.block.Action.PHYSICAL;
import static org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK;
import static org.bukkit.event.block.BlockIgniteEvent.IgniteCause.FLINT_AND_STEEL;
import static org.bukkit.event.block.BlockIgniteEvent.IgniteCause.SPREAD;
import static org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.NATURAL;
import static org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.SPAWNER_EGG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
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
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProtectionTest extends PluginHarness {
    /**
     * Rebuilt by home() before every test, so flag or trust changes made in one test do not carry
     * into the next.
     */
    Residence r;
    Block in, out;
    Location inside;
    Enemy zombie;

    @BeforeEach
    void home() {
        r = claim(steve, "home", 0, 0, 9, 9);
        in = block(5, 63, 5);
        // At 20,20 this block lies outside the 0..9 square, so checks on it show what an unclaimed
        // spot allows.
        out = block(20, 63, 20);
        inside = at(5, 5);
        zombie = entity(Enemy.class, inside, null);
    }

    /** Everything the build flag guards, done by Alex inside Steve's residence. */
    List<Event> building() {
        // Built fresh on each call, so each loop in the build test fires new event objects rather
        // than ones an earlier loop already fired. The projectile entry passes alex as the third
        // argument of entity, so damage done through a projectile is covered as well as direct
        // hits.
        return List.of(new PlayerBucketEmptyEvent(alex, in), new PlayerBucketFillEvent(alex, in),
                new HangingPlaceEvent(entity(Hanging.class, inside, null), alex), new HangingBreakByEntityEvent(entity(Hanging.class, inside, null), alex),
                new PlayerArmorStandManipulateEvent(alex, entity(ArmorStand.class, inside, null)), new VehicleDestroyEvent(entity(Vehicle.class, inside, null), alex),
                new EntityDamageByEntityEvent(alex, entity(LivingEntity.class, inside, null)),
                new EntityDamageByEntityEvent(entity(Projectile.class, inside, alex), entity(LivingEntity.class, inside, null)),
                new BlockIgniteEvent(in, FLINT_AND_STEEL, alex));
    }

    @Test
    void buildFlagGuardsBlocksAndThingsFromOutsiders() {
        // Alex is neither owner nor trusted and no flag is set yet, so breaking inside is refused;
        // bar then expects the no-access text with the owner placeholder filled as Steve.
        assertFalse(alex.breakBlock(in));
        bar(alex, "no-access", "owner", "Steve");
        assertFalse(alex.placeBlock(block(5, 64, 5), Material.STONE));
        // The refused placement must leave the block as AIR, so the block is really not placed,
        // not just reported as refused.
        assertEquals(Material.AIR, block(5, 64, 5).getType());
        assertTrue(alex.breakBlock(out));
        for (Event e : building()) assertFalse(server.fire(e), e.getClass().getSimpleName());
        // The build rule does not stop Alex hitting an Enemy, and a hanging broken by a zombie
        // rather than by a player goes through too.
        assertTrue(server.fire(new EntityDamageByEntityEvent(alex, zombie)));
        assertTrue(server.fire(new HangingBreakByEntityEvent(entity(Hanging.class, inside, null), zombie)));
        // Trusting Alex lets every building event through; the list is cleared afterwards so the
        // bypass check starts from an outsider again.
        r.trusted.add(alex.getUniqueId());
        for (Event e : building()) assertTrue(server.fire(e), e.getClass().getSimpleName());
        r.trusted.clear();
        // The res.bypass permission alone lets an outsider break inside; it is revoked before the
        // flag check so that only BUILD explains the next result.
        alex.grant("res.bypass", true);
        assertTrue(alex.breakBlock(in));
        alex.grant("res.bypass", false);
        // With BUILD set true, building is open to an outsider who is neither trusted nor
        // bypassing.
        r.flags.put(Flag.BUILD, true);
        for (Event e : building()) assertTrue(server.fire(e), e.getClass().getSimpleName());
        assertTrue(steve.breakBlock(block(6, 63, 6)));
    }

    @Test
    void interactAndContainerFlags() {
        // Both materials are marked interactable in Material, unlike the plain block in, which is
        // why right-clicking in is allowed even before INTERACT is set.
        Block chest = block(5, 64, 5), lever = block(6, 64, 5);
        chest.setType(Material.CHEST);
        lever.setType(Material.LEVER);
        PlayerInteractEntityEvent cow = new PlayerInteractEntityEvent(alex, entity(LivingEntity.class, inside, null));
        // With INTERACT unset, clicking the lever, a PHYSICAL interaction and using a living
        // entity are all refused for Alex.
        assertFalse(alex.click(RIGHT_CLICK_BLOCK, lever));
        assertFalse(server.fire(new PlayerInteractEvent(alex, PHYSICAL, in, EquipmentSlot.HAND)));
        assertFalse(server.fire(cow));
        assertTrue(alex.click(RIGHT_CLICK_BLOCK, in));
        r.flags.put(Flag.INTERACT, true);
        assertTrue(alex.click(RIGHT_CLICK_BLOCK, lever));
        assertTrue(server.fire(new PlayerInteractEvent(alex, PHYSICAL, in, EquipmentSlot.HAND)));
        assertTrue(server.fire(new PlayerInteractEntityEvent(alex, entity(LivingEntity.class, inside, null))));
        // INTERACT does not cover the chest: containers answer to their own CONTAINER flag,
        // refused here with the no-access text.
        assertFalse(alex.click(RIGHT_CLICK_BLOCK, chest));
        bar(alex, "no-access", "owner", "Steve");
        r.flags.put(Flag.CONTAINER, true);
        assertTrue(alex.click(RIGHT_CLICK_BLOCK, chest));
    }

    @Test
    void pvpFlagCoversMembersToo() {
        // Alex is made a member and stands inside, to show that membership does not lift the pvp
        // rule.
        r.trusted.add(alex.getUniqueId());
        alex.move(6, 64, 6);
        // Steve, the owner, hitting Alex inside is refused and Steve gets the pvp-disabled action
        // bar.
        assertFalse(server.fire(new EntityDamageByEntityEvent(steve, alex)));
        assertEquals(text("pvp-disabled"), last(steve.actionBars));
        // Only Steve's move into the claim differs between this hit and the next, so these two
        // checks show it is the victim's position that decides.
        assertTrue(server.fire(new EntityDamageByEntityEvent(alex, steve)));
        steve.move(5, 64, 5);
        assertFalse(server.fire(new EntityDamageByEntityEvent(alex, steve)));
        r.flags.put(Flag.PVP, true);
        // Turning PVP on lets the same hit through that was refused at the start of the test.
        assertTrue(server.fire(new EntityDamageByEntityEvent(steve, alex)));
    }

    @Test
    void explosionsLoseProtectedBlocks() {
        // A mutable list is needed because the explosion handling removes protected blocks from
        // it; with List.of the removal would throw UnsupportedOperationException.
        List<Block> blocks = new ArrayList<>(List.of(in, out));
        server.fire(new EntityExplodeEvent(zombie, blocks));
        // Of the two blocks only out, which lies outside the claim, is left to be destroyed.
        assertEquals(List.of(out), blocks);
        blocks = new ArrayList<>(List.of(in, out));
        server.fire(new BlockExplodeEvent(out, blocks));
        assertEquals(List.of(out), blocks);
        r.flags.put(Flag.EXPLOSIONS, true);
        // With EXPLOSIONS on, both blocks stay in the list, so the size is 2.
        server.fire(new BlockExplodeEvent(out, blocks = new ArrayList<>(List.of(in, out))));
        assertEquals(2, blocks.size());
    }

    @Test
    void fireSpreadFlag() {
        assertFalse(server.fire(new BlockBurnEvent(in)));
        // Fire spreading into the claim is refused, while the same spread at the outside block is
        // allowed.
        assertFalse(server.fire(new BlockIgniteEvent(in, SPREAD, null)));
        assertTrue(server.fire(new BlockIgniteEvent(out, SPREAD, null)));
        // FIRE_SPREAD is not what decides a player's flint and steel; the owner lighting a fire
        // inside goes through even with the flag unset.
        assertTrue(server.fire(new BlockIgniteEvent(in, FLINT_AND_STEEL, steve)));
        r.flags.put(Flag.FIRE_SPREAD, true);
        assertTrue(server.fire(new BlockBurnEvent(in)));
        assertTrue(server.fire(new BlockIgniteEvent(in, SPREAD, null)));
    }

    @Test
    void mobSpawnFlagStopsNaturalHostileSpawns() {
        // MOB_SPAWN is not stored yet and reads as allowed, matching the default that
        // ResidenceTest checks.
        assertTrue(server.fire(new CreatureSpawnEvent(zombie, NATURAL)));
        r.flags.put(Flag.MOB_SPAWN, false);
        assertFalse(server.fire(new CreatureSpawnEvent(zombie, NATURAL)));
        // With MOB_SPAWN off, only natural spawns of Enemy entities inside are refused. A spawner
        // egg, a non-hostile living entity and a hostile spawning at 20,20 outside all go through.
        assertTrue(server.fire(new CreatureSpawnEvent(zombie, SPAWNER_EGG)));
        assertTrue(server.fire(new CreatureSpawnEvent(entity(LivingEntity.class, inside, null), NATURAL)));
        assertTrue(server.fire(new CreatureSpawnEvent(entity(Enemy.class, at(20, 20), null), NATURAL)));
    }

    @Test
    void mobGriefFlag() {
        // A hostile changing a block inside is refused. A plain Entity that is not a LivingEntity
        // changing the same block goes through.
        assertFalse(server.fire(new EntityChangeBlockEvent(zombie, in)));
        assertTrue(server.fire(new EntityChangeBlockEvent(entity(Entity.class, inside, null), in)));
        r.flags.put(Flag.MOB_GRIEF, true);
        assertTrue(server.fire(new EntityChangeBlockEvent(zombie, in)));
    }
}
