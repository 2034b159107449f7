package at.dalradex.vocabtrainer;

import at.dalradex.vocabtrainer.command.CommandMain;
import at.dalradex.vocabtrainer.command.Creator;
import at.dalradex.vocabtrainer.vocab.Vocab;
import at.dalradex.vocabtrainer.vocab.VocabPack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class VocabTrainer extends JavaPlugin {
		
	private Logger log = Logger.getLogger("Minecraft");
	private static List<VocabPack> packs;
	/**
	 * Active quiz sessions, keyed by player name.
	 */
	private static Map<String, TrainManager> groups;
	private static boolean shuffle, whiteSpace;
				
	public void onEnable() {
		// Loads the configuration - settings
		this.saveDefaultConfig();
		this.getConfig().options().copyDefaults(true);
		shuffle = getConfig().getBoolean("settings.shuffle");
		whiteSpace = getConfig().getBoolean("settings.whitespace");
		
		packs = this.initializePacks();
		groups = new HashMap<String, TrainManager>();
		Creator.initialize();
		
		getCommand("vocab").setExecutor(new CommandMain());
		getServer().getPluginManager().registerEvents(new Creator(), this);
	}
	    
	public void onDisable() {
		// Must run before packs is set to null, because savePacks iterates it.
		savePacks();
		packs = null;
		groups = null;
		Creator.free();
	}
		
	// Initializes the available packs.
	private List<VocabPack> initializePacks() {
		List<VocabPack> packs = new ArrayList<VocabPack>();
		
		// A missing folder is created, and the plugin starts with no packs.
		if (!new File("plugins/VocabTrainer/packs/").exists()) {
			new File("plugins/VocabTrainer/packs/").mkdir();
			return packs;
		}
		
		for (File file : new File("plugins/VocabTrainer/packs/").listFiles()) {
			if (!file.getName().endsWith(".txt")) continue;
			try {
				Scanner scan = new Scanner(file);
				// Drops the ".txt" extension, e.g. "animals.txt" becomes pack "animals".
				VocabPack pack = new VocabPack(file.getName().substring(0, file.getName().length() - 4));
				String line;
				while(scan.hasNextLine()) {
					// Strips carriage returns so files with Windows line endings parse like the
					// others.
					line = scan.nextLine().replaceAll("\r", "");
					// Lines starting with "#" and lines made only of spaces are skipped.
					if (line.startsWith("#") || line.replaceAll(" ", "").isEmpty()) continue;
					// Line format is question|solutions|points. With limit 0, trailing empty
					// fields are dropped, so "cat|" has length 1 and gets no solutions.
					String[] parts = line.split("\\|", 0);
					Vocab vocab = new Vocab(parts[0]);
					//Find solutions and possibly assigned number of points.
					switch (parts.length) {
					// Deliberately falls through into case 2, so a three-field line gets both its
					// points and its solutions.
					case 3:
						try {
							// Spaces and parentheses are removed first, so "(2)" and " 2 " both
							// parse as 2.
							vocab.setPoints(Integer.parseInt(parts[2].replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "")));
						} catch (NumberFormatException e) {
							log.severe("File: " + file.getName() + ", Vocab: " + String.join("<n>", vocab.getQuestion()) 
									+ ", could not read points: " + parts[2] + ". Setting it to 1.");
						}
					case 2:
						// Normalises "; " to ";" first, so "Hund; Hunde" and "Hund;Hunde" both
						// give the solutions Hund and Hunde.
						vocab.addSolutions(parts[1].replaceAll("; ", ";").split(";"));
						break;
					}
					pack.addVocab(vocab);
				}
				scan.close();
				packs.add(pack);
				log.info("Initialized " + pack.getName() + " packet.");
			} catch (FileNotFoundException e) {
				log.severe("[VocabTrainer] Could not find " + file.getName() + "!");
			}
		}
		return packs;
	}
	
	/**
	 * Saves all packs to a .txt file.
	 */
	public void savePacks() {
		if (!new File("plugins/VocabTrainer/packs/").exists()) {
			new File("plugins/VocabTrainer/packs/").mkdir();
		} 
		// Each pack is written as one vocab per line, overwriting its file.
		for (VocabPack pack : packs) {
			try {
				Formatter formatter = new Formatter(new File("plugins/VocabTrainer/packs/"+pack.getName()+".txt"));
				StringBuilder sb = new StringBuilder();
				for (Vocab vocab : pack.getVocabs()) {
					sb.append(vocab.toString());
					sb.append("\n");
				}
				// Drops the final newline. An empty pack is written as an empty file.
				formatter.format("%s", sb.substring(0, Math.max(0, sb.length()-1))); 
				formatter.flush();
				formatter.close();
			} catch (FileNotFoundException e) {
				log.severe(pack.getName() + ".txt file not found, coult not save pack.");
			} catch (Exception e) {
				log.severe(pack.getName() + ".txt could not be saved: " + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * @return A list of the available packs.
	 */
	public static List<VocabPack> getPacks() {
		return packs;
	}
	
	/**
	 * Adds a new group to the current groups in the trainer, becoming online.
	 * @param player The player who belongs to the new TrainManager.
	 * @return True if the group could be added, false otherwise.
	 */
	public static boolean addPlayerToGroup(Player player, VocabPack pack) {
		// A player can hold only one session, and an existing one is kept.
		if (groups.containsKey(player.getName())) {
			return false;
		}
		groups.put(player.getName(), new TrainManager(player, pack));
		return true;
	}
	
	/**
	 * Removes a player from a group, making him visible for other players.
	 * @param player The player to be removed from a group.
	 * @return True if the player could be removed, false otherwise.
	 */
	public static boolean removePlayerFromGroup(String player) {
		if (!groups.containsKey(player)) return false;
		groups.remove(player);
		return true;
	}
	
	/**
	 * 
	 * @return The maps of groups currently active.
	 */
	public static Map<String, TrainManager> getGroups() {
		return groups;
	}
	
	/**
	 * Adds a package to the packs
	 * @param pack The pack to be added.
	 */
	public static void addPackage(VocabPack pack) {
		packs.add(pack);
	}
	
	/**
	 * 
	 * @param name The name of the file to be checked for.
	 * @return Whether the vocab pack exists or not.
	 */
	public static boolean containsPack(String name) {
		if (getPack(name) != null) return true;
		return false;
	}
	
	/**
	 * Searches for the package with name <name> and returns that package, if found.
	 * @param name The name of the pack.
	 * @return The packet with name <name> or null if not existing.
	 */
	public static VocabPack getPack(String name) {
		for (int x = 0; x < packs.size(); x++) {
			// Case-insensitive, and the first match wins.
			if (packs.get(x).getName().equalsIgnoreCase(name)) {
				return packs.get(x);
			}
		}
		return null;
	}
	
	/**
	 * Starts the quiz
	 * @param player The player starting the quiz.
	 * @param args The command arguments: pack names, optionally followed by an amount.
	 */
	public static void startQuiz(Player player, String[] args) {
		if (isPlayerActive(player.getName())) {
			player.sendMessage(ChatColor.RED + "Can't start a quiz right now!");
		} else {
			int amount = -1;
			// args[0] is the subcommand. The combined pack is named after the first pack argument.
			VocabPack pack = new VocabPack(args[1]);
			for (int x = 1; x < args.length; x++) {
				VocabPack tmp = VocabTrainer.getPack(args[x]);
				if (tmp != null) {
					pack.melt(tmp.copy());
				} else {
					// Only the last argument may be an amount. Example: "start animals food 10"
					// merges animals and food, with amount 10. It stays -1 when none is given.
					if (x == args.length-1) {
						try {
							amount = Integer.parseInt(args[x]);
						} catch (Exception e) {
							player.sendMessage(ChatColor.RED + "Couldn't do anything with " + ChatColor.DARK_RED + args[x] + ChatColor.RED + ".");
						}
					} else {
						player.sendMessage(ChatColor.RED + "Could not find " + ChatColor.DARK_RED + args[x] + ChatColor.RED + ".");
					}
				}
			}
			// No argument matched a pack, so no session is started.
			if (pack.getVocabs().size() == 0) {
				player.sendMessage(ChatColor.RED + "Please try again.");
				return;
			}
			TrainManager tm = new TrainManager(player, pack.copy(amount));
			// The constructor has already asked the first question. A session that ended
			// immediately on an empty pack is not registered.
			if (!tm.isFinished()) groups.put(player.getName(), tm);
		}
	}
	
	/**
	 * @param sender The player who ended the quiz.
	 * Removes the player from the list of training players.
	 */
	public static void endQuiz(CommandSender sender) {
		// No message is sent for names without a session, e.g. when start() ends a session before
		// startQuiz registers it.
		if (getGroups().containsKey(sender.getName())) {
			groups.remove(sender.getName());
			sender.sendMessage(ChatColor.GOLD + "You are now visible to the chat again.");
		}
	}
	
	/**
	 * @return Whether mix or not.
	 */
	public static boolean isShuffled() {
		return shuffle;
	}
	
	/**
	 * @return Whether the whitespace setting is enabled.
	 */
	public static boolean isWhitespaceEnabled() {
		return whiteSpace;
	}
	
	/**
	 * Checks if the player is active within some VocabTrainer modes, such as quizzing or creating a pack.
	 * @param playerName The player to check for.
	 * @return Whether he is active or not.
	 */
	public static boolean isPlayerActive(String playerName) {
		// Active covers quizzing and both of Creator's creation states.
		if (groups.containsKey(playerName) || Creator.getNameMissing().contains(playerName) || Creator.getTmp().containsKey(playerName)) {
			return true;
		}
		return false;
	}
	
}
