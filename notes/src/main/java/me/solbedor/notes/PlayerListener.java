/*
 * Handles the plugin's Bukkit events: login, join, and the life cycle of registered signs. On
 * login, each player is passed to Connection, keyed by UUID when Users.yml exists and by name
 * otherwise. Signs are found per world through SignData and then by block coordinates in that
 * world's WorldSign. Creation, clicks and removal are handed to SignClick. Breaking a block can
 * also remove signs that stand on it or hang from its sides.
 */
package me.solbedor.notes;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import me.solbedor.notes.signs.Sign;
import me.solbedor.notes.signs.SignClick;
import me.solbedor.notes.signs.SignData;
import me.solbedor.notes.signs.WorldSign;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.Connection;

import net.minecraft.server.v1_8_R3.Position;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;

public class PlayerListener implements Listener {
    
    public PlayerListener(Plugin plugin) {
        
        // Registration happens in the constructor, so each new instance adds another set of
        // handlers.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent e) throws IOException {
        
        if (Ref.config.getBoolean("Active"))  {
        
            Player player = e.getPlayer();
        
            // The path is relative to the server's working directory and does not use
            // Main.pFolder.
            File uFile = new File("plugins/Notes/Users.yml");
        
            if (uFile.exists()) {
            
                // FstCUUID is called when Users.yml exists; otherwise FstCName is called, and the
                // console is told the check runs without UUID.
                Connection.FstCUUID(player);
        
            }
            
            else {
            
                Ref.console.sendMessage("§7[§3Notes§7] §4[!!!] §cUsers.yml not found. Please set up one or reload the plugin to create the default Users.yml §4[!!!]");
                Ref.console.sendMessage("§7[§3Notes§7] §cPlayer's notes File check will be make without UUID!");
                            
                Connection.FstCName(player);
                
            }
        
        }
    
    }

    @EventHandler
    public void onJoining(PlayerJoinEvent e) throws IOException {
    
        // Acts only while Active is false, and only for holders of notes.*.
        if (!Ref.config.getBoolean("Active")){
        
            Player player = e.getPlayer();
            if (!player.hasPermission("notes.*")) {
            return;
        }
            
            player.sendMessage("§4Notes is actually disabled, you should activate the plugin in the Config.yml\n§4Please note you should modify the Default.yml to create your own default notes.");
            
            if (player instanceof Player) {
        
                Tellraw.Message(player.getName(), "§4Type §5/Notes Activate §4to activate the plugin, if you turned true §4the activation in config.yml.", "/Notes Activate", "§3Click to take command");
    
            } else {
        
                player.sendMessage("§4Type §5/Notes Activate §4to activate the plugin, if you turned true the activation in config.yml.");
    
            }
        
        }
    
    }
    
    /* signs */
    
    @EventHandler
    public void onSign(SignChangeEvent e) {
        
        // Only signs whose first line is [Notes], in any letter case, are passed on for creation.
        if(e.getLine(0).equalsIgnoreCase("[Notes]")) {
            
            SignClick.Create(e.getPlayer(), e.getLines(), e.getBlock());
            
        }
        
    }
    
    @EventHandler
    public void onSignClick(PlayerInteractEvent e) {
        
        // The action is compared by its enum name. Players lacking notes.sign.read get no handling
        // at all.
        if(!e.getAction().toString().equals("RIGHT_CLICK_BLOCK") || !e.getPlayer().hasPermission("notes.sign.read"))
            
            return;
                    
        if(e.getClickedBlock().getType() == Material.SIGN_POST || e.getClickedBlock().getType() == Material.SIGN  || e.getClickedBlock().getType() == Material.WALL_SIGN) {
                        
            Block b = e.getClickedBlock();
            
            // The world lookup runs once for the null test and again for use; both return the
            // world's WorldSign.
            if(SignData.getWorldSign(b.getWorld())!=null){
                
                WorldSign WS = SignData.getWorldSign(b.getWorld());
                
                // Signs are keyed by block coordinates, wrapped in a server-internal Position.
                Sign S = WS.getSign(new Position(b.getX(),b.getY(),b.getZ()));
                
                if(S != null) {
                    
                    SignClick.Click(e.getPlayer(), S);
                    return;
                    
                }
                
            }
                   
        }
        
    }
    
    @EventHandler
    public void onSignBreak(BlockBreakEvent e) {
        
        Player player = e.getPlayer();
        
        // When the broken block is itself a sign, SignClick.Remove with the player decides; a
        // false result cancels the break so the sign and its data stay. An unregistered sign
        // returns without any neighbour scan.
        if(e.getBlock().getType() == Material.SIGN_POST || e.getBlock().getType() == Material.SIGN || e.getBlock().getType() == Material.WALL_SIGN) {
            
            Block b = e.getBlock();
            
            if(SignData.getWorldSign(b.getWorld())!=null){
                
                WorldSign WS = SignData.getWorldSign(b.getWorld());
                
                Sign S = WS.getSign(new Position(b.getX(),b.getY(),b.getZ()));
                
                 if(S != null) {
                     
                    e.setCancelled(!SignClick.Remove(player, S,b.getWorld().getName()));
                    
                    return;
                    
                }
                
            }
            return;
        
        }
        
        
        final Block b = e.getBlock();
        
        // Covers the four side neighbours, where wall signs hang, and the block above, where a
        // sign post stands on the broken block.
        final BlockFace[] BF = new BlockFace[]{BlockFace.EAST,BlockFace.NORTH,BlockFace.WEST,BlockFace.SOUTH,BlockFace.UP};
        
        // wall sign data value -> face of the block the sign hangs on
        final HashMap<Byte,BlockFace> F = new HashMap<>();
        
        F.put((byte) 2, BlockFace.NORTH);
        F.put((byte) 3, BlockFace.SOUTH);
        F.put((byte) 4, BlockFace.WEST);
        F.put((byte) 5, BlockFace.EAST);
        
        for(BlockFace bf:BF){
            
            Block bl = b.getRelative(bf);
            
            // Only a SIGN_POST above rests on the broken block, so a wall sign above is ignored.
            if(bf==BlockFace.UP) {
                
                if(bl.getType() == Material.SIGN_POST){
                
                    WorldSign WS = SignData.getWorldSign(bl.getWorld());
                
                    Sign S = WS == null ? null : WS.getSign(new Position(bl.getX(),bl.getY(),bl.getZ()));
                    
                    if(S != null) {
                        
                        // With both options on, removal goes through the player-checked Remove,
                        // and a refusal cancels the whole block break; once cancelled, the signs
                        // still to come keep their data. Otherwise the sign's data
                        // is dropped without a check and the player is told.
                        if(Ref.config.getBoolean("Sign-destroy")&&Ref.config.getBoolean("Sign-block-destroy")) {
                        
                            e.setCancelled(e.isCancelled() || !SignClick.Remove(player, S,bl.getWorld().getName()));
                        
                        } else {
                        
                            // This overload takes the World and no player, so removal happens
                            // without the player check.
                            SignClick.Remove(S, bl.getWorld());
                        
                            player.sendMessage(Ref.lang.getString("Sign_destroy").replace("&", "§"));
                        
                        }
                    
                    }
                
                }
                
                continue;
            }
            
            if(bl.getType()==Material.WALL_SIGN){
                
                // A side sign hangs on the broken block only if its data maps to the face being
                // scanned. For example, a wall sign on the EAST neighbour with data 5 maps to EAST
                // and is handled; with data 2 it maps to NORTH and is skipped.
                if(F.get(bl.getData()).equals(bf)) {
                
                    WorldSign WS = SignData.getWorldSign(bl.getWorld());
                
                    // The same removal rules apply here as for the sign post above.
                    Sign S = WS == null ? null : WS.getSign(new Position(bl.getX(),bl.getY(),bl.getZ()));
                    
                    if(S != null) {
                        
                        if(Ref.config.getBoolean("Sign-destroy")&&Ref.config.getBoolean("Sign-block-destroy")) {
                        
                            e.setCancelled(e.isCancelled() || !SignClick.Remove(player, S,bl.getWorld().getName()));
                            
                        } else {
                            
                            SignClick.Remove(S, bl.getWorld());
                            
                            player.sendMessage(Ref.lang.getString("Sign_destroy").replace("&", "§"));
                            
                        }
                    
                    }
                
                }
            
            }

        }
        
    }
    
}
