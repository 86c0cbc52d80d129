/*
 * Stand-in for the Bukkit/Spigot server, which no registry here serves; not Bukkit's code. It runs
 * in a server folder, loads plug-ins from their plugin.yml (onLoad on all, then onEnable), runs
 * ticks, 20 a second, and takes console lines; see README.md. Tests drive it in-process.
 */
package org.bukkit;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
	private static final String LINES = "Console lines: /<command>, <player> /<command>, join|quit|op <player>,"
			+ " tp <player> <x> <y> <z>, hit <attacker> <victim>, tab <player> <command line>,"
			+ " region <id> <x1> <y1> <z1> <x2> <y2> <z2> <flag> (with --worldguard), reload, stop";
	/**
	 * Every line the server printed, for tests to read.
	 */
	public final List<String> output = new CopyOnWriteArrayList<>();
	private final File folder;
	private final List<ClassLoader> loaders = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
	private final Map<String, Player> players = new ConcurrentSkipListMap<>();
	private final Set<String> operators = ConcurrentHashMap.newKeySet();
	private final CommandSender console = new CommandSender("CONSOLE");
	private final List<Task> tasks = new CopyOnWriteArrayList<>();
	private volatile long currentTick;

	public Server(File folder, boolean worldGuard) {
		this.folder = folder;
		Bukkit.server = this;
		if (worldGuard) {
			WorldGuard.reset();
			JavaPlugin plugin = new JavaPlugin() {
			};
			plugin.init(this, new PluginDescriptionFile(new ByteArrayInputStream("name: WorldGuard\nversion: stand-in".getBytes())), null);
			pluginManager.addPlugin(plugin);
		}
	}

	/**
	 * Takes plug-in jars as arguments and the current folder as the server folder, then reads
	 * console lines until stop or the end of input.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s %3$s] %5$s%6$s%n");
		Server server = new Server(new File("."), List.of(args).contains("--worldguard"));
		for (String arg : args) {
			if (!arg.equals("--worldguard")) {
				server.load(new URLClassLoader(new URL[] {new File(arg).toURI().toURL()}, Server.class.getClassLoader()));
			}
		}
		server.start();
		System.out.println(LINES);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			Thread.sleep(50);
			server.tick();
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					server.stop();
					System.exit(0);
				}
				try {
					server.console(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds a plug-in, found through the plugin.yml of its class loader, for start to load.
	 */
	public void load(ClassLoader loader) {
		loaders.add(loader);
	}

	public void start() {
		for (ClassLoader loader : loaders) {
			try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
				PluginDescriptionFile description = new PluginDescriptionFile(in);
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
				plugin.init(this, description, loader);
				// Only the command names from plugin.yml are registered; Bukkit also registers
				// their aliases and a plugin-name-prefixed form.
				description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
				pluginManager.addPlugin(plugin);
			} catch (IOException | ReflectiveOperationException e) {
				throw new IllegalStateException("Could not load a plug-in", e);
			}
		}
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onLoad();
		}
		// Plug-ins are enabled in the order they were added here, without the depend and
		// softdepend ordering Bukkit applies.
		for (Plugin plugin : pluginManager.getPlugins()) {
			((JavaPlugin) plugin).setEnabled(true);
		}
	}

	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			((JavaPlugin) plugin).setEnabled(false);
		}
		pluginManager.unregisterAll();
		commands.clear();
		tasks.clear();
	}

	public void tick() {
		currentTick++;
		for (Task task : tasks) {
			if (task.cancelled) {
				tasks.remove(task);
			} else if (task.next <= currentTick) {
				if (task.period > 0) {
					task.next += task.period;
				} else {
					tasks.remove(task);
				}
				if (task.async) {
					Thread thread = new Thread(task.runnable);
					thread.setDaemon(true);
					thread.start();
				} else {
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						Logger.getLogger("Server").log(Level.WARNING, "A task generated an exception", e);
					}
				}
			}
		}
	}

	public void console(String line) throws IOException {
		if (line.isBlank()) {
			return;
		}
		String[] words = line.trim().split(" +");
		try {
			if (line.startsWith("/")) {
				command(console, line.substring(1), false);
			} else if (words.length > 1 && words[1].startsWith("/")) {
				command(player(words[0]), line.substring(line.indexOf('/') + 1), false);
			} else {
				switch (words[0]) {
				case "join":
					File marker = new File(folder, "world/playerdata/" + words[1] + ".dat");
					Player joining = new Player(words[1], marker.exists());
					joining.setOp(operators.contains(words[1].toLowerCase()));
					marker.getParentFile().mkdirs();
					marker.createNewFile();
					players.put(words[1].toLowerCase(), joining);
					log(words[1] + " joined the game");
					pluginManager.callEvent(new PlayerJoinEvent(joining));
					break;
				case "quit":
					pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
					players.remove(words[1].toLowerCase());
					log(words[1] + " left the game");
					break;
				case "op":
					operators.add(words[1].toLowerCase());
					if (getPlayer(words[1]) != null) {
						getPlayer(words[1]).setOp(true);
					}
					log(words[1] + " is now an operator");
					break;
				case "tp":
					player(words[1]).teleport(new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
							Double.parseDouble(words[4])));
					log(words[1] + " is at " + words[2] + " " + words[3] + " " + words[4]);
					break;
				case "hit":
					EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player(words[1]), player(words[2]));
					pluginManager.callEvent(hit);
					log("hit " + (hit.isCancelled() ? "cancelled" : "not cancelled"));
					break;
				case "tab":
					command(player(words[1]), line.split(" ", 3)[2].replaceFirst("^/", ""), true);
					break;
				case "region":
					Flag<?> flag = pluginManager.getPlugin("WorldGuard") == null ? null
							: WorldGuard.getInstance().getFlagRegistry().get(words[8]);
					if (!(flag instanceof StateFlag)) {
						throw new IllegalArgumentException("No WorldGuard state flag " + words[8]);
					}
					int[] corners = new int[6];
					for (int i = 0; i < 6; i++) {
						corners[i] = Integer.parseInt(words[i + 2]);
					}
					ProtectedCuboidRegion region = new ProtectedCuboidRegion(words[1], corners);
					region.setFlag((StateFlag) flag, StateFlag.State.ALLOW);
					WorldGuard.getInstance().getPlatform().getRegionContainer().getRegions().add(region);
					log("Region " + words[1] + " allows " + words[8]);
					break;
				case "reload":
					stop();
					start();
					log("Reload complete.");
					break;
				default:
					throw new IllegalArgumentException("Unknown line");
				}
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			System.out.println(e.getMessage() + ". " + LINES);
		}
	}

	/**
	 * Runs a command line, or with complete prints its tab completions; the last word may be empty.
	 */
	private void command(CommandSender sender, String commandLine, boolean complete) {
		String[] words = commandLine.split(" ", complete ? -1 : 0);
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			throw new IllegalArgumentException("Unknown command /" + words[0]);
		}
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (complete) {
			// Neither a missing tab completer nor a null result is handled here; Bukkit falls back
			// to online player names in that case.
			say(sender.getName() + " tab", String.join(" ", command.getTabCompleter().onTabComplete(sender, command, words[0], args)));
		} else {
			// The executor's return value is dropped; Bukkit sends the command's usage message
			// when onCommand returns false.
			command.getExecutor().onCommand(sender, command, words[0], args);
		}
	}

	private Player player(String name) {
		Player player = getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException("No player " + name + " is online");
		}
		return player;
	}

	/**
	 * Prints what a player or the console is sent, with its name.
	 */
	public void say(String to, String text) {
		log("[" + to + "] " + text);
	}

	private void log(String line) {
		System.out.println(line);
		output.add(line);
	}

	/**
	 * The default that the loaded plugin.yml files give a permission node; op when none names it.
	 */
	public String getPermissionDefault(String node) {
		for (Plugin plugin : pluginManager.getPlugins()) {
			Map<String, Object> permission = plugin.getDescription().getPermissions().get(node);
			if (permission != null && permission.containsKey("default")) {
				return String.valueOf(permission.get("default"));
			}
		}
		return "op";
	}

	public File getWorldContainer() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public Collection<? extends Player> getOnlinePlayers() {
		// This is a snapshot copy, unlike Bukkit, whose online player collection is a view that
		// follows joins and quits.
		return List.copyOf(players.values());
	}

	/**
	 * Only exact, case-insensitive names match here, unlike Bukkit's getPlayer(String), which also
	 * finds the closest online name starting with the given text.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Player getPlayer(UUID id) {
		return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
	}

	private BukkitTask schedule(Runnable runnable, long delay, long period, boolean async) {
		Task task = new Task(runnable, currentTick + Math.max(delay, 1), period, async);
		tasks.add(task);
		return task;
	}

	private final BukkitScheduler scheduler = new BukkitScheduler() {
		@Override
		public BukkitTask runTask(Plugin plugin, Runnable task) {
			return schedule(task, 0, 0, false);
		}

		@Override
		public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
			return schedule(task, delay, 0, false);
		}

		@Override
		public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
			return schedule(task, delay, period, false);
		}

		@Override
		public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
			return schedule(task, 0, 0, true);
		}

		@Override
		public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
			return schedule(task, delay, period, true);
		}
	};

	/**
	 * A task due at tick next, then every period ticks when period is above zero.
	 */
	private static final class Task implements BukkitTask {
		private final Runnable runnable;
		private final long period;
		private final boolean async;
		private long next;
		private volatile boolean cancelled;

		private Task(Runnable runnable, long next, long period, boolean async) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
			this.async = async;
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}
}
