package me.soap.hub;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeMain extends Plugin {

    private static BungeeMain instance;
    private File fileDir;
    private File fileConfig;
    public Configuration hubredConfig;

    //Used Primarily to initialize the Plugin on Startup
    public void onEnable() {
        //Message in Console To Describe that its working>>>>
        getLogger().info(" has loaded");
        getProxy().getPluginManager().registerCommand(this, new HubCommand());     //Load in Commands

        //Initiate FileConfig
        fileDir = new File(ProxyServer.getInstance().getPluginsFolder() + "/HubRedirectConfig");
        fileConfig = new File(ProxyServer.getInstance().getPluginsFolder() + "/HubRedirectConfig/config.yml");

        try{
            //Create new Config if File is Missing
            if(!fileDir.exists()){ //If it does not exist....
                // The folder must exist first, because createNewFile makes the file but not its
                // parent directory.
                fileDir.mkdir();
            }
            if(!fileConfig.exists()){
                //ConfigFile does not exist
                fileConfig.createNewFile();
                // The default is written only when the file is new; an existing file is left as it
                // is and hubredConfig stays unset.
                hubredConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(fileConfig);
                hubredConfig.set("config.hub", "*enter hub server here*");
                ConfigurationProvider.getProvider(YamlConfiguration.class).save(hubredConfig, fileConfig);
            }
        } catch (IOException e) {
            // A failure is only logged, and the command stays registered and reads the file
            // itself.
            getLogger().log(Level.SEVERE, "ERROR LOADING CONFIG!!", e);
        }

    }

    //Ran when the Plugin is Disabled or Shutdown
    public void onDisable() { }


}
