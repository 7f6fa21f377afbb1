/*
 * Works the chest menus that a bare /res opens. The harness's click helper clicks a slot and runs
 * one tick so that the next menu can open, and titles are compared with the gui.* text in config.
 * The tests cover moving between the list and the manage menu, flag toggles that survive a
 * restart, the trust and add menus, the teleport buttons, the delete confirmation, and expanding
 * and shrinking at a per-block price paid through the economy balance. They also cover the
 * refusals of expand and shrink, buying extra slots, and menus that refuse to give up their items.
 */
package sk.sellerex.res;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.bukkit.event.inventory.ClickType.SHIFT_RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class MenuTest extends PluginHarness {

    /**
     * A 10 by 10 claim at x and z 0..9, with its teleport point at 4.5, 4.5.
     */
    Residence home() {
        return claim(steve, "home", 0, 0, 9, 9);
    }

    void open(StandinPlayer p) {
        server.dispatch(p, "/res");
    }

    List<Integer> bounds(Residence r) {
        return List.of(r.minX, r.maxX, r.minZ, r.maxZ);
    }

    @Test
    void openShowsNothingTheManageMenuOrTheList() {
        open(steve);
        // With no residences, a bare /res opens no menu and sends list-empty in chat.
        saw(steve, "list-empty");
        home();
        res(steve, "menu");
        // With exactly one residence, the manage menu opens directly.
        assertEquals(gui("titles.manage", "name", "home"), title(steve));
        steve.grant("res.limit.2", true);
        claim(steve, "farm", 20, 20, 29, 29);
        res(steve, "gui");
        // With two residences, the list opens instead; clicking home opens its manage menu, and
        // slot 18 returns to the list.
        assertEquals(gui("titles.list"), title(steve));
        assertEquals("home", menu(steve).name(1));
        click(steve, 1, LEFT);
        assertEquals(gui("titles.manage", "name", "home"), title(steve));
        click(steve, 18, LEFT);
        assertEquals(gui("titles.list"), title(steve));
    }

    @Test
    void flagsMenuTogglesAndSaves() throws Exception {
        home();
        open(steve);
        click(steve, 10, LEFT);
        assertEquals(gui("titles.flags", "name", "home"), title(steve));
        // Slot 10 of the flags menu is BUILD, and it starts without glint, which marks it as off.
        assertFalse(menu(steve).getItem(10).getItemMeta().getEnchantmentGlintOverride());
        click(steve, 10, LEFT);
        assertTrue(menu(steve).getItem(10).getItemMeta().getEnchantmentGlintOverride());
        click(steve, 21, LEFT);
        // The restart reloads residences from storage, so the final check shows both toggles were
        // saved.
        restart();
        Residence r = manager().find(steve.getUniqueId(), "home");
        assertTrue(r.flag(Flag.BUILD) && r.flag(Flag.MOB_GRIEF));
    }

    @Test
    void trustedMenuAddsAndRemovesPlayers() {
        Residence r = home();
        open(steve);
        click(steve, 12, LEFT);
        // Slot 49 opens the add menu. It lists Alex in slot 0, and slot 1 is blank because Alex is
        // the only online player who is not the owner.
        click(steve, 49, LEFT);
        assertEquals(gui("titles.add"), title(steve));
        assertEquals("Alex", menu(steve).name(0));
        assertTrue(menu(steve).name(1).isBlank());
        click(steve, 0, LEFT);
        saw(steve, "trust-added", "player", "Alex", "name", "home");
        assertTrue(r.trusted.contains(alex.getUniqueId()));
        // After adding Alex, the trust menu opens again; clicking Alex in slot 0 there removes
        // him.
        assertEquals(gui("titles.trust", "name", "home"), title(steve));
        click(steve, 0, LEFT);
        saw(steve, "trust-removed", "player", "Alex", "name", "home");
        assertTrue(r.trusted.isEmpty());
    }

    @Test
    void teleportAndSetTeleportButtons() {
        Residence r = home();
        open(steve);
        click(steve, 16, LEFT);
        // steve is still at -100, so the settp button refuses, and the menu is opened again before
        // the next click.
        saw(steve, "stand-inside");
        open(steve);
        click(steve, 14, LEFT);
        saw(steve, "tp-done", "name", "home");
        assertEquals(4.5, steve.getLocation().getX());
        steve.move(2.5, 64, 7.5);
        open(steve);
        click(steve, 16, LEFT);
        saw(steve, "settp-done", "name", "home");
        assertEquals(List.of(2.5, 7.5), List.of(r.tpX, r.tpZ));
    }

    @Test
    void deleteAsksFirst() {
        home();
        open(steve);
        click(steve, 22, LEFT);
        assertEquals(gui("titles.confirm", "name", "home"), title(steve));
        // Slot 15 cancels back to the manage menu; slot 11 confirms the removal.
        click(steve, 15, LEFT);
        assertEquals(gui("titles.manage", "name", "home"), title(steve));
        click(steve, 22, LEFT);
        click(steve, 11, LEFT);
        saw(steve, "removed", "name", "home");
        assertNull(manager().find(steve.getUniqueId(), "home"));
    }

    @Test
    void expandChargesPerBlockAndShrinkRefunds() {
        Residence r = home();
        open(steve);
        click(steve, 20, LEFT);
        assertEquals(gui("titles.expand", "name", "home"), title(steve));
        click(steve, 14, LEFT);
        // The price is $10 per block added: one more column on the east (slot 14) is 10 blocks, so
        // the balance goes from 1000 to 900.
        assertEquals(900, server.vault.getBalance(steve));
        saw(steve, "expanded", "x", 11, "z", 10, "paid", plugin.lang().get("expanded-paid", "price", "$100.00"));
        click(steve, 4, RIGHT);
        // A right click moves the edge 5 blocks and a left click moves it 1; slot 4 grows north,
        // adding 5 rows of 11 blocks, $550, which leaves 350.
        assertEquals(List.of(0, 10, -5, 9), bounds(r));
        assertEquals(350, server.vault.getBalance(steve));
        click(steve, 12, SHIFT_LEFT);
        assertEquals(List.of(1, 10, -5, 9), bounds(r));
        assertEquals(425, server.vault.getBalance(steve));
        // Shift shrinks instead, and the refund is $5 per block: one 15-block column from the west
        // side (slot 12) gives back $75.
        saw(steve, "shrunk", "x", 10, "z", 15, "refund", plugin.lang().get("refunded", "price", "$75.00"));
        click(steve, 4, SHIFT_RIGHT);
        click(steve, 4, SHIFT_RIGHT);
        assertEquals(List.of(1, 10, 5, 9), bounds(r));
        // Two 5-row shrinks from the north, each of 10 by 5 blocks, refund $250 each, bringing the
        // balance to 925.
        assertEquals(925, server.vault.getBalance(steve));
        // The starting point 4.5, 4.5 no longer lies inside z 5..9; the point is now 5.5, 7.5,
        // inside the new bounds.
        assertEquals(List.of(5.5, 7.5), List.of(r.tpX, r.tpZ));
        assertEquals(r, manager().at(at(5, 6)));
        assertNull(manager().at(at(5, 2)));
    }

    @Test
    void expandAndShrinkRefusals() throws Exception {
        config("limits:\n  default-max-area: 105\n");
        Residence r = home();
        // alex's yard at z 12..20 is 90 blocks, which fits the cap.
        claim(alex, "yard", 0, 12, 9, 20);
        open(steve);
        click(steve, 20, LEFT);
        click(steve, 14, LEFT);
        // 10 by 10 is 100 blocks; one more column makes 110, over the cap of 105.
        bar(steve, "expand-too-big", "max", 105);
        alex.grant("res.maxarea.1000", true);
        server.dispatch(alex, "/res");
        click(alex, 20, LEFT);
        // Growing the yard 5 rows north takes it to z 7, across home's edge at z 9.
        click(alex, 4, RIGHT);
        bar(alex, "expand-overlap", "owner", "Steve");
        click(steve, 12, SHIFT_RIGHT);
        click(steve, 12, SHIFT_RIGHT);
        // The first shrink takes home to x 5..9; a second 5-block shrink would leave it 0 wide,
        // below the minimum of 3.
        bar(steve, "shrink-too-small", "min", 3);
        server.vault.withdrawPlayer(steve, server.vault.getBalance(steve));
        click(steve, 14, LEFT);
        // Now 50 blocks, so one more column fits the area cap, and the empty balance is what
        // refuses it.
        bar(steve, "need-money", "price", "$100.00");
        steve.grant("res.bypass", true);
        click(steve, 14, RIGHT);
        assertEquals(List.of(5, 14, 0, 9), bounds(r));
        // Bypass expands five columns to x 5..14 without charging.
        assertEquals(0, server.vault.getBalance(steve));
        stop();
        // Without the economy plug-in, and with steve now a new player who lacks bypass, a shrink
        // gives no message to check, and a paid expand reports eco-unavailable.
        start(false);
        server.dispatch(steve, "/res");
        click(steve, 20, LEFT);
        click(steve, 14, SHIFT_LEFT);
        click(steve, 14, LEFT);
        bar(steve, "eco-unavailable");
    }

    @Test
    void buyingSlotsRaisesTheLimit() throws Exception {
        config("economy:\n  slot-price: 100\n  slot-price-increase: 50\n  max-extra-slots: 2\n");
        home();
        open(steve);
        // Slot 24 buys a slot. The first costs 100 and the second 150 because of the 50 increase,
        // so 1000 - 250 = 750.
        click(steve, 24, LEFT);
        saw(steve, "slot-bought", "extra", 1);
        click(steve, 24, LEFT);
        assertEquals(750, server.vault.getBalance(steve));
        click(steve, 24, LEFT);
        // A third purchase is refused at the maximum of 2, and nothing is charged.
        bar(steve, "slot-max", "max", 2);
        assertEquals(750, server.vault.getBalance(steve));
        claim(steve, "farm", 20, 20, 29, 29);
        claim(steve, "barn", 40, 40, 49, 49);
        // The limit is now 1 + 2 = 3, so barn is created as the third residence.
        assertNotNull(manager().find(steve.getUniqueId(), "barn"));
        open(steve);
        assertEquals(gui("titles.list"), title(steve));
        // With three residences the list opens, and its slot 13 shows the button for the maximum
        // number of slots.
        assertEquals(gui("buttons.buy-slot-max.name"), menu(steve).name(13));
    }

    @Test
    void menusKeepTheirItems() {
        home();
        open(steve);
        // A click on a menu item is refused, and the item stays in place.
        assertFalse(steve.clickMenu(4, LEFT));
        assertNotNull(menu(steve).getItem(4));
        assertFalse(server.fire(new InventoryDragEvent(menu(steve))));
        // With a menu open, dragging and clicking in the player's own inventory are refused too.
        assertFalse(server.fire(new InventoryClickEvent(steve, menu(steve), steve.getInventory(), 0, LEFT)));
    }
}
