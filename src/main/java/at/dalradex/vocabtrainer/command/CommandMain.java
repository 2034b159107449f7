/*
 * Handles the /vocab command and its tab completion, choosing a branch by the first argument:
 * list, create, add, search, delete or start. It reads the shared pack list and quiz groups held
 * statically by VocabTrainer and the pending packs held by Creator, and passes creation to Creator
 * and quizzing to VocabTrainer.startQuiz. A player already quizzing or creating is turned away
 * before any branch runs, and anything that matches no branch falls through to the help menu.
 */
package at.dalradex.vocabtrainer.command;

import at.dalradex.vocabtrainer.VocabTrainer;
import at.dalradex.vocabtrainer.vocab.Vocab;
import at.dalradex.vocabtrainer.vocab.VocabPack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CommandMain implements CommandExecutor, TabCompleter {
	
	/**
	 * Each help line is framed as gray "/vocab ", the green usage text, then a gray ": " before
	 * the description.
	 */
	private String prefix = ChatColor.GRAY + "/vocab " + ChatColor.GREEN, suffix = ChatColor.GRAY + ": ";
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		//Permission.
		if (!sender.hasPermission("vocabtrainer.commands.create") || !sender.hasPermission("vocabtrainer.commands.study")) {
			sender.sendMessage(ChatColor.RED + "Sorry, no permission for you!");
		}
		
		//Is player active?
		if (VocabTrainer.isPlayerActive(sender.getName())){
			sender.sendMessage(ChatColor.RED + "Can't perform commands at the moment!");
			// Returning true tells Bukkit the command was handled, so it prints no usage text of
			// its own.
			return true;
		}
		
		//Pick the right way ;)
		if (args.length > 0) {
			// Listing needs either permission, unlike the other branches, which need a specific
			// one.
			if (args[0].equalsIgnoreCase("list") && (sender.hasPermission("vocabtrainer.commands.study")
					|| sender.hasPermission("vocabtrainer.commands.create"))) {
				sender.sendMessage("----------[ " + VocabTrainer.getPacks().size() + (VocabTrainer.getPacks().size() == 1 ? " pack" : " packs") + " ]----------");
				for (VocabPack pack : VocabTrainer.getPacks()) {
					int size = pack.getVocabs().size();
					sender.sendMessage(ChatColor.GREEN + pack.getName() + ChatColor.DARK_GREEN + ": " +
							size + " question" + (size != 1 ? "s." : "."));
				}
				return true;
			}
			// With a name the pack name goes to Creator; without one the one-argument overload is
			// called.
			if (args[0].equalsIgnoreCase("create") && sender.hasPermission("vocabtrainer.commands.create") && sender instanceof Player) {
				if (args.length > 1) {
					Creator.addPlayer(sender.getName(), args[1]);
				} else {
					Creator.addPlayer(sender.getName());
				}
				return true;
			}
			// The pack is looked up by name ignoring case, so "add Animals" finds a pack saved as
			// "animals".
			if (args[0].equalsIgnoreCase("add") && sender.hasPermission("vocabtrainer.commands.create") && args.length > 1 && sender instanceof Player) {
				VocabPack pack = VocabTrainer.getPack(args[1]);
				if (pack == null) {
					sender.sendMessage(ChatColor.RED + "Could not find " + ChatColor.DARK_RED + args[1] + ChatColor.RED + ".");
				} else {
					Creator.addPlayer(sender.getName(), pack);
				}
				return true;
			}
			if (args[0].equalsIgnoreCase("search") && sender.hasPermission("vocabtrainer.commands.study") && args.length > 1) {
				// The words after "search" are joined with single spaces, so "search ice cream"
				// searches for "ice cream".
				String word = args[1];
				for (int x = 2; x < args.length; x++) {
					word += " " + args[x];
				}
				sender.sendMessage(ChatColor.GOLD + "Searching for " + ChatColor.YELLOW + word + ChatColor.GREEN + ".");
				boolean foundSomething = false;
				for (VocabPack pack : VocabTrainer.getPacks()) {
					List<Vocab> vocabs = pack.getWord(word);
					if (vocabs.size() != 0) {
						foundSomething = true;
						sender.sendMessage(ChatColor.GOLD + "Found " + vocabs.size() + (vocabs.size() == 1 ? " word" : " words") +
								" in " + ChatColor.YELLOW + pack.getName() + ChatColor.GOLD + ".");
						for (Vocab vocab : vocabs) {
							// A vocab's text form separates its parts with "|", as in the pack
							// files, and each separator is shown as a gold dash.
							sender.sendMessage(ChatColor.DARK_GREEN + vocab.toString().replaceAll("\\|", ChatColor.GOLD + " - " + ChatColor.GREEN));
						}
					}
				}
				if (!foundSomething) {
					sender.sendMessage(ChatColor.RED + "Could not find anything.");
				}
				return true;
			}
			// Deletion is refused while any quiz group or any pack in Creator's pending map has
			// the same name, ignoring case. A quiz pack is named after the first pack given to
			// start, so that is the name compared here.
			if (args[0].equalsIgnoreCase("delete") && sender.hasPermission("vocabtrainer.commands.create") && args.length > 1) {
				if (!VocabTrainer.containsPack(args[1])) {
					sender.sendMessage(ChatColor.RED + args[1] + " does not exist.");
					return true;
				}
				//Check if group using vocab pack, or a player adding to it
				for (String s : VocabTrainer.getGroups().keySet()) {
					if (VocabTrainer.getGroups().get(s).getVocabPack().getName().equalsIgnoreCase(args[1])) {
						sender.sendMessage(ChatColor.RED + s + " is using the " + args[1] + " pack, sorry.");
						return true;
					}
				}
				for (String s : Creator.getTmp().keySet()) {
					if (Creator.getTmp().get(s).getName().equalsIgnoreCase(args[1])) {
						sender.sendMessage(ChatColor.RED + s + " is using the " + args[1] + " pack, sorry.");
						return true;
					}
				}
				for (VocabPack pack : VocabTrainer.getPacks()) {
					if (pack.getName().equalsIgnoreCase(args[1])) {
						// Removing from the list inside the for-each is only possible because the
						// method returns at once; continuing the loop would throw a
						// ConcurrentModificationException.
						VocabTrainer.getPacks().remove(pack);
						// The stored pack name is used rather than the typed one, so the path
						// matches the file that savePacks writes.
						new File("plugins/VocabTrainer/packs/"+pack.getName()+".txt").delete();
						sender.sendMessage(ChatColor.GREEN + args[1] + " removed successfully!");
						return true;
					}
				}
			}
			if (args[0].equalsIgnoreCase("start") && sender.hasPermission("vocabtrainer.commands.study") && args.length > 1 && sender instanceof Player) {
				// The full argument array is passed on, and startQuiz reads pack names from index
				// 1.
				VocabTrainer.startQuiz((Player) sender, args);
				return true;
			}
		}
		
		// Unknown subcommands, missing arguments, missing permissions and non-player senders for
		// create, add and start all end here.
		return this.sendHelpMenu(sender);
	}
	
	private boolean sendHelpMenu(CommandSender sender) {
		sender.sendMessage("----------[ VocabTrainer Help ]----------");
		if (sender.hasPermission("vocabtrainer.commands.study")) sender.sendMessage(prefix + "start <pack(s)> [amount]" + suffix +"Start quiz with [amount] of words.");
		sender.sendMessage(prefix + "list" + suffix + "List all available packs.");
		if (sender.hasPermission("vocabtrainer.commands.study")) sender.sendMessage(prefix + "search <word>" + suffix + "Search for a vocab.");
		if (sender.hasPermission("vocabtrainer.commands.create")) {
			sender.sendMessage(prefix + "create <name>" + suffix + "Create new pack.");
			sender.sendMessage(prefix + "add <name>" + suffix + "Add new vocabs to a pack.");
			sender.sendMessage(prefix + "delete <name>" + suffix + "Delete a pack.");
		}
		return true;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label,
			String[] args) {
				List<String> list = new ArrayList<String>();
				
				// Arguments are lowercased in place so that "St" still matches "start".
				for (int x = 0; x < args.length; x++) {args[x] = args[x].toLowerCase();}
				
				// For the first word every subcommand it prefixes is offered, so "s" yields search
				// and start.
				if (args.length == 1) {
					if ("list".startsWith(args[0])) list.add("list");
					if ("create".startsWith(args[0])) list.add("create");
					if ("delete".startsWith(args[0])) list.add("delete");
					if ("search".startsWith(args[0])) list.add("search");
					if ("start".startsWith(args[0])) list.add("start");
					if ("add".startsWith(args[0])) list.add("add");
				} else if (args.length >= 2 && (args[0].equalsIgnoreCase("start") ||
						(args[0].equalsIgnoreCase("add") && args.length == 2) || (args[0].equalsIgnoreCase("delete") && args.length == 2))) {
					// Pack names are offered for every argument after start, since it takes
					// several packs, but only for the second argument of add and delete.
					for (VocabPack pack : VocabTrainer.getPacks()) {
						if (pack.getName().toLowerCase().startsWith(args[args.length-1])) {
							list.add(pack.getName());
						}
					}
				}
				
				// Suggestions are returned in alphabetical order.
				Collections.sort(list);
				return list;
	}

}
