/*
 * One claimed area: its owner, name, world and inclusive block bounds, the teleport point, the
 * flags set on it and its trusted players. Flags and trusted players are kept in storage as text
 * ("BUILD:true,PVP:false" and comma-separated UUIDs) through the *ToString and load* pairs.
 */
package sk.sellerex.res;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Residence {

    public final UUID id, owner;
    public final String name, world;
    public int minX, maxX, minZ, maxZ;
    public final int minY, maxY;
    public double tpX, tpY, tpZ;
    public float tpYaw, tpPitch;
    /** Only the flags set on this residence; the others read as their default. */
    public final Map<Flag, Boolean> flags = new EnumMap<>(Flag.class);
    public final Set<UUID> trusted = new HashSet<>();

    public Residence(UUID id, UUID owner, String name, String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.world = world;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public void setTeleport(double x, double y, double z, float yaw, float pitch) {
        tpX = x;
        tpY = y;
        tpZ = z;
        tpYaw = yaw;
        tpPitch = pitch;
    }

    public boolean flag(Flag f) {
        return flags.getOrDefault(f, f.def);
    }

    public boolean isMember(UUID player) {
        return owner.equals(player) || trusted.contains(player);
    }

    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public int sizeX() {
        return maxX - minX + 1;
    }

    public int sizeZ() {
        return maxZ - minZ + 1;
    }

    /** The teleport point, or null when the residence's world is not loaded. */
    public Location teleportLocation() {
        World w = Bukkit.getWorld(world);
        return w == null ? null : new Location(w, tpX, tpY, tpZ, tpYaw, tpPitch);
    }

    public String flagsToString() {
        return flags.entrySet().stream().map(e -> e.getKey().name() + ":" + e.getValue()).collect(Collectors.joining(","));
    }

    public void loadFlags(String s) {
        if (s == null || s.isEmpty()) return;
        for (String part : s.split(",")) {
            String[] kv = part.split(":", 2);
            Flag f = Flag.parse(kv[0]);
            if (f != null && kv.length == 2) flags.put(f, Boolean.parseBoolean(kv[1]));
        }
    }

    public String trustedToString() {
        return trusted.stream().map(UUID::toString).collect(Collectors.joining(","));
    }

    public void loadTrusted(String s) {
        if (s == null || s.isEmpty()) return;
        for (String u : s.split(",")) trusted.add(UUID.fromString(u));
    }
}
