// Stand-in for the BungeeCord proxy, which no registry serves: it enables the jars in ./plugins with
// the API's PluginManager, then runs stdin lines "<console or player name> <command line>".
// Run on the test class path: java -cp "$(cat target/classpath)" stubs/StandInProxy.java name=motd...
import static org.mockito.Mockito.*;

import java.io.*;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy {

    public static void main(String[] args) throws Exception {
        //Servers by name, ignoring case; players start on the first
        Map<String, ServerInfo> servers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String arg : args) {
            String[] nameMotd = arg.split("=", 2);
            ServerInfo server = mock(ServerInfo.class);
            when(server.getName()).thenReturn(nameMotd[0]);
            when(server.getMotd()).thenReturn(nameMotd[1]);
            servers.put(nameMotd[0], server);
        }

        ProxyServer proxy = mock(ProxyServer.class);
        File folder = new File("plugins");
        when(proxy.getPluginsFolder()).thenReturn(folder);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
        when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
        when(proxy.getServerInfo(anyString())).thenAnswer(call -> servers.get(call.getArgument(0)));
        PluginManager plugins = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(plugins);
        ProxyServer.setInstance(proxy);
        plugins.detectPlugins(folder);
        plugins.loadPlugins();
        plugins.enablePlugins();

        ServerInfo first = servers.get(args[0].split("=")[0]);
        CommandSender console = sender(CommandSender.class, "console");
        Map<String, ProxiedPlayer> players = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = (line + " ").split(" ", 2);
            CommandSender sender = words[0].equals("console") ? console
                    : players.computeIfAbsent(words[0], name -> player(name, first));
            if (!plugins.dispatchCommand(sender, words[1].trim())) {
                System.out.println("Unknown command: " + line);
            }
        }
    }

    //A sender that prints each message it is sent
    static <T extends CommandSender> T sender(Class<T> type, String name) {
        T sender = mock(type);
        doAnswer(call -> {
            String text = call.<BaseComponent>getArgument(0).toPlainText();
            System.out.println("[" + name + "] " + ChatColor.stripColor(text));
            return null;
        }).when(sender).sendMessage(any(BaseComponent.class));
        return sender;
    }

    //A player on a server, moved by connect
    static ProxiedPlayer player(String name, ServerInfo start) {
        ProxiedPlayer player = sender(ProxiedPlayer.class, name);
        ServerInfo[] on = {start};
        Server server = mock(Server.class);
        when(server.getInfo()).thenAnswer(call -> on[0]);
        when(player.getServer()).thenReturn(server);
        doAnswer(call -> {
            on[0] = call.getArgument(0);
            System.out.println(name + " moves to " + on[0].getName());
            return null;
        }).when(player).connect(any(ServerInfo.class));
        return player;
    }
}
