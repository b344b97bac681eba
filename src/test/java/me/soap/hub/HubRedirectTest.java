/*
 * Tests the hub command of BungeeMain against a mocked ProxyServer. Before each test, the plugin
 * is enabled into a fresh temporary plugins folder. Each test then dispatches "hub" through a real
 * PluginManager and compares the plain text of every message the sender got. The proxy mock is
 * static and set as the instance once, so stubs from earlier tests, such as
 * getServerInfo("Lobby"), stay in place.
 */
package me.soap.hub;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static net.md_5.bungee.api.ChatColor.*;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

public class HubRedirectTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Static so the one instance set in host() is the same object every test re-stubs.
     */
    static ProxyServer proxy = mock(ProxyServer.class);
    PluginManager plugins;
    BungeeMain plugin;
    File config;

    @BeforeClass
    public static void host() {
        ProxyServer.setInstance(proxy);
    }

    @Before
    public void enable() {
        when(proxy.getPluginsFolder()).thenReturn(folder.getRoot());
        when(proxy.getLogger()).thenReturn(Logger.getLogger("proxy"));
        when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
        plugins = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(plugins);
        // CALLS_REAL_METHODS runs the real onEnable without the manager loading the plugin;
        // doReturn is needed because when(plugin.getProxy()) would call the real method.
        plugin = mock(BungeeMain.class, CALLS_REAL_METHODS);
        doReturn(proxy).when(plugin).getProxy();
        doReturn(proxy.getLogger()).when(plugin).getLogger();
        plugin.onEnable();
        config = new File(folder.getRoot(), "HubRedirectConfig/config.yml");
    }

    void setHub() throws Exception {
        // Overwrites the file onEnable created; the write fails if the HubRedirectConfig folder
        // does not exist yet.
        Files.write(config.toPath(), "config:\n  hub: Lobby\n".getBytes());
    }

    ProxiedPlayer player(String on) {
        // Deep stubs let the getServer().getInfo().getName() chain be stubbed in one line.
        ProxiedPlayer player = mock(ProxiedPlayer.class, RETURNS_DEEP_STUBS);
        when(player.getServer().getInfo().getName()).thenReturn(on);
        return player;
    }

    /**
     * Fails unless exactly that many sendMessage calls were made, then returns their texts in
     * order with colour codes kept, hence the GREEN and RED prefixes.
     */
    List<String> hub(CommandSender sender, int messages) {
        plugins.dispatchCommand(sender, "hub");
        ArgumentCaptor<BaseComponent> told = ArgumentCaptor.forClass(BaseComponent.class);
        verify(sender, times(messages)).sendMessage(told.capture());
        return told.getAllValues().stream().map(m -> m.toPlainText()).collect(toList());
    }

    @Test
    public void enableWritesPlaceholderAndKeepsExistingConfig() throws Exception {
        ConfigurationProvider yaml = ConfigurationProvider.getProvider(YamlConfiguration.class);
        assertEquals("*enter hub server here*", yaml.load(config).getString("config.hub"));
        setHub();
        // A second enable must leave the written hub untouched.
        plugin.onEnable();
        assertEquals("Lobby", yaml.load(config).getString("config.hub"));
    }

    @Test
    public void hubSendsPlayerToConfiguredServer() throws Exception {
        setHub();
        ServerInfo lobby = mock(ServerInfo.class);
        when(lobby.getMotd()).thenReturn("Welcome");
        when(proxy.getServerInfo("Lobby")).thenReturn(lobby);
        ProxiedPlayer player = player("survival");
        // The hub name is echoed first, then the confirmation, then the lobby MOTD.
        assertEquals(asList("Lobby", GREEN + "You are now connected to the hub!", "Welcome"), hub(player, 3));
        verify(player).connect(lobby);
    }

    @Test
    public void hubRefusals() throws Exception {
        // Unset, the placeholder name is looked up and the mock returns null for it.
        assertEquals(asList("*enter hub server here*", RED + "The hub server was not found!"), hub(player("survival"), 2));
        setHub();
        // The lowercase "lobby" still counts as already on the hub.
        ProxiedPlayer there = player("lobby");
        assertEquals(asList("Lobby", RED + "You are already connected to the hub!"), hub(there, 2));
        verify(there, never()).connect(any(ServerInfo.class));
        CommandSender console = mock(CommandSender.class);
        assertEquals(asList(RED + "This command can only be run by players!"), hub(console, 1));
        // Without the config, only the generic error is sent and no hub name is echoed.
        config.delete();
        assertEquals(asList(RED + "Something went wrong! Please contact admin immediately!"), hub(player("survival"), 1));
    }
}
