/*
 * Looks up text under the "messages." config section, replaces {key} placeholders, parses the
 * result as MiniMessage and delivers it as chat or action bar. The config is read on every call.
 * send, sendRaw and bar all go through get. sendList reads a string list and does no placeholder
 * filling.
 */
package sk.sellerex.res;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Loads messages from the plugin config, formats them with MiniMessage, and sends them. */
public class Messages {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final ResPlugin plugin;

    public Messages(ResPlugin plugin) {
        this.plugin = plugin;
    }

    /** Replace {key} placeholders. Values: alternating key, value pairs. */
    public String fill(String s, Object... kv) {
        String out = s;
        // An unpaired trailing key is skipped because the loop needs i+1 in range, e.g. fill("Hi
        // {name}", "name", "Bob", "x") gives "Hi Bob".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            out = out.replace("{" + kv[i] + "}", String.valueOf(kv[i + 1]));
        }
        return out;
    }

    public List<String> fillAll(List<String> in, Object... kv) {
        return in.stream().map(s -> fill(s, kv)).toList();
    }

    public String get(String key, Object... kv) {
        String raw = plugin.getConfig().getString("messages." + key);
        // A missing key yields visible red text instead of null, so deserialize never gets null.
        if (raw == null) return "<red>Missing message: " + key;
        return fill(raw, kv);
    }

    /** Sends <prefix> + message. */
    public void send(CommandSender to, String key, Object... kv) {
        // Prefix and body are joined before parsing, so an unclosed tag in the prefix also styles
        // the message.
        to.sendMessage(MM.deserialize(get("prefix") + get(key, kv)));
    }

    /** Sends a message without the prefix. */
    public void sendRaw(CommandSender to, String key, Object... kv) {
        to.sendMessage(MM.deserialize(get(key, kv)));
    }

    /** Sends a multi-line block: each line is deserialized as MiniMessage in its own message. */
    public void sendList(CommandSender to, String key) {
        for (String line : plugin.getConfig().getStringList("messages." + key)) {
            to.sendMessage(MM.deserialize(line));
        }
    }

    public void bar(Player p, String key, Object... kv) {
        p.sendActionBar(MM.deserialize(get(key, kv)));
    }
}
