/*
 * Handles the hub command by sending a player to the server named under config.hub in the
 * HubRedirectConfig config.yml, the same file the plugin's enable step creates with a placeholder.
 * Each run reloads that file, echoes the configured name to the sender, and then either refuses
 * (already on that server, or no server by that name) or connects the player. Senders that are not
 * players get only an error.
 */
package me.soap.hub;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class HubCommand extends Command {

    /**
     * Kept on the command object, so it holds the server found by the most recent run.
     */
    ServerInfo targetServer;

    public HubCommand(){
        super("hub");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {

        // Console and other non-player senders stop here, since only a player can be moved between
        // servers.
        if(!(commandSender instanceof ProxiedPlayer)){
            commandSender.sendMessage(new TextComponent(ChatColor.RED + "This command can only be run by players!"));
        }
        else if(commandSender instanceof ProxiedPlayer){
            ProxiedPlayer player = (ProxiedPlayer) commandSender;
            //Load in Bungee Config
            File fileConfig = new File(ProxyServer.getInstance().getPluginsFolder() + "/HubRedirectConfig/config.yml");

            // Reading the file on every run means edits to config.yml apply without a restart.
            try {
                Configuration hubredConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(fileConfig);
                commandSender.sendMessage(new TextComponent(hubredConfig.getString("config.hub")));
                String targetServerName = hubredConfig.getString("config.hub");


                //Actual Redirection Code
                if(player.getServer().getInfo().getName().equalsIgnoreCase(targetServerName)){
                    //Send Message saying Player is already the hub
                    player.sendMessage(new TextComponent(ChatColor.RED + "You are already connected to the hub!"));
                } else {
                    //Begin to Send Player
                    targetServer = ProxyServer.getInstance().getServerInfo(targetServerName);
                    // The placeholder or an unknown name finds no server.
                    if(targetServer == null){
                        player.sendMessage(new TextComponent(ChatColor.RED + "The hub server was not found!"));
                        // Returning here keeps connect from ever being called with a null server.
                        return;
                    }
                    player.connect(targetServer);
                    player.sendMessage(new TextComponent(ChatColor.GREEN + "You are now connected to the hub!"));
                    player.sendMessage(new TextComponent(targetServer.getMotd()));

                }

            } catch (IOException e) {
                // Loading failures reach the sender only as this message and are not logged.
                commandSender.sendMessage(new TextComponent(ChatColor.RED + "Something went wrong! Please contact admin immediately!"));
            }

        }
    }
}
