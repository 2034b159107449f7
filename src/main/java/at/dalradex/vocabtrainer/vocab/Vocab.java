/*
 * Holds one vocab entry: question lines split on "<n>", accepted answers, a point value and the
 * result of the last check. isCorrect matches answers case-insensitively and records the outcome,
 * which VocabPack later reads to count and drop correct entries. toString writes
 * question|solutions|(points), and equals compares question lines, points and solutions in order,
 * ignoring case for solutions.
 */
package at.dalradex.vocabtrainer.vocab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Vocab {

	private String[]		question;
	private List<String>	solutions;
	private int				points;
	private boolean			answeredCorrect;

	/**
	 * "a<n>b" becomes ["a", "b"]; points default to 1.
	 */
	public Vocab(String question) {
		this.question = question.split("<n>");
		this.solutions = new ArrayList<String>();
		this.points = 1;
		this.answeredCorrect = false;
	}

	public Vocab(String[] question) {
		this.question = question;
		this.solutions = new ArrayList<String>();
		this.points = 1;
		this.answeredCorrect = false;
	}

	/**
	 * The given list is stored as is, so later addSolution calls change the caller's list too.
	 */
	public Vocab(String question, List<String> solutions) {
		this.question = question.split("<n>");
		this.solutions = solutions;
		this.points = 1;
		this.answeredCorrect = false;
	}

	public Vocab(String question, List<String> solutions, int points) {
		this.question = question.split("<n>");
		this.solutions = solutions;
		this.points = points;
		this.answeredCorrect = false;
	}

	public String[] getQuestion() {
		return question;
	}

	public List<String> getSolutions() {
		return solutions;
	}

	/**
	 * The null check covers the constructors that store a caller-supplied list.
	 */
	public boolean hasSolution() {
		if (solutions == null) {
			return false;
		}
		if (solutions.size() > 0) {
			return true;
		}
		return false;
	}

	public void addSolution(String solution) {
		solutions.add(solution);
	}

	public void addSolutions(String[] solutions) {
		for (String solution : solutions) {
			addSolution(solution);
		}
	}

	/**
	 * Every call overwrites answeredCorrect. For solutions ["Haus"], the answer "haus" returns
	 * true and a later wrong answer resets the flag to false.
	 */
	public boolean isCorrect(String answer) {
		for (String solution : solutions) {
			if (answer.equalsIgnoreCase(solution)) {
				answeredCorrect = true;
				return true;
			}
		}

		answeredCorrect = false;
		return false;
	}

	public boolean wasAnsweredCorrectly() {
		return answeredCorrect;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(question[0]);
		for (int x = 1; x < question.length; x++) {
			sb.append("<n>" + question[x]);
		}
		sb.append("|");
		for (int x = 0; x < solutions.size(); x++) {
			if (x == 0) {
				sb.append(solutions.get(x));
			} else {
				sb.append("; " + solutions.get(x));
			}
		}
		sb.append("|(" + points + ")");
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) { return false; }
		if (!(o instanceof Vocab)) { return false; }
		Vocab vocab = (Vocab) o;
		if (!Arrays.equals(vocab.getQuestion(), question) || vocab.getPoints() != points || vocab.getSolutions().size() != solutions.size()) { return false; }
		for (int x = 0; x < vocab.getSolutions().size(); x++) {
			if (!vocab.getSolutions().get(x).equalsIgnoreCase(solutions.get(x))) { return false; }
		}
		return true;
	}

	/**
	 * The solution list is new and answeredCorrect starts false, but the question array is shared
	 * with this vocab.
	 */
	public Vocab copy() {
		Vocab vocab = new Vocab(question);
		for (String s : solutions) {
			vocab.addSolution(s);
		}
		vocab.setPoints(this.points);
		return vocab;
	}

}
