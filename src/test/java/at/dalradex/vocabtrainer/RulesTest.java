/*
 * Checks the rules beneath the jobs: how pack files are parsed, how answers are graded and the
 * score coloured, how the repeat and cancel prompts and the create dialog with its undo behave,
 * how a missing permission or a pack in use refuses a command, and how start treats several packs,
 * an amount and unknown names. Most tests go through the server; some build a TrainManager or call
 * the command executor directly with the player() sender, which records raw messages with their
 * colour codes.
 */
package at.dalradex.vocabtrainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.dalradex.vocabtrainer.vocab.Vocab;
import at.dalradex.vocabtrainer.vocab.VocabPack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: the pack files, grading, the dialog, permissions and the quiz's
 * arguments.
 */
class RulesTest extends PluginTest {

	@Test
	void packFileFormat() throws Exception {
		// Comment, empty and blank lines are skipped, CRLF is accepted, " 3 " is trimmed to 3,
		// missing points become 1, "x" is logged and set to 1, "fish|" keeps an empty solution,
		// and the repeated cat stays a second entry.
		write("packs/p.txt", "# comment\n\n   \ncat|Katze|(2)\r\ndog|Hund; Hunde| 3 \nbird|Vogel|x\nfish|\ncat|Katze; Kater|(2)\ncow|Kuh\n");
		List<String> log = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { log.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		// The points warning is expected on the logger named Minecraft; removing the handler in
		// finally keeps it off later tests.
		Logger.getLogger("Minecraft").addHandler(handler);
		try {
			enable();
		} finally {
			Logger.getLogger("Minecraft").removeHandler(handler);
		}
		assertEquals("[cat|Katze|(2), dog|Hund; Hunde|(3), bird|Vogel|(1), fish||(1), cat|Katze; Kater|(2), cow|Kuh|(1)]",
				VocabTrainer.getPack("p").getVocabs().toString());
		assertTrue(log.contains("File: p.txt, Vocab: bird, could not read points: x. Setting it to 1."));
		// Any one of the semicolon-separated solutions counts, so "hunde" is right for dog.
		run("alice /vocab start p", "alice katze", "alice hunde");
		// After bird comes the second cat, so fish, whose solution is empty, is not asked.
		assertTrue(run("alice vogel").endsWith("[alice] Next question:\n[alice] cat\n"));
	}

	@Test
	void gradingIgnoresCaseAndColoursThePercentage() throws Exception {
		enable();
		ChatColor[] colours = { ChatColor.GREEN, ChatColor.YELLOW, ChatColor.RED };
		int[] percentages = { 85, 60, 59 };
		for (int x = 0; x < 3; x++) {
			VocabPack pack = new VocabPack("p");
			// One question worth p points is answered right and one worth 100 - p wrong, so the
			// score is p/100, i.e. p%: 85 shows green, 60 yellow, 59 red.
			pack.addVocab(new Vocab("one", new ArrayList<String>(List.of("Eins")), percentages[x]));
			pack.addVocab(new Vocab("two", new ArrayList<String>(List.of("Zwei")), 100 - percentages[x]));
			List<String> got = new ArrayList<String>();
			// Built without the server, so messages keep their colour codes for the comparison.
			TrainManager tm = new TrainManager(player(got, true), pack);
			tm.answerMade("EINS");
			tm.answerMade("drei");
			assertTrue(got.contains(ChatColor.GREEN + "You're done. You have " + ChatColor.DARK_GREEN + percentages[x] + "/100" + ChatColor.GREEN
					+ " points (" + colours[x] + percentages[x] + "%" + ChatColor.GREEN + ")"), got.toString());
		}
	}

	@Test
	void repeatWrongAnswersAndCancel() throws Exception {
		write("packs/animals.txt", "cat|Katze|(2)\ndog|Hund\n");
		enable();
		run("alice /vocab start animals", "alice katze", "alice x");
		// A reply other than yes or no asks again and leaves the prompt open.
		assertEquals("[alice] Sorry, didn't get that. Was that a yes or a no?\n", run("alice maybe"));
		String repeat = run("alice yes", "alice hund");
		assertTrue(repeat.startsWith("[alice] dog\n[alice] Answer correct!"));
		// The repeat asks only the wrong dog, so its score is 1/1.
		assertTrue(repeat.endsWith("You have 1/1 points (100%)\n[alice] \n[alice] You are now visible to the chat again.\n"));

		run("alice /vocab start animals", "alice x", "alice x");
		assertEquals("[alice] You are now visible to the chat again.\n", run("alice no"));

		String cancelled = run("alice /vocab start animals", "alice katze", "alice #");
		// Cancelling scores only answered questions: cat's 2 of 2 points, with dog left out.
		assertTrue(cancelled.contains("[alice] Quiz cancelled.\n[alice] ----------------------\n[alice] You're done. You have 2/2 points (100%)\n"));
		assertFalse(VocabTrainer.isPlayerActive("alice"));
	}

	@Test
	void dialogStepsAndRefusals() throws Exception {
		write("packs/animals.txt", "cat|Katze\n");
		enable();
		assertTrue(run("alice /vocab create animals").endsWith("[alice] animals already exists! Choose another name!\n"));
		// Spaces are dropped from the name, so "ani mals" is refused as animals.
		assertEquals("[alice] animals already exists! Choose another name!\n", run("alice ani mals"));
		run("alice zoo", "alice lion");
		// While lion has no solution, "(2)" is taken as solution text; once it has one, a
		// bracketed number sets the points, as "(3)" does below.
		assertTrue(run("alice (2)").startsWith("[alice] Added (2) as a solution."));
		assertTrue(run("alice a;b").startsWith("[alice] Semicolons may not be used!"));
		assertEquals("[alice] Between the brackets has to be a number (eg. (1))\n", run("alice (x)"));
		assertTrue(run("alice (3)").contains("[alice] Added 1. vocab: lion - (2) - (3)\n"));
		// #undo ignores case and steps back one at a time: points, solution, question, then the
		// name.
		String undo = run("alice #undo", "alice #UNDO", "alice #undo", "alice #undo");
		assertTrue(undo.startsWith("[alice] Undo: Setting points for lion.\n"));
		assertTrue(undo.contains("[alice] Undo: Removed solution (2).\n[alice] Add a solution or #undo.\n[alice] Undo: Removed question lion.\n"));
		assertTrue(undo.endsWith("[alice] Undo: Setting name for the vocab pack to zoo.\n"));
		assertEquals("[alice] You reached the first step. Name your project.\n", run("alice #undo"));
		assertTrue(run("alice #").startsWith("[alice] Process cancelled!\n"));
		assertEquals(1, VocabTrainer.getPacks().size());
	}

	@Test
	void senderWithoutPermissions() throws Exception {
		write("packs/animals.txt", "cat|Katze\n");
		enable();
		List<String> got = new ArrayList<String>();
		// The sender lacks every permission; it is told so, shown help with only the list line,
		// and the pack survives.
		server.getPluginCommand("vocab").getExecutor().onCommand(player(got, false), server.getPluginCommand("vocab"), "vocab", new String[] { "delete", "animals" });
		assertEquals(List.of(ChatColor.RED + "Sorry, no permission for you!", "----------[ VocabTrainer Help ]----------",
				ChatColor.GRAY + "/vocab " + ChatColor.GREEN + "list" + ChatColor.GRAY + ": List all available packs."), got);
		assertTrue(VocabTrainer.containsPack("animals"));
	}

	@Test
	void deleteRefusedWhileQuizUsesPack() throws Exception {
		write("packs/animals.txt", "cat|Katze\n");
		enable();
		run("alice /vocab start animals");
		// A pack a quiz is using cannot be deleted; the reply repeats the name as typed.
		assertEquals("[bob] alice is using the ANIMALS pack, sorry.\n", run("bob /vocab delete ANIMALS"));
		assertTrue(new File(FOLDER, "packs/animals.txt").exists());
	}

	@Test
	void startWithSeveralPacksAnAmountOrAnUnknownWord() throws Exception {
		write("packs/animals.txt", "cat|Katze\ndog|Hund\n");
		write("packs/food.txt", "cat|Katze; Kater\napple|Apfel\n");
		enable();
		// Packs join in order: cat, dog, then food's cat and apple, four questions; "kater" fits
		// food's cat.
		assertTrue(run("alice /vocab start animals food", "alice katze", "alice hund", "alice kater", "alice apfel")
				.contains("You have 4/4 points (100%)"));
		// A trailing number limits the quiz to that many questions, here 3.
		assertTrue(run("alice /vocab start animals food 3", "alice x", "alice x", "alice x").contains("You have 0/3 points (0%)"));
		run("alice no");
		// An unknown pack among others is reported and skipped; the quiz still starts.
		assertEquals("[alice] Could not find nope.\n[alice] cat\n", run("alice /vocab start animals nope food"));
		run("alice #", "alice no");
		assertEquals("[alice] Couldn't do anything with nope.\n[alice] Please try again.\n", run("alice /vocab start nope"));
		assertFalse(VocabTrainer.isPlayerActive("alice"));
	}

	/**
	 * Grants every permission or none by the flag, and collects messages unchanged, colour codes
	 * included.
	 */
	private static Player player(List<String> got, boolean permitted) {
		return new Player() {
			public void sendMessage(String message) { got.add(message); }
			public String getName() { return "tester"; }
			public boolean hasPermission(String permission) { return permitted; }
		};
	}
}
