/*
 * Runs a chat-driven wizard that builds vocab packs. While a player is active, their chat is
 * cancelled and each message is fed through a small per-player state machine. The three static
 * collections hold that state: naming the pack, adding questions, then adding solutions and points
 * to the pending question. The addPlayer overloads enter a player at the naming or question stage,
 * "#" ends the session and "#undo" steps back one stage. The collections are null until initialize
 * runs and again after free.
 */
package at.dalradex.vocabtrainer.command;

import at.dalradex.vocabtrainer.VocabTrainer;
import at.dalradex.vocabtrainer.vocab.Vocab;
import at.dalradex.vocabtrainer.vocab.VocabPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Creator implements Listener {

	/**
	 * Players who still have to type a pack name; while listed, their next plain message is taken
	 * as the name.
	 */
	private static List<String>				nameMissing;
	/**
	 * Pack under construction for each player, keyed by player name; it is present from naming
	 * until "#".
	 */
	private static Map<String, VocabPack>	tmp;
	/**
	 * Question still receiving solutions and points; it moves into the player's pack from tmp once
	 * points are set.
	 */
	private static Map<String, Vocab>		tmpVocab;

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent evt) {
		String name = evt.getPlayer().getName();
		if (!VocabTrainer.isPlayerActive(name)) {
			return;
		}

		// Cancelling keeps the message from being broadcast, so the wizard input stays private to
		// the player.
		evt.setCancelled(true);
		final Player p = evt.getPlayer();
		String msg = evt.getMessage();

		// Twenty empty lines scroll earlier chat out of view before the next prompt.
		if (VocabTrainer.isWhitespaceEnabled()) {
			for (int x = 0; x < 20; x++) {
				p.sendMessage("");
			}
		}

		// Players in a group have the message passed to that group's answerMade instead, so quiz
		// answers take priority over any creation step.
		if (VocabTrainer.getGroups().containsKey(name)) {
			VocabTrainer.getGroups().get(name).answerMade(evt.getMessage());
			return;
		}

		if (msg.equals("#")) {
			if (tmp.containsKey(name)) {
				p.sendMessage(ChatColor.GREEN + "Created " + ChatColor.DARK_GREEN + tmp.get(name).getName() + ChatColor.GREEN + " with " + tmp.get(name).getVocabs().size()
						+ " questions.");
				// The contains check stops a pack opened through addPlayer(String, VocabPack) from
				// being added to the list a second time.
				if (!VocabTrainer.getPacks().contains(tmp.get(name))) VocabTrainer.addPackage(tmp.get(name));
			} else {
				p.sendMessage(ChatColor.RED + "Process cancelled!");
			}

			// All three entries are cleared so no state carries into the player's next session.
			nameMissing.remove(name);
			tmp.remove(name);
			tmpVocab.remove(name);

			p.sendMessage(ChatColor.GOLD + "You are now visible to the chat!");
		} else if (msg.equalsIgnoreCase("#undo")) {
			if (nameMissing.contains(name)) {
				p.sendMessage(ChatColor.RED + "You reached the first step. " + ChatColor.DARK_RED + "Name" + ChatColor.RED + " your project.");
			} else if (tmp.containsKey(name) && !tmpVocab.containsKey(name)) {
				if (tmp.get(name).getVocabs().size() > 0) {
					Vocab vocab = tmp.get(name).getVocabs().get((tmp.get(name).getVocabs().size() - 1));
					tmp.get(name).getVocabs().remove((tmp.get(name).getVocabs().size() - 1));
					tmpVocab.put(name, vocab);

					p.sendMessage(ChatColor.RED + "Undo: Setting points for " + ChatColor.DARK_RED + String.join("<n>", vocab.getQuestion()) + ChatColor.RED + ".");
					p.sendMessage(ChatColor.GOLD + "You can add another " + ChatColor.YELLOW + "solution" + ChatColor.GOLD + ", set points (eg. " + ChatColor.YELLOW + "(1)"
							+ ChatColor.GOLD + ") or " + ChatColor.YELLOW + "#undo" + ChatColor.GOLD + ".");
				} else {
					p.sendMessage(ChatColor.RED + "Undo: Setting name for the vocab pack to " + ChatColor.DARK_RED + tmp.get(name).getName() + ChatColor.RED + ".");
					tmp.remove(name);
					nameMissing.add(name);
				}
			} else if (tmp.containsKey(name) && tmpVocab.containsKey(name)) {
				// A pending question loses its last solution first; once it has none, the question
				// itself is discarded.
				Vocab vocab = tmpVocab.get(name);
				int size = vocab.getSolutions().size();
				if (size > 0) {
					p.sendMessage(ChatColor.RED + "Undo: Removed solution " + ChatColor.DARK_RED + vocab.getSolutions().get(size - 1) + ChatColor.RED + ".");
					tmpVocab.get(name).getSolutions().remove(size - 1);
					// The pre-decrement yields the count left after removal: with 2 solutions, 1
					// remains, so the prompt still offers points.
					if (--size > 0) {
						p.sendMessage(ChatColor.GOLD + "You can add another " + ChatColor.YELLOW + "solution" + ChatColor.GOLD + ", set points (eg. " + ChatColor.YELLOW + "(1)"
								+ ChatColor.GOLD + ") or " + ChatColor.YELLOW + "#undo");
					} else {
						p.sendMessage(ChatColor.GOLD + "Add a " + ChatColor.YELLOW + "solution" + ChatColor.GOLD + " or " + ChatColor.YELLOW + "#undo" + ChatColor.GOLD + ".");
					}
				} else {
					p.sendMessage(ChatColor.RED + "Undo: Removed question " + ChatColor.DARK_RED + String.join("<n>", vocab.getQuestion()) + ChatColor.RED + ".");
					tmpVocab.remove(name);
					p.sendMessage(ChatColor.GOLD + "Enter a new " + ChatColor.YELLOW + "question" + ChatColor.GOLD + ", " + ChatColor.YELLOW + "#undo" + ChatColor.GOLD
							+ " or quit via '" + ChatColor.YELLOW + "#" + ChatColor.GOLD + "'.");
				}
			}
		} else if (nameMissing.contains(name)) {
			// Spaces are stripped, so "My Pack" becomes "MyPack". A taken name returns early and
			// leaves the player in the naming step.
			String packName = msg.replaceAll(" ", "");
			if (VocabTrainer.containsPack(packName)) {
				p.sendMessage(ChatColor.DARK_RED + packName + ChatColor.RED + " already exists! Choose another name!");
				return;
			}

			tmp.put(name, new VocabPack(packName));
			nameMissing.remove(name);

			p.sendMessage(ChatColor.GREEN + "Named the package " + ChatColor.DARK_GREEN + packName + ChatColor.GREEN + ".");
			p.sendMessage(ChatColor.GOLD + "You can now add your first " + ChatColor.YELLOW + "question" + ChatColor.GOLD + ".");
		} else {
			if (tmpVocab.containsKey(name)) {
				// Points are accepted only once at least one solution exists. Without one, "(3)"
				// falls through and is stored as a solution. Spaces are removed first, so "( 3 )"
				// is read as "(3)".
				if (msg.replaceAll(" ", "").startsWith("(") && msg.replaceAll(" ", "").endsWith(")") && tmpVocab.get(name).getSolutions().size() > 0) {
					try {
						// "(-2)" parses to -2, while "(a)" throws and only prints the hint; the
						// question stays pending either way.
						int points = Integer.parseInt(msg.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", ""));
						tmpVocab.get(name).setPoints(points);

						p.sendMessage(ChatColor.GOLD + "--------------------------");

						// The number shown is size + 1 because the vocab is added on the next
						// line. The pipes from Vocab.toString are shown as " - ".
						p.sendMessage(ChatColor.GREEN + "Added " + (tmp.get(name).getVocabs().size() + 1) + ". vocab: " + ChatColor.DARK_GREEN
								+ tmpVocab.get(name).toString().replaceAll("\\|", " - "));
						tmp.get(name).addVocab(tmpVocab.get(name));
						tmpVocab.remove(name);
						p.sendMessage(ChatColor.GOLD + "You can add another " + ChatColor.YELLOW + "question" + ChatColor.GOLD + ", " + ChatColor.YELLOW + "#undo" + ChatColor.GOLD
								+ " or exit via \"" + ChatColor.YELLOW + "#" + ChatColor.GOLD + "\".");
					} catch (NumberFormatException e) {
						p.sendMessage(ChatColor.RED + "Between the brackets has to be a number (eg. (1))");
					}
				} else {
					// Vocab.toString joins solutions with "; ", so a semicolon inside a solution
					// could not be told apart from that separator. The echo marks each one in red.
					if (msg.contains(";")) {
						StringBuilder sb = new StringBuilder();
						for (char c : msg.toCharArray()) {
							if (c == ';') {
								sb.append(ChatColor.RED + ";" + ChatColor.DARK_RED);
							} else {
								sb.append(c);
							}
						}
						p.sendMessage(ChatColor.RED + "Semicolons may not be used! (" + ChatColor.DARK_RED + sb.toString() + ")");
						return;
					}

					tmpVocab.get(name).addSolution(msg);
					p.sendMessage(ChatColor.GREEN + "Added " + ChatColor.DARK_GREEN + msg + ChatColor.GREEN + " as a solution.");
					p.sendMessage(ChatColor.GOLD + "You can add another " + ChatColor.YELLOW + "solution" + ChatColor.GOLD + " or set the points (eg. " + ChatColor.YELLOW + "(1)"
							+ ChatColor.GOLD + ").");
				}
			} else {
				// With no pending question, any other message starts a new one; "<n>" in it splits
				// the question into lines through the Vocab constructor.
				tmpVocab.put(name, new Vocab(msg));
				p.sendMessage(ChatColor.GREEN + "Added " + ChatColor.DARK_GREEN + msg + ChatColor.GREEN + " as a new question.");
				p.sendMessage(ChatColor.GOLD + "You can add " + ChatColor.YELLOW + "solutions" + ChatColor.GOLD + ".");
			}
		}
	}

	/**
	 * Starts a session at the naming step; the next plain message becomes the pack name.
	 */
	public static void addPlayer(String player) {
		Player p = Bukkit.getPlayer(player);
		nameMissing.add(player);
		if (VocabTrainer.isWhitespaceEnabled()) {
			for (int x = 0; x < 20; x++) {
				p.sendMessage("");
			}
		}
		p.sendMessage(ChatColor.GOLD + "You are now in the tmp chat, no one will hear you. Exit via '" + ChatColor.YELLOW + "#" + ChatColor.GOLD + "'.");
		p.sendMessage("");
		p.sendMessage(ChatColor.GOLD + "What is the " + ChatColor.YELLOW + "name" + ChatColor.GOLD + " of that packet going to be?");
	}

	/**
	 * Takes the name directly. If it is already taken, the player falls back to the naming step;
	 * otherwise naming is skipped and questions can be added at once.
	 */
	public static void addPlayer(String player, String packName) {
		Player p = Bukkit.getPlayer(player);
		if (VocabTrainer.isWhitespaceEnabled()) {
			for (int x = 0; x < 20; x++) {
				p.sendMessage("");
			}
		}
		p.sendMessage("");
		p.sendMessage(ChatColor.GOLD + "You are now in the tmp chat, no one will hear you. To exit, type in \"" + ChatColor.YELLOW + "#" + ChatColor.GOLD + "\".");

		if (VocabTrainer.containsPack(packName)) {
			p.sendMessage(ChatColor.DARK_RED + packName + ChatColor.RED + " already exists! Choose another name!");
			nameMissing.add(player);
		} else {
			p.sendMessage(ChatColor.GREEN + "Add a new " + ChatColor.DARK_GREEN + "question" + ChatColor.GREEN + " to " + packName + ".");
			tmp.put(player, new VocabPack(packName));
		}
	}

	/**
	 * Adds to an existing pack object, which "#" leaves in the list of packs.
	 */
	public static void addPlayer(String player, VocabPack pack) {
		Player p = Bukkit.getPlayer(player);
		p.sendMessage(ChatColor.GOLD + "You are now in the tmp chat, no one will hear you. To exit, type in \"" + ChatColor.YELLOW + "#" + ChatColor.GOLD + "\".");

		// Questions then go into the given pack object itself, so they appear in it as each one is
		// confirmed.
		tmp.put(player, pack);

		p.sendMessage("");
		p.sendMessage(ChatColor.GOLD + "Add a new " + ChatColor.YELLOW + "question" + ChatColor.GOLD + " to the pack.");
	}

	/**
	 * Must run before any chat event or addPlayer call, because every handler path dereferences
	 * these collections.
	 */
	public static void initialize() {
		tmp = new HashMap<String, VocabPack>();
		tmpVocab = new HashMap<String, Vocab>();
		nameMissing = new ArrayList<String>();
	}

	/**
	 * After this, onPlayerChat and addPlayer throw NullPointerException until initialize runs
	 * again.
	 */
	public static void free() {
		tmp = null;
		tmpVocab = null;
		nameMissing = null;
	}

	/**
	 * These getters return the live collections, so callers change wizard state directly.
	 */
	public static List<String> getNameMissing() {
		return nameMissing;
	}

	public static Map<String, VocabPack> getTmp() {
		return tmp;
	}

	public static Map<String, Vocab> getTmpVocab() {
		return tmpVocab;
	}
}
