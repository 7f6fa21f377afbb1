/*
 * Checks Residence on its own, without a server: flags and trusted players written to text and
 * read back, the defaults of unset flags, membership, and inclusive bounds. The constructor takes
 * id, owner, name, world, then min x, y, z and max x, y, z, as the contains checks show.
 */
package sk.sellerex.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ResidenceTest {
    final Residence r = new Residence(UUID.randomUUID(), UUID.randomUUID(), "home", "world", 0, -64, 10, 9, 319, 19);

    @Test
    void flagsAndTrustedSurviveTheirText() {
        r.flags.put(Flag.BUILD, true);
        r.flags.put(Flag.ENTRY, false);
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        r.trusted.add(a);
        r.trusted.add(b);
        Residence back = new Residence(r.id, r.owner, r.name, r.world, 0, -64, 10, 9, 319, 19);
        // An unknown flag name is appended, and the equality check below passes only if loading
        // skips it.
        back.loadFlags(r.flagsToString() + ",NO_SUCH_FLAG:true");
        back.loadTrusted(r.trustedToString());
        assertEquals(r.flags, back.flags);
        assertEquals(r.trusted, back.trusted);
        // flag() gives the stored value when there is one (BUILD true, ENTRY false) and otherwise
        // a default: MOB_SPAWN true, PVP false.
        assertTrue(back.flag(Flag.BUILD) && !back.flag(Flag.ENTRY) && back.flag(Flag.MOB_SPAWN) && !back.flag(Flag.PVP));
        // The owner counts as a member without being in trusted.
        assertTrue(back.isMember(a) && back.isMember(r.owner) && !back.isMember(UUID.randomUUID()));
        Residence empty = new Residence(r.id, r.owner, r.name, r.world, 0, 0, 0, 0, 0, 0);
        // Both null flag text and empty trusted text load as empty collections.
        empty.loadFlags(null);
        empty.loadTrusted("");
        assertTrue(empty.flags.isEmpty() && empty.trusted.isEmpty());
    }

    @Test
    void containsBothEnds() {
        assertTrue(r.contains(0, -64, 10) && r.contains(9, 319, 19));
        // Each point is one step past a single face: x -1 and 10, z 9 and 20, y 320.
        assertFalse(r.contains(-1, 0, 10) || r.contains(10, 0, 10) || r.contains(0, 0, 9) || r.contains(0, 0, 20) || r.contains(0, 320, 10));
        // Both ends count, so x 0..9 gives 9 - 0 + 1 = 10 and z 10..19 gives 10.
        assertEquals(10, r.sizeX());
        assertEquals(10, r.sizeZ());
    }
}
