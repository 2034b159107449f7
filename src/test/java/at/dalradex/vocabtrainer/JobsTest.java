/*
 * Drives each /vocab subcommand, and the static calls other plug-ins use, through the test server
 * by feeding "<name> <text>" lines and comparing the "[name] message" lines printed back. Each
 * test writes its pack files under plugins/VocabTrainer before enable(), so they are on disk when
 * the plug-in loads. It then checks the replies, the files, or the static VocabTrainer state.
 * run() clears the captured output first, so each assertion sees only the replies to its own
 * lines, and server.disable() runs onDisable so tests can see what is written back.
 */
package at.dalradex.vocabtrainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.dalradex.vocabtrainer.vocab.VocabPack;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * One test for each job the plug-in offers, driven through the stand-in server.
 */
class JobsTest extends PluginTest {

	@Test
	void enableWritesConfigReadsSettingsAndLoadsPacks() throws Exception {
		// The base class wrote a config.yml with shuffling off; removing it makes enable() copy
		// the jar's default, which the next assertion compares byte for byte.
		new File(FOLDER, "config.yml").delete();
		new File(FOLDER, "packs").delete();
		enable();
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), read("config.yml"));
		assertTrue(new File(FOLDER, "packs").isDirectory());
		// Enabling again builds a new Server, so the second half starts from the files written
		// below.
		server.disable();

		write("config.yml", "settings:\n  whitespace: true\n");
		write("packs/animals.txt", "cat|Katze\ndog|Hund\n");
		// Only .txt files are loaded: notes.md is left out, so the list shows one pack.
		write("packs/notes.md", "bird|Vogel\n");
		enable();
		assertTrue(run("alice /vocab list").contains("[alice] ----------[ 1 pack ]----------\n[alice] animals: 2 questions.\n"));
		// With the settings written above, create must open with twenty empty lines before the tmp
		// chat notice.
		assertTrue(run("alice /vocab create").startsWith("[alice] \n".repeat(20) + "[alice] You are now in the tmp chat"));
		// While the create dialog is open, a chat line is taken by the plug-in and not broadcast,
		// so no "<alice>" line appears.
		assertFalse(run("alice zoo").contains("<alice>"));
	}

	@Test
	void disableWritesEveryPackBack() throws Exception {
		// On write-back the comment and empty line are dropped, CRLF becomes LF, missing points
		// become (1), the bare 2 becomes (2), and no newline follows the last line.
		write("packs/animals.txt", "# animals\r\ncat|Katze\r\n\r\ndog|Hund; Hunde|2\r\n");
		write("packs/food.txt", "apple|Apfel\n");
		enable();
		run("alice /vocab delete food");
		server.disable();
		assertEquals("cat|Katze|(1)\ndog|Hund; Hunde|(2)", read("packs/animals.txt"));
		// A deleted pack is not written back, and its file is gone.
		assertFalse(new File(FOLDER, "packs/food.txt").exists());

		enable();
		assertTrue(run("alice /vocab list").contains("[alice] ----------[ 1 pack ]----------\n[alice] animals: 2 questions.\n"));
	}

	@Test
	void helpForNoOrUnknownSubcommand() throws Exception {
		enable();
		String help = run("alice /vocab");
		assertTrue(help.startsWith("[alice] ----------[ VocabTrainer Help ]----------\n[alice] /vocab start <pack(s)> [amount]"));
		assertTrue(help.endsWith("[alice] /vocab delete <name>: Delete a pack.\n"));
		// An unknown subcommand gives the same help as no subcommand.
		assertEquals(help, run("alice /vocab whatever"));
	}

	@Test
	void listForPlayersAndConsole() throws Exception {
		write("packs/a.txt", "x|y\n");
		write("packs/b.txt", "x|y\nz|w\n");
		enable();
		// The server treats every console line as a command, so no slash is needed.
		String list = run("console vocab list");
		assertTrue(list.startsWith("[CONSOLE] ----------[ 2 packs ]----------\n"));
		assertTrue(list.contains("[CONSOLE] a: 1 question.\n") && list.contains("[CONSOLE] b: 2 questions.\n"));
		// Players get the same lines as the console; only the sender name differs.
		assertEquals(list.replace("CONSOLE", "alice"), run("alice /vocab list"));
	}

	@Test
	void searchInQuestionsAndSolutionsOfEveryPack() throws Exception {
		write("packs/animals.txt", "ice cream|Eis\ncat|Katze\n");
		write("packs/food.txt", "cream|Sahne\nice|Eis\n");
		enable();
		// The server splits "ice cream" into two arguments; only the animals hit shows they are
		// searched as one phrase, since food holds "cream" and "ice" only as separate questions.
		String found = run("alice /vocab search ice cream");
		assertTrue(found.contains("[alice] Found 1 word in animals.\n[alice] ice cream - Eis - (1)\n"));
		assertFalse(found.contains("in food"));
		// Solutions are searched too, ignoring case: EIS finds food's "ice - Eis".
		assertTrue(run("alice /vocab search EIS").contains("[alice] Found 1 word in food.\n[alice] ice - Eis - (1)\n"));
		assertTrue(run("alice /vocab search hund").endsWith("[alice] Could not find anything.\n"));
	}

	@Test
	void deleteRemovesPackAndFile() throws Exception {
		write("packs/animals.txt", "cat|Katze\n");
		enable();
		// The name matches ignoring case, while the reply repeats it as typed.
		assertEquals("[alice] Animals removed successfully!\n", run("alice /vocab delete Animals"));
		assertFalse(new File(FOLDER, "packs/animals.txt").exists());
		assertTrue(run("alice /vocab list").contains("0 packs"));
		assertEquals("[alice] animals does not exist.\n", run("alice /vocab delete animals"));
	}

	@Test
	void createPackInChatDialog() throws Exception {
		enable();
		// Steps in order: name, question, solution; "My Pack" becomes MyPack with the space
		// dropped.
		String dialog = run("alice /vocab create", "alice My Pack", "alice two<n>lines", "alice zwei");
		assertTrue(dialog.contains("[alice] Named the package MyPack."));
		assertFalse(dialog.contains("<alice>"));
		assertEquals("[alice] Can't perform commands at the moment!\n", run("alice /vocab list"));
		// A bracketed number sets the question's points; "#" then finishes the pack.
		run("alice (3)");
		assertTrue(run("alice #").contains("[alice] Created MyPack with 1 questions."));
		// "<n>" is stored as typed, with the points read as (3).
		assertEquals("two<n>lines|zwei|(3)", VocabTrainer.getPack("MyPack").getVocabs().get(0).toString());
		assertTrue(run("alice hi").contains("[alice] <alice> hi"));
	}

	@Test
	void addToExistingPackListsItOnce() throws Exception {
		write("packs/animals.txt", "cat|Katze\n");
		enable();
		assertEquals("[alice] Could not find zoo.\n", run("alice /vocab add zoo"));
		run("alice /vocab add animals", "alice dog", "alice Hund", "alice (1)", "alice #");
		String list = run("alice /vocab list");
		// Adding extends the pack in place: animals appears once, with two questions.
		assertEquals("[alice] ----------[ 1 pack ]----------\n[alice] animals: 2 questions.\n", list);
	}

	@Test
	void quizGradesAnswersAndHidesThem() throws Exception {
		write("packs/animals.txt", "cat|Katze|(2)\ndog|Hund\n");
		enable();
		assertEquals("[alice] cat\n", run("alice /vocab start animals"));
		assertEquals("[alice] Can't perform commands at the moment!\n", run("alice /vocab start animals"));
		// Answers match ignoring case; cat is worth 2 points and one of two questions is done,
		// hence 50%.
		assertTrue(run("alice KATZE").startsWith("[alice] Answer correct! You've received 2 points!\n[alice] You are 50% done.\n[alice] Next question:\n[alice] dog\n"));
		assertEquals("[alice] <bob> hello\n[bob] <bob> hello\n", run("bob hello"));
		String end = run("alice Katze");
		assertTrue(end.startsWith("[alice] Answer incorrect. Hund.\n"));
		// 2 of 3 points is 66.7%, shown rounded as 67%.
		assertTrue(end.contains("[alice] You're done. You have 2/3 points (67%)\n"));
		assertTrue(end.endsWith("[alice] There is 1 question answered wrong. Repeat? (yes or no)\n"));
		// Quiz replies go only to alice; bob sees none of them nor her answers.
		assertFalse(end.contains("[bob]"));
	}

	@Test
	void tabCompletion() throws Exception {
		write("packs/Animals.txt", "cat|Katze\n");
		write("packs/apples.txt", "apple|Apfel\n");
		write("packs/bees.txt", "bee|Biene\n");
		enable();
		assertEquals("[alice] search start\n", run("alice /vocab S\t"));
		// Pack names complete by prefix ignoring case but keep their own case.
		assertEquals("[alice] Animals apples\n", run("alice /vocab start bees a\t"));
		// The server splits with a limit of -1, so the trailing space gives an empty last word
		// that offers every pack.
		assertEquals("[alice] Animals apples bees\n", run("alice /vocab delete \t"));
		assertEquals("[alice] bees\n", run("alice /vocab add B\t"));
		// add takes one pack, so a second argument gets no suggestions and an empty message is
		// sent.
		assertEquals("[alice] \n", run("alice /vocab add bees a\t"));
	}

	@Test
	void callsForOtherPlugins() throws Exception {
		write("packs/animals.txt", "cat|Katze\n");
		enable();
		// Lookup ignores case and returns the very object held in the list.
		assertSame(VocabTrainer.getPacks().get(0), VocabTrainer.getPack("ANIMALS"));
		assertFalse(VocabTrainer.containsPack("food"));
		VocabTrainer.addPackage(new VocabPack("food"));
		assertTrue(VocabTrainer.containsPack("Food"));

		// A player exists on the server only after sending a line, so this lets getPlayer find
		// alice.
		run("alice hi");
		Player alice = Bukkit.getPlayer("alice");
		assertTrue(VocabTrainer.addPlayerToGroup(alice, VocabTrainer.getPack("animals").copy()));
		assertFalse(VocabTrainer.addPlayerToGroup(alice, VocabTrainer.getPack("animals").copy()));
		assertTrue(VocabTrainer.isPlayerActive("alice"));
		assertTrue(VocabTrainer.removePlayerFromGroup("alice"));
		assertFalse(VocabTrainer.removePlayerFromGroup("alice"));
		assertFalse(VocabTrainer.isPlayerActive("alice"));

		VocabTrainer.startQuiz(alice, new String[] { "start", "animals" });
		assertEquals("animals", VocabTrainer.getGroups().get("alice").getVocabPack().getName());
		// Clearing the output leaves only the message endQuiz sends.
		out.reset();
		VocabTrainer.endQuiz(alice);
		assertEquals("[alice] You are now visible to the chat again.\n", out.toString());
		assertFalse(VocabTrainer.isPlayerActive("alice"));
	}
}
