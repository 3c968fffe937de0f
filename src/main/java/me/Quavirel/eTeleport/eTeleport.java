/*
 * A Bukkit plugin that teleports players through commands, checks a remote text file for a newer
 * release, and tells privileged players about it when they join. onEnable sets up the metrics
 * counters, runs the version check and registers the class as its own listener. The check leaves
 * two fields behind, pluginVersion and newVersion, which the join handler reads later. onCommand
 * handles players and the console. For players it dispatches on the command name and runs
 * permission check, argument count, teleport, feedback and counter increment in that order. The
 * console can use only tpo and tpoc.
 */
package me.Quavirel.eTeleport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class eTeleport extends JavaPlugin implements Listener {
	
	/**
	 * Holds the text after "Version=" from the remote file. It stays null when the file has no
	 * such line or the check never reaches it.
	 */
	String pluginVersion;
	/**
	 * Written only in onEnable and read by PlayerJoin.
	 */
	boolean newVersion = false;
	Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Metrics is set up first so the counters exist before any command can run. The version check
	 * blocks enabling while it connects and reads. If it throws, or returns null (then equals()
	 * throws a NullPointerException), the catch logs a failure. The listener is still registered
	 * afterwards.
	 */
	public void onEnable() {
		
		//Initialize Metrics
		MetricsOverlord.init(this);
		
		try {
		//Check for Update on Plugin Enable
			if (!checkVersion().equals(this.getDescription().getVersion())) {
				newVersion = true;
				log.info("[eTeleport] You are using an old version of eTeleport (" + this.getDescription().getVersion() + ").");
				log.info("[eTeleport] Please update to the latest version: " + " " + pluginVersion);
			}
		} catch (Exception e) {
			log.info("[eTeleport] Failed versionCheck!");
		}
		
		//Register Listener
		this.getServer().getPluginManager().registerEvents(this, this);		
	}
	
	public void onDisable() {
		log.info("[eTeleport] Plugin disabled.");
	}
	
	/**
	 * Reads every line of the remote file and stores the piece after the first '=' from each line
	 * containing "Version=". The last such line wins. For example, "Version=1.4=beta" splits into
	 * [Version, 1.4, beta] and stores "1.4". A line that is exactly "Version=" splits into a
	 * single element, so index 1 throws to the caller.
	 */
	public String checkVersion() throws Exception {
		//Check Plugin Version
		URL url = new URL("http://www.updates.example/extern/minecraft/eteleport/info.txt");
		URLConnection connection = url.openConnection();
		// Each timeout is 5000 ms, one for connecting and one for reads.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		BufferedReader file = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		try {
			String Line;
			while ((Line = file.readLine()) != null) {
				if (Line.contains("Version=")) {
					String[] tempVersion = Line.split("=");
					pluginVersion = tempVersion[1];
				}
			}
		} finally {
			// Closes the reader even when parsing throws.
			file.close();
		}
		return pluginVersion;
	}
	
	/**
	 * Each command name has its own if block, and at most one matches. The method always returns
	 * true, so Bukkit never shows its own usage text. Senders that are neither a player nor the
	 * console get no response at all.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(sender instanceof Player) {
			Player player = (Player) sender;
			
			//Command /tp
			if(command.getName().equalsIgnoreCase("tp")) {
				// permissions() has already told the player why; returning true stops here without
				// a second message.
				if (!permissions(player, "tp")) return true;
				if (args.length != 1) {
					syntax (player, command, "<player>");
				} else if (args.length == 1) {
					Player target = this.getServer().getPlayer(args[0]);
					if (this.getServer().getPlayer(args[0]) != null) {
						player.teleport(target);
						player.sendMessage(ChatColor.BLUE + "Teleported to " + ChatColor.GOLD + target.getDisplayName());
						MetricsOverlord.tp.increment();						
					} else {					
						player.sendMessage(ChatColor.RED + "Player is offline");
					}
				}
			}
			
			//Command /tps
			if(command.getName().equalsIgnoreCase("tps")) {
				if (!permissions(player, "tps")) return true;
				if (args.length != 1) {
					syntax (player, command, "<player>");
				} else if (args.length == 1) {
					Player target = this.getServer().getPlayer(args[0]);
					if (this.getServer().getPlayer(args[0]) != null) {
						// The direction is reversed from /tp: the named player is moved to the
						// sender.
						target.teleport(player);
						player.sendMessage(ChatColor.BLUE + "Teleported " + ChatColor.GOLD + target.getDisplayName() + ChatColor.BLUE + " to you");
						MetricsOverlord.tps.increment();						
					} else {					
						player.sendMessage(ChatColor.RED + "This Player is offline.");
					}
				}
			}
			
			//Command /tpo
			if(command.getName().equalsIgnoreCase("tpo")) {
				if (!permissions(player, "tpo")) return true;
				if (args.length != 2) {
					syntax (player, command, "<player1> <player2>");
				} else if (args.length == 2) {
					Player target = this.getServer().getPlayer(args[0]);
					Player victim = this.getServer().getPlayer(args[1]);
					if (this.getServer().getPlayer(args[0]) != null && this.getServer().getPlayer(args[1]) != null) {
					    // The first named player is moved to the second; the sender is not moved.
					    target.teleport(victim);
					    player.sendMessage(ChatColor.BLUE + "Teleported " + ChatColor.GOLD +  target.getDisplayName() + ChatColor.BLUE + " to " + ChatColor.GOLD + victim.getDisplayName());
					    MetricsOverlord.tpo.increment();		
					} else {
					    player.sendMessage(ChatColor.RED + "One of these Players is offline");
					}
				}
			}
			
			//Command /tpc
			if(command.getName().equalsIgnoreCase("tpc")) {
				if (!permissions(player, "tpc")) return true;
				if (args.length != 3) {
					syntax (player, command, "<x> <y> <z>");
				} else if (args.length == 3) {
					// The sender's location supplies world, yaw and pitch, and only x, y and z are
					// replaced. Adding 0.5 centres on the block: "/tpc 10 64 -3" gives 10.5, 64.5,
					// -2.5. Non-numeric input throws NumberFormatException out of onCommand.
					Location loc = player.getLocation();
					loc.setX(Double.parseDouble(args[0])+0.5);
					loc.setY(Double.parseDouble(args[1])+0.5);
					loc.setZ(Double.parseDouble(args[2])+0.5);        
					// The destination chunk is loaded before the teleport.
					if (!loc.getChunk().isLoaded()) {
				        loc.getChunk().load();
				    }
				    player.teleport(loc);			    
				    player.sendMessage(ChatColor.BLUE + "Teleported to Coords x: " + ChatColor.GOLD + args[0] + ChatColor.BLUE + " y: " + ChatColor.GOLD + args[1] + ChatColor.BLUE + " z: " + ChatColor.GOLD + args[2]);
				    MetricsOverlord.tpc.increment();		
				}
			}
			
			//Command /tpw
			if(command.getName().equalsIgnoreCase("tpw")) {
				if (!permissions(player, "tpw")) return true;
				if (args.length != 1) {
					syntax (player, command, "<world>");
				} else if (args.length == 1) {
				    if (Bukkit.getServer().getWorld(args[0]) == null) {
				    	player.sendMessage(ChatColor.RED + "World does not exist");
				    } else {
				    	// Keeps the sender's yaw and pitch and copies only the spawn coordinates
				    	// into the target world.
				    	Location loc = player.getLocation();
				    	World world = Bukkit.getServer().getWorld(args[0]);
				    	loc.setWorld(world);
				    	loc.setX(world.getSpawnLocation().getX());
				    	loc.setY(world.getSpawnLocation().getY());
				    	loc.setZ(world.getSpawnLocation().getZ()); 
				    	
				    	if (!loc.getChunk().isLoaded()) {
			                loc.getChunk().load();
			            }
			            player.teleport(loc);
					    player.sendMessage(ChatColor.BLUE + "Teleported to World: " + ChatColor.GOLD + args[0]);
					    MetricsOverlord.tpw.increment();		
				    }
				}
			}
			
			//Command /tpt
			if(command.getName().equalsIgnoreCase("tpt")) {
				if (!permissions(player, "tpt")) return true;
				if (args.length != 0) {
					syntax (player, command, "");
				} else if (args.length == 0) {
				    Location loc = player.getLocation(); 
				    World world = player.getWorld();

				    // Puts the player at the top of the current column plus 0.5. This command
				    // sends no chat message.
				    loc.setY(world.getHighestBlockYAt(loc)+0.5);
				    if (!loc.getChunk().isLoaded()) {
		                loc.getChunk().load();
		            }
		            player.teleport(loc);
		            MetricsOverlord.tpt.increment();		
				}
			}
			
			//Command /tpv
			if(command.getName().equalsIgnoreCase("tpv")) {
				if (!permissions(player, "tpv")) return true;
				if (args.length != 0) {
					syntax (player, command, "");
				} else if (args.length == 0) {
					// A null transparent set means only air is passed through, up to 100 blocks.
					// The block's location is its integer corner with yaw and pitch zero, so the
					// player is put on top of it, at its centre.
					Block block = player.getTargetBlock(null, 100);
				    Location loc = block.getLocation();   
				    loc.setX(loc.getX()+0.5);
				    loc.setY(loc.getY()+1);
				    loc.setZ(loc.getZ()+0.5);

				    player.teleport(loc);
				    MetricsOverlord.tpv.increment();		
				}
			}
			
			//Command /tpa
			if(command.getName().equalsIgnoreCase("tpa")) {
				if (!permissions(player, "tpa")) return true;
				if (args.length != 0) {
					syntax (player, command, "");
				} else if (args.length == 0) {
					// The list includes the sender, who is teleported onto themselves.
					Player[] players = Bukkit.getServer().getOnlinePlayers();
					for (int i = 0; i < players.length; i++) {
						players[i].teleport(player);
					}
					player.sendMessage(ChatColor.BLUE + "Teleported all players to you");
					MetricsOverlord.tpa.increment();		
				}
			}
			
			//Command /tpoa
			if(command.getName().equalsIgnoreCase("tpoa")) {
				if (!permissions(player, "tpoa")) return true;
				if (args.length != 1) {
					syntax (player, command, "<player>");
				} else if (args.length == 1) {
					Player target = this.getServer().getPlayer(args[0]);
					if (this.getServer().getPlayer(args[0]) != null) {
						// This includes the target and the sender as well.
						Player[] players = Bukkit.getServer().getOnlinePlayers();
						for (int i = 0; i < players.length; i++) {
							players[i].teleport(target);
						}
						player.sendMessage(ChatColor.BLUE + "Teleported all players to " + target.getDisplayName());
						MetricsOverlord.tpoa.increment();
					} else {					
						player.sendMessage(ChatColor.RED + "Player is offline");
					}
				}
			}
			
			//Command /tpoc
			if(command.getName().equalsIgnoreCase("tpoc")) {
				if (!permissions(player, "tpoc")) return true;
				if (args.length != 4) {
					syntax (player, command, "<player> <x> <y> <z>");
				} else if (args.length == 4) {
					Player target = this.getServer().getPlayer(args[0]);
					if (this.getServer().getPlayer(args[0]) != null) {
					    // Uses the sender's location, so the world and facing come from the
					    // sender, unlike the console branch, which starts from the target's own
					    // location.
					    Location loc = player.getLocation();
					    loc.setX(Double.parseDouble(args[1])+0.5);
					    loc.setY(Double.parseDouble(args[2])+0.5);
					    loc.setZ(Double.parseDouble(args[3])+0.5);      
					    if (!loc.getChunk().isLoaded()) {
					    	loc.getChunk().load();
					    }
					    target.teleport(loc);			    
					    player.sendMessage(ChatColor.BLUE + "Teleported " + target.getDisplayName() + " to Coords x: " + ChatColor.GOLD + args[1] + ChatColor.BLUE + " y: " + ChatColor.GOLD + args[2] + ChatColor.BLUE + " z: " + ChatColor.GOLD + args[3]);
					    MetricsOverlord.tpoc.increment();		
					} else {					
						player.sendMessage(ChatColor.RED + "Player is offline");
					}
				}
			}
		} else if (sender instanceof ConsoleCommandSender) {
			// The console has no permission check. Only tpo and tpoc do anything here; other
			// commands run silently.
			ConsoleCommandSender console = (ConsoleCommandSender) sender;
			
			//Command /tpo
			if(command.getName().equalsIgnoreCase("tpo")) {
				if (args.length != 2) {
					console.sendMessage("[eTeleport] Wrong Syntax!");
					console.sendMessage("[eTeleport] Syntax: " + " /" + command.getName() + " <player1> <player2>");
				} else if (args.length == 2) {
					Player target = this.getServer().getPlayer(args[0]);
					Player victim = this.getServer().getPlayer(args[1]);
					if (this.getServer().getPlayer(args[0]) != null && this.getServer().getPlayer(args[1]) != null) {
					    target.teleport(victim);
					    console.sendMessage("[eTeleport] Teleported " + target.getDisplayName() + " to " + victim.getDisplayName());
					    MetricsOverlord.tpo.increment();		
					} else {
					    console.sendMessage("[eTeleport] One Player is offline");
					}
				}
			}	
			
			//Command /tpoc
			if(command.getName().equalsIgnoreCase("tpoc")) {
				if (args.length != 4) {
					console.sendMessage("[eTeleport] Wrong Syntax!");
					console.sendMessage("[eTeleport] Syntax: " + " /" + command.getName() + " <player> <x> <y> <z>");
				} else if (args.length == 4) {
					Player target = this.getServer().getPlayer(args[0]);
					if (this.getServer().getPlayer(args[0]) != null) {
					    // The target's own world and facing are kept.
					    Location loc = target.getLocation();
					    loc.setX(Double.parseDouble(args[1])+0.5);
					    loc.setY(Double.parseDouble(args[2])+0.5);
					    loc.setZ(Double.parseDouble(args[3])+0.5);      
					    if (!loc.getChunk().isLoaded()) {
					    	loc.getChunk().load();
					    }
					    target.teleport(loc);			    
					    console.sendMessage("Teleported " + target.getDisplayName() + " to Coords x: " + args[1] + " y: " + args[2] + " z: "+ args[3]);;
					    MetricsOverlord.tpoc.increment();
					} else {					
						console.sendMessage("[eTeleport] Player is offline");
					}
				}
			}	
		}
		return true;
	}
	
	//Syntax
	public void syntax (Player player, Command command, String syntax) {
		player.sendMessage(ChatColor.RED + "Wrong Syntax!");
		player.sendMessage(ChatColor.RED + "Syntax: " + " /" + command.getName() + " " + syntax);
	}
	
	//Permission
	public boolean permissions (Player player, String perms) {
		// Passes when the player has the node "eTeleport." plus the command name, or is an
		// operator. For example, /tpw needs eTeleport.tpw.
		if (!player.hasPermission("eTeleport." + perms) && !player.isOp()) {
			player.sendMessage(ChatColor.RED + "You don't have permission to do that");
			return false;
		}
		return true;
	}
	
	//Send Message to Players upon Join
	@EventHandler
	public void PlayerJoin(PlayerJoinEvent event){
		Player player = event.getPlayer();
		    
		//Update Notification
		if (newVersion && (player.hasPermission("eTeleport.version") || player.isOp())) {
			player.sendMessage(ChatColor.BLUE + "You using an old version of eTeleport (" + this.getDescription().getVersion() + ").");
			player.sendMessage(ChatColor.BLUE + "Please update to the latest version:  " + pluginVersion);
		}
	}
}
