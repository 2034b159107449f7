package at.dalradex.vocabtrainer;

import at.dalradex.vocabtrainer.vocab.VocabPack;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * One quiz session for one player. While finished is false, answers are checked against the
 * current question. Once it is true, answers are read as yes/no to a repeat prompt.
 */
public class TrainManager {
	
	private Player player;
	private VocabPack vocabPack;
	private int score;
	private boolean finished;
	
	public TrainManager(Player player, VocabPack vocabPack) {
		this.player = player;
		this.vocabPack = vocabPack;
		
		score = 0;
		finished = false;
		// Sends the first question right away. An empty pack ends the session from inside the
		// constructor.
		this.start();
	}
	
	/**
	 * Starts the quiz
	 * @return True if successful, false otherwise.
	 */
	private boolean start() {
		// Reset here as well, so a repeat round counts its score from zero.
		score = 0;
		finished = false;
		// null means the pack has no question left to ask.
		String[] question = vocabPack.nextQuestion();
		if (question == null) {
			player.sendMessage(ChatColor.RED + "There are no questions / solutions in " + vocabPack.getName() + ".");
			finished = true;
			VocabTrainer.endQuiz(player);
			return false;
		}
		for (String s : question) {
			player.sendMessage(ChatColor.AQUA + s);
		}
		return true;
	}
	
	/**
	 * @return The player.
	 */
	public CommandSender getCommandSender() {
		return player;
	}
	
	/**
	 * Goes through the question and updates points / asks new questions.
	 * @param answer The answer that has been made.
	 */
	public void answerMade(String answer) {
		
		//Wrong / correct answers have already been asked
		if (finished) {
			if (answer.equalsIgnoreCase("yes")) {
				// The pack is cut and shuffled before start() asks the first question of the
				// repeat round.
				vocabPack.cut();
				vocabPack.shuffle();
				start();
			} else if (answer.equalsIgnoreCase("no")) {
				VocabTrainer.endQuiz(player);
			} else {
				player.sendMessage(ChatColor.GOLD + "Sorry, didn't get that. Was that a " + ChatColor.GREEN + "yes" + ChatColor.GOLD +
						" or a " + ChatColor.RED + "no" + ChatColor.GOLD + "?");
			}
			return;
		}
		
		// Exact match, checked before grading, so "#" is never graded as an answer.
		if (answer.equals("#")) {
			player.sendMessage("Quiz cancelled.");
			// Cut before the summary so the totals cover only the questions reached.
			vocabPack.cutToIndex();
			showFinalMessage(); //Show what the person has answered yet.
			return;
		}
		
		if (vocabPack.isAnswerCorrect(answer)) {
			int points = vocabPack.getCurrentVocab().getPoints();
			score += points;
			player.sendMessage(ChatColor.GREEN + "Answer correct! You've received " + ChatColor.DARK_GREEN + points + ChatColor.GREEN + " point" + (points == 1 ? "!" : "s!"));
		} else {
			// Only the first solution is shown, so every vocab needs at least one solution here.
			player.sendMessage(ChatColor.RED + "Answer incorrect. " + ChatColor.DARK_RED + vocabPack.getCurrentVocab().getSolutions().get(0) + ChatColor.RED + ".");
		}
		
		// The float cast avoids integer division to 0. Example: index 2 of 8 vocabs gives 3/8*100
		// = 37.5, rounded to 38.
		int progress = Math.round(((float) (vocabPack.getIndex()+1) / vocabPack.getVocabs().size()) * 100);
		// 100 means the last question was just answered, and the summary follows instead.
		if (progress != 100) player.sendMessage(ChatColor.GOLD + "You are " + progress + "% done.");
		String[] question = vocabPack.nextQuestion();
		if (question != null){
			player.sendMessage(ChatColor.GOLD + "Next question:");
			for (String s : question) {
				player.sendMessage(ChatColor.AQUA + s);
			}
		} else {
			showFinalMessage();
		}
	}
	
	/**
	 * 
	 * @return The score of the group.
	 */
	public int getScore() {
		return score;
	}
	
	/**
	 * @return The vocab packet.
	 */
	public VocabPack getVocabPack() {
		return vocabPack;
	}
	
	/**
	 * 
	 * @return Whether or not the quiz is finished.
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Displays how good the user performed in the test and asks for a retest.
	 */
	private void showFinalMessage() {
		player.sendMessage(ChatColor.GOLD + "----------------------");
		int percentage;
		try {
			// Float division by 0 does not throw, so a pack worth 0 points is caught here.
			percentage = vocabPack.getFullAmountOfPoints() == 0 ? 100 : Math.round((((float)score / vocabPack.getFullAmountOfPoints())*100));
		} catch (ArithmeticException e) {
			percentage = 100;
		}
		ChatColor color = ChatColor.GREEN;
		// Colour bands: 85 and above is green, 60 to 84 is yellow, below 60 is red. Example: 7/10
		// gives 70, shown yellow.
		if (percentage < 85) color = ChatColor.YELLOW;
		if (percentage < 60) color = ChatColor.RED;
		player.sendMessage(ChatColor.GREEN + "You're done. You have " + ChatColor.DARK_GREEN + score + "/" + vocabPack.getFullAmountOfPoints() + ChatColor.GREEN + " points (" + color + percentage + "%" + ChatColor.GREEN + ")");
		// From now on, answerMade treats input as the yes/no reply.
		finished = true;
		player.sendMessage("");
		int wrongs = vocabPack.getWrongVocabAmount();
		// A repeat is only offered when something was answered wrong. Otherwise the session is
		// removed at once.
		if (wrongs != 0) {
			player.sendMessage(ChatColor.GOLD + "There " + (wrongs == 1 ? "is " : "are ") + ChatColor.YELLOW + wrongs + (wrongs == 1 ? " question" : " questions") + ChatColor.GOLD + " answered wrong. Repeat? ("+ChatColor.GREEN+"yes"+ChatColor.GOLD+" or "+ChatColor.RED+"no"+ChatColor.GOLD+")");
		} else {
			VocabTrainer.endQuiz(player);
		}
	}
}
