/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleDestroyEvent extends Event implements Cancellable {
    private final Vehicle vehicle;
    private final Entity attacker;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public VehicleDestroyEvent(Vehicle vehicle, Entity attacker) { this.vehicle = vehicle; this.attacker = attacker; }

    public Vehicle getVehicle() { return vehicle; }
    public Entity getAttacker() { return attacker; }
}
