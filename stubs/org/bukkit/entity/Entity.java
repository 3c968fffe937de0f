// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    boolean teleport(Location location);

    boolean teleport(Entity destination);

    Location getLocation();

    World getWorld();
}
