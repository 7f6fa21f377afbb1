/*
 * The example start (see README): runs a stand-in server in a folder, loads and enables the plug-in
 * jar named on the command line, puts Steve, Alex and the operator Admin online at 0 64 0, ticks 20
 * times a second and reads "<player> <action>" lines from standard input until it ends.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.plugin.Plugin;

public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Main <plugin.jar> [server folder]");
            System.exit(2);
        }
        StandinServer server = new StandinServer(new File(args.length > 1 ? args[1] : "server"), true, System.out::println);
        server.vault.startingBalance = 10000;
        Plugin plugin = server.loadPlugin(new File(args[0]));
        server.enablePlugin(plugin);
        server.join("Steve", false);
        server.join("Alex", false);
        server.join("Admin", true);

        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (server) {
                    server.tick();
                    for (StandinPlayer p : server.getOnlinePlayers()) {
                        if (p.particles > 0) server.print(p.getName(), "(particles) " + p.particles);
                        p.particles = 0;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        ticker.setDaemon(true);
        ticker.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            synchronized (server) {
                try {
                    run(server, line);
                } catch (RuntimeException e) {
                    System.out.println("! " + line + ": " + e);
                }
            }
            // Leaves the server a few ticks for what the line scheduled (menus open on the next tick).
            Thread.sleep(150);
        }
        Thread.sleep(500);
        synchronized (server) {
            server.disablePlugin(plugin);
        }
        System.exit(0);
    }

    private static void run(StandinServer server, String line) {
        String[] w = line.split("\\s+");
        String who = w[0];
        List<String> rest = Arrays.asList(w).subList(1, w.length);
        CommandSender sender = who.equalsIgnoreCase("console") ? server.console : server.getPlayerExact(who);
        if (sender == null || rest.isEmpty()) { System.out.println("! unknown player or no action: " + line); return; }
        String action = rest.get(0);
        if (action.startsWith("/")) { server.dispatch(sender, line.substring(line.indexOf('/'))); return; }
        if (action.equals("tab")) {
            server.print(who, "(tab) " + String.join(", ", server.tabComplete(sender, line.substring(line.indexOf('/')))));
            return;
        }
        if (!(sender instanceof StandinPlayer p)) { System.out.println("! only players can " + action); return; }
        Block b = List.of("leftclick", "rightclick", "break", "place").contains(action) && rest.size() >= 4 ? server.world.getBlockAt(Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2)), Integer.parseInt(rest.get(3))) : null;
        switch (action) {
            case "click" -> {
                boolean right = rest.contains("right"), shift = rest.contains("shift");
                p.clickMenu(Integer.parseInt(rest.get(1)), shift ? (right ? ClickType.SHIFT_RIGHT : ClickType.SHIFT_LEFT) : right ? ClickType.RIGHT : ClickType.LEFT);
            }
            case "move" -> p.move(Double.parseDouble(rest.get(1)), Double.parseDouble(rest.get(2)), Double.parseDouble(rest.get(3)));
            case "leftclick" -> p.click(Action.LEFT_CLICK_BLOCK, b);
            case "rightclick" -> p.click(Action.RIGHT_CLICK_BLOCK, b);
            case "break" -> p.breakBlock(b);
            case "place" -> p.placeBlock(b, Material.valueOf(rest.get(4).toUpperCase(Locale.ROOT)));
            case "quit" -> server.quit(p);
            default -> System.out.println("! unknown action: " + line);
        }
    }
}
