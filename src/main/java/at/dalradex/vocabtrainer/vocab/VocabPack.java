/*
 * Keeps an ordered list of Vocab plus a cursor used to step through a quiz run. The cursor starts
 * at -1, and nextQuestion advances it past entries without solutions. getQuestion, getCurrentVocab
 * and isAnswerCorrect read the entry at the cursor, so nextQuestion must be called first. addVocab
 * drops entries equal to one already present, and cut removes correctly answered vocabs and
 * rewinds the cursor for another round.
 */
package at.dalradex.vocabtrainer.vocab;

import at.dalradex.vocabtrainer.VocabTrainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VocabPack {

	private String			vocabPackName;
	private List<Vocab>		vocabs;
	private int				index;

	public VocabPack(String vocabPackName) {
		this.vocabPackName = vocabPackName;
		this.vocabs = new ArrayList<Vocab>();
		// -1 means before the first vocab, so the first nextQuestion lands on index 0.
		this.index = -1;
	}

	public String getName() {
		return vocabPackName;
	}

	public List<Vocab> getVocabs() {
		return vocabs;
	}

	public Vocab getCurrentVocab() {
		return vocabs.get(index);
	}

	public void addVocab(String question, String[] solutions) {
		Vocab vocab = new Vocab(question);
		for (String solution : solutions) {
			vocab.addSolution(solution);
		}

		addVocab(vocab);
	}

	/**
	 * Linear scan using Vocab.equals. An entry whose solutions differ only in case from an
	 * existing one is treated as a duplicate and skipped.
	 */
	public void addVocab(Vocab word) {
		for (Vocab vocab : vocabs) {
			if (vocab.equals(word)) { return; }
		}
		vocabs.add(word);
	}

	public int getFullAmountOfPoints() {
		int points = 0;
		for (Vocab vocab : vocabs) {
			points += vocab.getPoints();
		}
		return points;
	}

	public int getIndex() {
		return index;
	}

	public String[] getQuestion() {
		return vocabs.get(index).getQuestion();
	}

	/**
	 * With three vocabs where the second has no solutions, successive calls return entry 0, then
	 * entry 2, then null. The index ends at 3, so isFinished returns true.
	 */
	public String[] nextQuestion() {
		index++;
		if (vocabs.size() <= index) { return null; }

		do {
			if (vocabs.get(index).hasSolution()) {
				return vocabs.get(index).getQuestion();
			} else {
				index++;
			}
		} while (vocabs.size() > index);
		return null;
	}

	public boolean isAnswerCorrect(String answer) {
		return vocabs.get(index).isCorrect(answer);
	}

	public boolean isFinished() {
		if (index >= vocabs.size()) { return true; }
		return false;
	}

	/**
	 * Case-insensitive substring search over question lines, then solutions. The labelled continue
	 * adds each vocab at most once.
	 */
	public List<Vocab> getWord(String word) {
		List<Vocab> words = new ArrayList<Vocab>();
		vl: for (Vocab vocab : vocabs) {
			for (String s : vocab.getQuestion()) {
				if (s.toLowerCase().contains(word.toLowerCase())) {
					words.add(vocab);
					continue vl;
				}
			}
			for (String s : vocab.getSolutions()) {
				if (s.toLowerCase().contains(word.toLowerCase())) {
					words.add(vocab);
					continue vl;
				}
			}
		}
		return words;
	}

	/**
	 * Iterating backwards keeps removals from shifting entries not yet visited.
	 */
	public void cut() {
		for (int x = vocabs.size() - 1; x >= 0; x--) {
			if (vocabs.get(x).wasAnsweredCorrectly()) {
				vocabs.remove(x);
			}
		}
		index = -1;
	}

	public void shuffle() {
		Collections.shuffle(vocabs);
	}

	/**
	 * Each vocab is copied, so answer flags in the new pack are independent; order is shuffled
	 * only when the trainer setting asks for it.
	 */
	public VocabPack copy() {
		VocabPack pack = new VocabPack(vocabPackName);
		for (Vocab vocab : vocabs) {
			pack.addVocab(vocab.copy());
		}
		if (VocabTrainer.isShuffled()) {
			pack.shuffle();
		}
		return pack;
	}

	public VocabPack copy(int amount) {
		// An amount outside 1..size gives a full copy. From 10 vocabs, an amount of 3 yields three
		// random copies, and this path always shuffles.
		if (amount <= 0 || amount > vocabs.size()) { return copy(); }
		VocabPack pack = new VocabPack(vocabPackName);
		List<Vocab> vocabs = new ArrayList<Vocab>();
		for (Vocab vocab : this.vocabs) {
			vocabs.add(vocab.copy());
		}
		Collections.shuffle(vocabs);
		for (Vocab vocab : vocabs.subList(0, amount)) {
			pack.addVocab(vocab);
		}
		return pack;
	}

	public void melt(VocabPack pack) {
		for (Vocab vocab : pack.getVocabs()) {
			this.addVocab(vocab);
		}
	}

	/**
	 * Vocabs of this pack are copied, but those of the other pack are added as the same objects.
	 */
	public VocabPack meltCopy(VocabPack pack) {
		VocabPack rpack = new VocabPack(this.vocabPackName);
		for (Vocab vocab : this.vocabs) {
			rpack.addVocab(vocab.copy());
		}
		for (Vocab vocab : pack.vocabs) {
			rpack.addVocab(vocab);
		}

		return rpack;
	}

	public void cutToIndex() {
		// Keeps the first index entries, and at least one when index is 0; index 4 keeps entries 0
		// to 3. subList returns a view backed by the previous list.
		this.vocabs = vocabs.subList(0, (index == 0 ? 1 : index));
	}

	/**
	 * Counts vocabs whose last check failed or that were never checked, since the flag starts
	 * false.
	 */
	public int getWrongVocabAmount() {
		int amount = 0;
		for (Vocab vocab : vocabs) {
			if (!vocab.wasAnsweredCorrectly()) {
				amount++;
			}
		}
		return amount;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Name: ");
		sb.append(vocabPackName);
		sb.append("\nVocabs:");
		for (Vocab vocab : vocabs) {
			sb.append("\n[");
			sb.append(vocab.toString());
			sb.append("]");
		}
		sb.append("\nIndex: ");
		sb.append(index);

		return sb.toString();
	}

}
