// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Reader reader) {
        // Unlike Bukkit, a missing main or version isn't rejected on load.
        yaml = new Yaml().load(reader);
    }

    public String getVersion() {
        return yaml.get("version").toString();
    }

    public String getMain() {
        return yaml.get("main").toString();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.get("commands");
    }
}
