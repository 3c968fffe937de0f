// Stand-in server (no Minecraft server can be had here): loads the plug-in from plugin.yml, keeps worlds,
// players and blocks, and runs the lines typed on standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    private static PrintStream out = System.out;
    private final Map<String, FlatWorld> worlds = new LinkedHashMap<String, FlatWorld>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private static final Logger log = Logger.getLogger("Minecraft");

    static {
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        new StandInServer().run(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    public void run(BufferedReader in, PrintStream output) throws Exception {
        out = output;
        Bukkit.setServer(this);
        PluginDescriptionFile description = new PluginDescriptionFile(new InputStreamReader(getClass().getResourceAsStream("/plugin.yml"), "UTF-8"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
        plugin.init(this, description);
        plugin.onEnable();
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("world")) {
                worlds.put(words[1], new FlatWorld(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            } else if (words[0].equals("block")) {
                worlds.get(words[1]).solid.add(Arrays.asList(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])));
            } else if (words[0].equals("join")) {
                StandInPlayer player = new StandInPlayer(words[1], worlds.values().iterator().next().getSpawnLocation());
                for (int i = 2; i < words.length; i++) {
                    if (words[i].equals("op")) {
                        player.op = true;
                    } else {
                        player.nodes.add(words[i]);
                    }
                }
                players.put(words[1].toLowerCase(), player);
                for (Listener listener : listeners) {
                    for (Method method : listener.getClass().getMethods()) {
                        if (method.isAnnotationPresent(EventHandler.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[] {PlayerJoinEvent.class})) {
                            method.invoke(listener, new PlayerJoinEvent(player));
                        }
                    }
                }
            } else if (words[0].equals("look")) {
                Player player = getPlayer(words[1]);
                Location l = player.getLocation();
                player.teleport(new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), Float.parseFloat(words[2]), Float.parseFloat(words[3])));
            } else if (words[0].equals("where")) {
                Location l = getPlayer(words[1]).getLocation();
                out.println(words[1] + " " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ() + " " + l.getYaw() + " " + l.getPitch());
            } else if (!line.trim().isEmpty()) {
                boolean console = words[0].startsWith("/");
                CommandSender sender = console ? (ConsoleCommandSender) out::println : getPlayer(words[0]);
                String label = words[console ? 0 : 1].substring(1);
                if (!description.getCommands().containsKey(label)) {
                    sender.sendMessage("Unknown command");
                    continue;
                }
                try {
                    plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, console ? 1 : 2, words.length));
                } catch (Exception e) {
                    sender.sendMessage("An internal error occurred while attempting to perform this command");
                }
            }
        }
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public Player getPlayer(String name) {
        // Only an exact name is found here, ignoring case, while Bukkit's getPlayer also matches a
        // name prefix.
        return players.get(name.toLowerCase());
    }

    public World getWorld(String name) {
        // Case-sensitive here, while Bukkit's getWorld ignores case.
        return worlds.get(name);
    }

    public Player[] getOnlinePlayers() {
        return players.values().toArray(new Player[0]);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    private static int block(double coordinate) {
        return (int) Math.floor(coordinate);
    }

    static class FlatWorld implements World {
        private final String name;
        private final Location spawn;
        final Set<List<Integer>> solid = new HashSet<List<Integer>>();
        private final Set<List<Integer>> loaded = new HashSet<List<Integer>>();

        FlatWorld(String name, double x, double y, double z) {
            this.name = name;
            spawn = new Location(this, x, y, z, 0, 0);
            getChunkAt(spawn).load();
        }

        boolean isSolid(int x, int y, int z) {
            return y < 64 || solid.contains(Arrays.asList(x, y, z));
        }

        public String getName() {
            return name;
        }

        public Location getSpawnLocation() {
            return spawn.clone();
        }

        public int getHighestBlockYAt(Location location) {
            int y = 255;
            while (!isSolid(block(location.getX()), y, block(location.getZ()))) {
                y--;
            }
            return y + 1;
        }

        /**
         * Here this returns a handle without loading anything, so isLoaded stays false for that
         * 16-block column until load() is called. Bukkit's getChunkAt loads the chunk.
         */
        public Chunk getChunkAt(Location location) {
            final List<Integer> column = Arrays.asList(block(location.getX()) >> 4, block(location.getZ()) >> 4);
            return new Chunk() {
                public boolean isLoaded() {
                    return loaded.contains(column);
                }

                public boolean load() {
                    loaded.add(column);
                    return true;
                }
            };
        }
    }

    static class StandInPlayer implements Player {
        private final String name;
        private Location location;
        boolean op;
        final Set<String> nodes = new HashSet<String>();

        StandInPlayer(String name, Location location) {
            this.name = name;
            this.location = location;
        }

        /**
         * Here the move always happens and returns true, with no event fired. In Bukkit a
         * cancelled teleport event makes this return false.
         */
        public boolean teleport(Location destination) {
            location = destination.clone();
            return true;
        }

        public boolean teleport(Entity destination) {
            return teleport(destination.getLocation());
        }

        public Location getLocation() {
            return location.clone();
        }

        public World getWorld() {
            return location.getWorld();
        }

        public String getDisplayName() {
            return name;
        }

        /**
         * The transparent set is ignored here, unlike Bukkit, which looks through the listed block
         * ids. Only ground below y 64 and placed blocks stop this ray, which steps 0.05 from eye
         * height 1.62.
         */
        public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
            double yaw = Math.toRadians(location.getYaw());
            double pitch = Math.toRadians(location.getPitch());
            FlatWorld world = (FlatWorld) location.getWorld();
            int x, y, z;
            double distance = 0;
            do {
                x = block(location.getX() - Math.sin(yaw) * Math.cos(pitch) * distance);
                y = block(location.getY() + 1.62 - Math.sin(pitch) * distance);
                z = block(location.getZ() + Math.cos(yaw) * Math.cos(pitch) * distance);
                distance += 0.05;
            } while (distance <= maxDistance && !world.isSolid(x, y, z));
            final Location found = new Location(world, x, y, z, 0, 0);
            return () -> found.clone();
        }

        /**
         * Only the player's own nodes count here. In Bukkit an op also has every node whose
         * default is op, including undefined ones.
         */
        public boolean hasPermission(String node) {
            return nodes.contains(node);
        }

        public boolean isOp() {
            return op;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }
    }
}
