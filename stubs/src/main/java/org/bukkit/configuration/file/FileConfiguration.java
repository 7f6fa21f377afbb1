/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;

/** Values at dotted paths of nested maps. Getters with a default ignore the defaults configuration, as Bukkit's do. */
public abstract class FileConfiguration implements Configuration {
    protected Map<?, ?> root = Map.of();
    private Configuration defaults;

    public void setDefaults(Configuration defaults) { this.defaults = defaults; }

    private Object own(String path) {
        Object at = root;
        for (String key : path.split("\\.")) {
            if (!(at instanceof Map<?, ?> m)) return null;
            at = m.get(key);
        }
        return at;
    }

    @Override
    public Object get(String path) {
        Object v = own(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null || v instanceof Map || v instanceof List ? null : v.toString();
    }

    public String getString(String path, String def) {
        Object v = own(path);
        return v == null ? def : v.toString();
    }

    public int getInt(String path, int def) {
        return own(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return own(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return own(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of();
    }
}
