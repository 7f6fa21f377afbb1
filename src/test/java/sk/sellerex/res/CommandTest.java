/*
 * Drives every /res subcommand as a player would type it. Each case checks the last chat line
 * against the configured text for a message key, so wording in config can change without breaking
 * these tests. Covered are wand corners, the order of the create checks, limits from permissions,
 * bought slots and bypass, auto, remove, info, list, tp, settp, trust, flag, visit, show, reload,
 * help, tab completion and the msg/raw helpers. Residences are made through the harness's claim,
 * which clicks both corners and sends create.
 */
package sk.sellerex.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginHarness {

    @Test
    void consoleIsRefused() {
        // The console is sent the line directly, because res only takes a player.
        server.dispatch(server.console, "/res list");
        assertEquals(List.of(text("players-only")), server.console.messages);
    }

    @Test
    void wandGivesAWoodenShovel() {
        res(steve, "wand");
        assertEquals(Material.WOODEN_SHOVEL, steve.getInventory().getItemInMainHand().getType());
        saw(steve, "wand-given");
    }

    @Test
    void wandSetsCornersAndQuittingForgetsThem() {
        res(steve, "wand");
        // A right click sets corner 1 and a left click sets corner 2; the false result shows the
        // wand click is consumed.
        assertFalse(steve.click(Action.RIGHT_CLICK_BLOCK, block(100, 63, 100)));
        saw(steve, "corner-set", "n", 1, "x", 100, "z", 100);
        steve.click(Action.LEFT_CLICK_BLOCK, block(109, 63, 104));
        // The second corner's line ends with corner-set followed by corner-size, with x = 109 -
        // 100 + 1 = 10 and z = 104 - 100 + 1 = 5.
        assertTrue(last(steve.messages).endsWith(text("corner-set", "n", 2, "x", 109, "z", 104) + text("corner-size", "x", 10, "z", 5)));
        server.quit(steve);
        // Rejoining after a quit leaves no selection, so create asks for the first corner.
        steve = server.join("Steve", false);
        res(steve, "create home");
        saw(steve, "select-first");
        // without res.create, or without the wand, a click is a plain click
        steve.grant("res.create", false);
        assertTrue(steve.click(Action.RIGHT_CLICK_BLOCK, block(1, 63, 1)));
        steve.grant("res.create", true);
        // Emptying slot 0 takes the shovel away, so the following click passes through as a plain
        // click.
        steve.getInventory().setItem(0, null);
        assertTrue(steve.click(Action.RIGHT_CLICK_BLOCK, block(1, 63, 1)));
    }

    @Test
    void createClaimsTheWholeHeight() {
        // The corners are given high first; the residence still gets min 100 and max 109 on both
        // axes.
        Residence r = claim(steve, "home", 109, 109, 100, 100);
        saw(steve, "created", "name", "home", "x", 10, "z", 10);
        // The height is not taken from the selection: the claim always runs from -64 to 319.
        assertEquals(List.of(100, -64, 100, 109, 319, 109), List.of(r.minX, r.minY, r.minZ, r.maxX, r.maxY, r.maxZ));
        // The teleport point is the middle of 100..109 on x and z, 104.5, at y 64.
        assertEquals(List.of(104.5, 64.0, 104.5), List.of(r.tpX, r.tpY, r.tpZ));
    }

    @Test
    void createChecksInOrder() {
        res(steve, "create");
        saw(steve, "usage-create");
        claim(steve, "bad.name", 0, 0, 9, 9);
        saw(steve, "invalid-name");
        // Every claim after this one uses a selection that would pass all the later checks, so
        // each message shows which check is met first.
        claim(steve, "home", 0, 0, 9, 9);
        // HOME clashes with home, so names compare without case.
        claim(steve, "HOME", 20, 20, 1, 1);
        saw(steve, "already-named", "name", "HOME");
        claim(steve, "two", 20, 20, 29, 29);
        // The default limit is one residence, and home already uses it.
        saw(steve, "limit-reached", "max", 1);
        steve.grant("res.limit.3", true);
        // x 20..21 is only 2 wide, below the minimum side of 3.
        claim(steve, "two", 20, 20, 21, 29);
        saw(steve, "too-small", "min", 3);
        // 61 by 61 is 3721 blocks, above the default area cap of 2500.
        claim(steve, "two", 20, 20, 80, 80);
        saw(steve, "too-big", "area", 61 * 61, "max", 2500);
        steve.grant("res.maxarea.5000", true);
        // x and z 9..70 include block 9,9 of home.
        claim(steve, "two", 9, 9, 70, 70);
        saw(steve, "overlap", "owner", "Steve");
        claim(steve, "two", 20, 20, 80, 80);
        saw(steve, "created", "name", "two", "x", 61, "z", 61);
    }

    @Test
    void bypassSkipsCountSizeAndAreaButNotOverlap() {
        // With bypass, the count, the minimum side and the area cap are all skipped, but the
        // overlap check at "c" still applies (200..205 touches b's 200).
        steve.grant("res.bypass", true);
        claim(steve, "a", 0, 0, 0, 0);
        saw(steve, "created", "name", "a", "x", 1, "z", 1);
        claim(steve, "b", 10, 10, 200, 200);
        saw(steve, "created", "name", "b", "x", 191, "z", 191);
        claim(steve, "c", 200, 200, 205, 205);
        saw(steve, "overlap", "owner", "Steve");
    }

    @Test
    void boughtSlotsRaiseTheLimit() {
        claim(steve, "a", 0, 0, 9, 9);
        // One extra slot on top of the default limit of 1 gives a limit of 2, so b is created and
        // c is refused with max 2.
        manager().setExtraSlots(steve.getUniqueId(), 1);
        claim(steve, "b", 20, 20, 29, 29);
        saw(steve, "created", "name", "b", "x", 10, "z", 10);
        claim(steve, "c", 40, 40, 49, 49);
        saw(steve, "limit-reached", "max", 2);
    }

    @Test
    void autoClaimsASquareNamedAfterThePlayer() {
        steve.grant("res.limit.2", true);
        // Standing on block 50,50, auto claims 40..60 on both axes, ten blocks each side of the
        // player's block.
        steve.move(50.5, 64, 50.5);
        res(steve, "auto");
        Residence r = manager().find(steve.getUniqueId(), "Steve");
        assertEquals(List.of(40, 40, 60, 60), List.of(r.minX, r.minZ, r.maxX, r.maxZ));
        manager().remove(r);
        // The residence is re-added elsewhere, still named Steve, so the next auto must find a
        // free name and picks Steve_2.
        manager().add(new Residence(r.id, r.owner, "Steve", "world", 500, 0, 500, 510, 0, 510));
        res(steve, "auto");
        assertNotNull(manager().find(steve.getUniqueId(), "Steve_2"));
    }

    @Test
    void removeDeletesOwnResidence() {
        claim(steve, "home", 0, 0, 9, 9);
        res(alex, "remove home");
        // remove looks only among the sender's own residences, so alex gets not-found for Steve's
        // home.
        saw(alex, "not-found", "name", "home");
        res(steve, "remove home");
        saw(steve, "removed", "name", "home");
        assertNull(manager().at(at(5, 5)));
    }

    @Test
    void infoByNameOrWhereOneStands() {
        claim(steve, "home", 0, 0, 9, 9);
        res(steve, "trust Alex");
        steve.move(5, 64, 5);
        res(steve, "trust Alex");
        // alex still stands at -100, outside every residence.
        res(alex, "info");
        saw(alex, "info-not-found");
        alex.move(3, 64, 3);
        res(alex, "info");
        // Index 0 holds the earlier info-not-found, so the header, size and trusted lines are
        // messages 1 to 3.
        assertEquals(List.of(text("info-header", "name", "home", "owner", "Steve"), text("info-size", "x", 10, "z", 10, "world", "world"),
                text("info-trusted", "players", "Alex")), alex.messages.subList(1, 4));
        res(steve, "info home");
        // The flags line lists ten names in lower case, each followed by a space.
        saw(steve, "info-flags", "flags", "build interact container pvp explosions fire_spread mob_spawn entry tp mob_grief ");
    }

    @Test
    void listShowsOwnResidences() {
        res(steve, "list");
        saw(steve, "list-empty");
        claim(steve, "home", 0, 0, 9, 4);
        res(steve, "list");
        // A 0..9 by 0..4 claim lists as 10 by 5.
        saw(steve, "list-entry", "name", "home", "x", 10, "z", 5, "world", "world");
    }

    @Test
    void tpGoesToTheOnlyOrNamedResidence() {
        // With no residences, tp answers with the list-empty message.
        res(steve, "tp");
        saw(steve, "list-empty");
        claim(steve, "home", 0, 0, 9, 9);
        res(steve, "tp");
        saw(steve, "tp-done", "name", "home");
        // With a single residence, tp needs no name and goes to its teleport point, x 4.5.
        assertEquals(4.5, steve.getLocation().getX());
        steve.grant("res.limit.2", true);
        claim(steve, "farm", 20, 20, 29, 29);
        res(steve, "tp");
        // With two residences, tp without a name prints usage.
        saw(steve, "usage-tp");
        res(steve, "tp nope");
        saw(steve, "not-found", "name", "nope");
        res(steve, "tp farm");
        assertEquals(24.5, steve.getLocation().getX());
    }

    @Test
    void settpNeedsTheOwnerInside() {
        claim(steve, "home", 0, 0, 9, 9);
        res(steve, "settp");
        // steve is still at -100, outside home.
        saw(steve, "stand-inside");
        alex.move(2, 64, 3);
        res(alex, "settp");
        // Standing inside is not enough: only the owner may move the point.
        saw(alex, "not-yours");
        steve.move(2.5, 64, 3.5);
        res(steve, "settp");
        saw(steve, "settp-done", "name", "home");
        res(steve, "tp");
        // settp stores the exact standing position, 2.5 and 3.5, not a block centre.
        assertEquals(List.of(2.5, 3.5), List.of(steve.getLocation().getX(), steve.getLocation().getZ()));
    }

    @Test
    void trustAndUntrust() {
        Residence r = claim(steve, "home", 0, 0, 9, 9);
        steve.move(5, 64, 5);
        res(steve, "trust");
        saw(steve, "usage-trust", "cmd", "trust");
        res(steve, "trust Nobody");
        saw(steve, "player-not-found", "player", "Nobody");
        res(steve, "trust Steve");
        saw(steve, "is-owner");
        // The lookup ignores case: "alex" is reported as Alex.
        res(steve, "trust alex");
        saw(steve, "trust-added", "player", "Alex", "name", "home");
        assertTrue(r.isMember(alex.getUniqueId()));
        server.quit(alex);
        // untrust still finds Alex after he has quit.
        res(steve, "untrust Alex");
        saw(steve, "trust-removed", "player", "Alex", "name", "home");
        assertFalse(r.isMember(alex.getUniqueId()));
    }

    @Test
    void flagListsAndSets() {
        Residence r = claim(steve, "home", 0, 0, 9, 9);
        steve.move(5, 64, 5);
        res(steve, "flag");
        // The three earlier lines come from claim (two corner lines and created); the flag listing
        // adds twelve more.
        assertEquals(12, steve.messages.size() - 3);
        // Index 10 is the eighth line of the listing.
        assertEquals(text("flag-line", "flag", "mob_spawn", "value", text("value-true")), steve.messages.get(10));
        // yes, allow, on and true turn a flag on, no, deny and off turn it off, case is ignored,
        // and mob-grief with a hyphen names MOB_GRIEF.
        for (String[] c : new String[][] {{"build yes", "true"}, {"build No", "false"}, {"build ALLOW", "true"}, {"build deny", "false"}, {"build on", "true"}, {"build off", "false"}, {"mob-grief true", "true"}}) {
            res(steve, "flag " + c[0]);
            assertEquals(Boolean.valueOf(c[1]), r.flags.get(c[0].startsWith("mob") ? Flag.MOB_GRIEF : Flag.BUILD));
        }
        saw(steve, "flag-set", "flag", "mob_grief", "value", text("value-true"));
        res(steve, "flag build");
        // A flag name with no value prints usage; an unknown name and an unreadable value each
        // have their own message.
        saw(steve, "flag-usage");
        res(steve, "flag fly true");
        saw(steve, "flag-unknown");
        res(steve, "flag build maybe");
        saw(steve, "flag-bad-value");
    }

    @Test
    void visitFollowsMembershipBypassAndTheTpFlag() {
        res(alex, "visit");
        saw(alex, "usage-visit");
        res(alex, "visit Nobody");
        saw(alex, "player-not-found", "player", "Nobody");
        res(alex, "visit Steve");
        // Steve has no residences yet at this point.
        saw(alex, "visit-none", "player", "Steve");
        Residence r = claim(steve, "home", 0, 0, 9, 9);
        res(alex, "visit Steve");
        // A non-member is refused while TP has its default value.
        saw(alex, "visit-denied");
        r.flags.put(Flag.TP, true);
        res(alex, "visit Steve");
        saw(alex, "visit-done", "player", "Steve", "name", "home");
        r.flags.put(Flag.TP, false);
        steve.grant("res.limit.2", true);
        claim(steve, "farm", 20, 20, 29, 29);
        res(alex, "visit Steve");
        // With two residences and no name given, visit asks which one.
        saw(alex, "visit-choose", "player", "Steve");
        res(alex, "visit Steve nope");
        // An unknown residence name gets the same visit-none message as a player with no
        // residences.
        saw(alex, "visit-none", "player", "Steve");
        alex.grant("res.bypass", true);
        // farm's TP flag is never set, so only bypass lets alex in.
        res(alex, "visit Steve farm");
        saw(alex, "visit-done", "player", "Steve", "name", "farm");
        alex.grant("res.bypass", false);
        r.trusted.add(alex.getUniqueId());
        // Membership alone allows the visit; TP on home was set back to false.
        res(alex, "visit Steve home");
        saw(alex, "visit-done", "player", "Steve", "name", "home");
    }

    @Test
    void showDrawsBordersForTenSeconds() {
        res(steve, "show");
        // show needs the sender to stand inside a residence.
        saw(steve, "stand-inside");
        claim(steve, "home", 0, 0, 9, 9);
        steve.move(5, 64, 5);
        res(steve, "show");
        saw(steve, "show-started", "name", "home");
        server.tick();
        // One draw of this 10 by 10 border sends 44 particles.
        assertEquals(44, steve.particles);
        for (int i = 0; i < 400; i++) server.tick();
        // After 401 ticks the total is exactly ten draws, so drawing stops well before the loop
        // ends.
        assertEquals(440, steve.particles);
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        res(steve, "reload");
        saw(steve, "no-permission");
        // Only wand-given is written; the other keys fall back to the embedded defaults.
        Files.writeString(new File(dir, "plugins/ResPlus/config.yml").toPath(), "messages:\n  wand-given: Here it is\n");
        steve.grant("res.admin", true);
        res(steve, "reload");
        res(steve, "wand");
        // The new text arrives with the "[Res] " prefix that send adds.
        assertEquals("[Res] Here it is", last(steve.messages));
    }

    @Test
    void helpForHelpAndUnknownWords() {
        res(steve, "help");
        res(steve, "dance");
        // help and an unknown word print the same 16 lines.
        assertEquals(32, steve.messages.size());
        assertEquals(steve.messages.subList(0, 16), steve.messages.subList(16, 32));
    }

    @Test
    void tabCompletes() {
        claim(steve, "home", 0, 0, 9, 9);
        // Suggestions keep subcommand order: tp before trust.
        assertEquals(List.of("tp", "trust"), server.tabComplete(steve, "/res t"));
        assertEquals(List.of("home"), server.tabComplete(steve, "/res remove h"));
        // visit suggests online player names.
        assertEquals(List.of("Steve", "Alex"), server.tabComplete(steve, "/res visit "));
        assertEquals(List.of("mob_spawn", "mob_grief"), server.tabComplete(steve, "/res flag mob"));
        assertEquals(List.of("true", "false"), server.tabComplete(steve, "/res flag build "));
        // After a player name, visit suggests that player's residences, even to someone who does
        // not own them.
        assertEquals(List.of("home"), server.tabComplete(alex, "/res visit Steve "));
        // The console gets no suggestions.
        assertEquals(List.of(), server.tabComplete(server.console, "/res "));
    }

    @Test
    void msgAndRawForOtherPlugins() {
        plugin.msg(steve, "<red>hello");
        plugin.raw(steve, "<red>bye");
        // msg adds the prefix and raw does not; in both, the MiniMessage tag is turned into
        // formatting rather than shown as text.
        assertEquals(List.of("[Res] hello", "bye"), steve.messages);
    }
}
