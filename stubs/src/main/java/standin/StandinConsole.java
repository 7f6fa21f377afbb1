/* Stand-in for the server console (see README): a command sender that keeps and prints what it receives. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandinConsole implements CommandSender {
    private final StandinServer server;
    /** Plain text of every message received, oldest first. */
    public final List<String> messages = new ArrayList<>();

    StandinConsole(StandinServer server) {
        this.server = server;
    }

    @Override public String getName() { return "console"; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public Set<PermissionAttachmentInfo> getEffectivePermissions() { return Set.of(); }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        server.print(getName(), text);
    }
}
