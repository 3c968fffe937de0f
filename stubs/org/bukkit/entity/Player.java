// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    String getDisplayName();

    Block getTargetBlock(HashSet<Byte> transparent, int maxDistance);

    boolean hasPermission(String name);

    boolean isOp();
}
