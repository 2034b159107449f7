// Stand-in for the Bukkit server: loads the plug-ins in plugins/, reads "<name> <text>" lines
// from standard input as players' (or the console's) commands and chat, prints each message a
// sender receives as "[name] text", and disables the plug-ins at "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Set<String> playerPermissions = new HashSet<String>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final CommandSender console = new Sender("CONSOLE", true);

	/**
	 * @param out Where the messages that senders receive are printed.
	 */
	public Server(PrintStream out) {
		this.out = out;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		File folder = new File("plugins");
		folder.mkdirs();
		for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			try {
				server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
			} catch (Exception e) {
				System.err.println("Could not load " + jar.getName() + ":");
				e.printStackTrace();
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.disable();
	}

	/**
	 * Enables the plug-in whose plugin.yml the loader holds, with its commands and permissions.
	 */
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
		for (Object command : declared.keySet()) {
			commands.put(command.toString().toLowerCase(), new PluginCommand());
		}
		Map<?, ?> permissions = (Map<?, ?>) description.getOrDefault("permissions", Map.of());
		for (Map.Entry<?, ?> permission : permissions.entrySet()) {
			if (permission.getValue() instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) permission.getValue()).get("default"))) {
				playerPermissions.add(permission.getKey().toString());
			}
		}
		JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader)
				.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		plugin.init(this, new File("plugins", name));
		plugin.onEnable();
		plugins.add(plugin);
		out.println("Enabled " + name + " " + description.get("version") + ".");
	}

	/**
	 * One line of input: "<name> <text>", where the name "console" is the server console. A text
	 * starting with "/" (for the console, any text) is a command, one ending in a tab asks for
	 * completion; any other text is chat.
	 */
	public void handle(String line) {
		String[] parts = line.split(" ", 2);
		String text = parts.length > 1 ? parts[1] : "";
		if (parts[0].equals("console")) {
			command(console, text.startsWith("/") ? text.substring(1) : text);
			return;
		}
		Player player = players.computeIfAbsent(parts[0], OnlinePlayer::new);
		if (text.startsWith("/")) {
			command(player, text.substring(1));
		} else {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				for (Player receiver : players.values()) {
					receiver.sendMessage("<" + player.getName() + "> " + text);
				}
			}
		}
	}

	private void command(CommandSender sender, String text) {
		boolean tab = text.endsWith("\t");
		String[] words = (tab ? text.substring(0, text.length() - 1) : text).split(" ", -1);
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null || command.getExecutor() == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (tab) {
			sender.sendMessage(String.join(" ", ((TabCompleter) command.getExecutor()).onTabComplete(sender, command, words[0], args)));
		} else {
			command.getExecutor().onCommand(sender, command, words[0], args);
		}
	}

	/**
	 * Disables every plug-in, as the server does when it stops.
	 */
	public void disable() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	private class Sender implements CommandSender {

		private final String name;
		private final boolean console;

		Sender(String name, boolean console) {
			this.name = name;
			this.console = console;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			return console || playerPermissions.contains(permission);
		}
	}

	private class OnlinePlayer extends Sender implements Player {

		OnlinePlayer(String name) {
			super(name, false);
		}
	}
}
