/*
 * A spelling suggestion of one or more lexicon words, kept as parallel arrays of word id, edit
 * distance and weight, plus the words to its left and right. Parts are appended with addPart;
 * getScore combines each part's edit distance, weight and lexicon frequency with the bigram
 * weights between adjacent parts, using SpellcheckerConfig factors. compareTo orders by descending
 * score, isReliable applies the configured filters, and the format methods print intermediate
 * numbers. Most methods need at least one part.
 */
package ir.co.telravan.simorq.nlp.api;

import ir.co.telravan.simorq.nlp.model.Tag;

import java.io.Serializable;
import java.util.Arrays;

public class Suggestion implements Serializable, Cloneable, Comparable{
	private static final long serialVersionUID = 1L;

	private String leftWord;
	private String rightWord;
	private int[] wordIds;
	private int[] editDistances;
	private float[] weights;
	private String label;

	/**
	 * Empty means the text must be rebuilt; the constructor and addPart reset it whenever the
	 * parts change.
	 */
	private String cachedText;

	private Lexicon lexicon;

	private SpellcheckerConfig config;

	/**
	 * leftWord and rightWord must be non-null; an empty string means there is no neighbour on that
	 * side.
	 */
	public Suggestion(Lexicon lexicon, SpellcheckerConfig config, String leftWord, String rightWord) {
		this.lexicon = lexicon;
		this.leftWord = leftWord;
		this.rightWord = rightWord;
		this.config = config;
		cachedText = "";
	}

	public Suggestion(Lexicon lexicon, SpellcheckerConfig config, int wordId, int editDistance, float weight, String label, String leftWord, String rightWord) {
		this(lexicon, config, leftWord, rightWord);
		addPart(wordId, editDistance, weight, label);
	}

	public String formatWeights() {
		if (isSingleWord()) {
			return String.format("%.4f", weights[0]);
		} else {
			String result = "[";
			for (int i = 0; i < getWordCount(); i++) {
				result = result + String.format("%.4f ", weights[i]);
			}
			return result.trim() + "]";
		}
	}

	public String formatScores() {
		if (isSingleWord()) {
			// Frequencies are divided by 255, so a raw frequency of 51 prints as 0.2000.
			return String.format("%.4f", lexicon.getWordFrequency(wordIds[0]) / 255.0);
		} else {
			String result = "[";
			for (int i = 0; i < getWordCount(); i++) {
				result = result + String.format("%.4f ", lexicon.getWordFrequency(wordIds[i]) / 255.0);
			}
			return result.trim() + "]";
		}
	}

	/**
	 * Index 0 is skipped, so n words print n-1 weights, one for each adjacent pair.
	 */
	public String formatBigramScores() {
		if (isSingleWord()) {
			return "-";
		} else {
			String result = "[";
			for (int i = 0; i < getWordCount(); i++) {
				if (i > 0) {
					result = result + String.format("%.4f ", lexicon.getRelationWeight(wordIds[i - 1], wordIds[i]) / 255.0);
				}
			}
			return result.trim() + "]";
		}
	}

	public String getLabel() {
		return label;
	}

	/**
	 * True only for a non-empty neighbour that lookupWord finds, i.e. for which it does not return
	 * -1.
	 */
	public boolean isLeftWordFound() {
		if (!leftWord.equals("")) {
			if (lexicon.lookupWord(leftWord) != -1) {
				return true;
			}
		}
		return false;
	}

	public int getLeftWordId() {
		if (leftWord.equals("")) {
			return -1;
		}
		return lexicon.lookupWord(leftWord);
	}

	public boolean isRightWordFound() {
		if (!rightWord.equals("")) {
			if (lexicon.lookupWord(rightWord) != -1) {
				return true;
			}
		}
		return false;
	}

	public int getRightWordId() {
		if (rightWord.equals("")) {
			return -1;
		}
		return lexicon.lookupWord(rightWord);
	}

	/**
	 * Grows all three parallel arrays by one slot so their indexes stay aligned; label is
	 * overwritten, so only the last part's label is kept.
	 */
	public void addPart(int wordId, int editDistance, float weight, String label) {
		if (wordIds == null) {
			wordIds = new int[] { wordId };
			editDistances = new int[] { editDistance };
			weights = new float[] { weight };
		} else {
			wordIds = Arrays.copyOf(wordIds, wordIds.length + 1);
			wordIds[wordIds.length - 1] = wordId;
			editDistances = Arrays.copyOf(editDistances, editDistances.length + 1);
			editDistances[editDistances.length - 1] = editDistance;
			weights = Arrays.copyOf(weights, weights.length + 1);
			weights[weights.length - 1] = weight;
		}
		this.label = label;
		cachedText = "";
	}

	public int getLastEditDistance() {
		if (getWordCount() == 0) {
			return -1;
		}
		return editDistances[editDistances.length - 1];
	}

	/**
	 * One word: its edit weight. Several words: the per-word edit weights are blended as alpha
	 * times their average plus (1 - alpha) times their minimum, then raised to a power set by the
	 * weakest adjacent bigram. With alpha 0.1 and weights 0.5 and 0.3, the blend is 0.1*0.4 +
	 * 0.9*0.3 = 0.31.
	 */
	public float getScore() {
		if (isSingleWord()) {
			float frequency = lexicon.getWordFrequency(wordIds[0]) / 255.0f;
			return computeEdWeight(editDistances[0], weights[0], frequency);
		} else {
			int bigram;
			int minBigram = Integer.MAX_VALUE;
			int maxIndex = 0;
			float minW = Float.MAX_VALUE;
			float sumW = 0;
			for (int i = 0; i < getWordCount(); i++) {
				if (i > 0) {
					bigram = lexicon.getRelationWeight(wordIds[i - 1], wordIds[i]);
				} else {
					// The first word has no left partner; Integer.MAX_VALUE leaves the running
					// minimum unchanged.
					bigram = minBigram;
				}
				// keeps the smallest bigram weight seen so far
				if (bigram < minBigram) {
					minBigram = bigram;
				}
				float frequency = lexicon.getWordFrequency(wordIds[i]) / 255.0f;
				float w = computeEdWeight(editDistances[i], weights[i], frequency);
				sumW += w;
				if (w < minW) {
					minW = w;
				}
			}
			float avgW = sumW / getWordCount();
			double alpha = config.getAlphaBigramAvgMin();
			float calculatedWeight = (float) (alpha * avgW + (1 - alpha) * minW);
			return computeDistanceWeight(calculatedWeight, minBigram / 255.0f);

		}
	}

	/**
	 * Edit distance 0 gives 1 whatever the weight; otherwise the value is weight / ed^5 /
	 * ed0Coefficient, so weight 1, ed 2 and coefficient 5 give 1/32/5 = 0.00625. This is then
	 * multiplied by the square root of the frequency; a negative frequency has its sign moved onto
	 * the result first.
	 */
	private float computeEdWeight(int ed, float weight, float frequency) {
		float ed_w = (float) ((ed == 0) ? config.getEd0Coefficient() : 1 / Math.pow(ed, 5) * weight) / (float) config.getEd0Coefficient();
		if (frequency < 0) {
			frequency *= -1f;
			ed_w *= -1f;
		}
		return (float) (ed_w * Math.pow(frequency, 0.5));
	}

	/**
	 * The exponent is 2.25d^2 - 3.75d + 2: it is 2 at d=0, 0.5 at d=1 and lowest (0.4375) near
	 * d=0.83. For a weight below 1, a smaller exponent raises the result, so 0.31 becomes about
	 * 0.096 at d=0 and about 0.557 at d=1.
	 */
	private float computeDistanceWeight(float weight, float distance) {
		return (float) Math.pow(weight, 2.25f * Math.pow(distance, 2) + (-3.75f) * distance + 2);
	}

	public String[] getWords() {
		String[] words = new String[wordIds.length];
		for (int i = 0; i < wordIds.length; i++) {
			words[i] = lexicon.getWord(wordIds[i]);
		}
		return words;
	}

	/**
	 * Joins the words with single spaces once and keeps the result until the next addPart.
	 */
	public String getText() {
		if ((cachedText != "")) {
			return cachedText;
		}
		for (int i = 0; i < wordIds.length; i++) {
			if (i > 0) {
				cachedText = cachedText + " ";
			}
			cachedText = cachedText + lexicon.getWord(wordIds[i]);
		}
		return cachedText;
	}

	@Override
	public String toString() {
		return getText();
	}

	public boolean isSingleWord() {
		return getWordCount() == 1;
	}

	public int getWordCount() {
		if (wordIds == null) {
			return 0;
		}
		return wordIds.length;
	}

	/**
	 * Fails on the first word that breaks an enabled rule: raw frequency below the minimum
	 * (default 1.0, so a frequency of 0 fails), a VE tag while verbal words are not permitted, or
	 * a whole-suggestion score below the final threshold.
	 */
	public boolean isReliable() {
		for (int i = 0; i < getWordCount(); i++) {
			int frequency = lexicon.getWordFrequency(wordIds[i]);
			if (config.isCheckSinglewordSuggestionFreq()) {
				if (frequency < config.getMinSinglewordSuggestionFreq()) {
					return false;
				}
			}
			if (!config.isVerbalPermit()) {
				if (lexicon.hasTag(wordIds[i], Tag.VE)) {
					return false;
				}
			}
			if (config.isCheckSuggestionWeight()) {
				if (this.getScore() < config.getMinFinalSuggestionWeight()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Uses only the first word id, which equal suggestions share, so it agrees with equals; needs
	 * at least one part.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + wordIds[0];
		return result;
	}

	/**
	 * Equal when the word-id sequences match; edit distances, weights, label and neighbours are
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Suggestion other = (Suggestion) obj;
		if (wordIds.length != other.wordIds.length) {
			return false;
		}
		for (int i = 0; i < wordIds.length; i++) {
			if (wordIds[i] != other.wordIds[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A higher score sorts first; compareTo delegates here, so sorting puts the best suggestions
	 * first.
	 */
	public int compareByScore(Suggestion otherSuggestion) {
		if (this.getScore() > otherSuggestion.getScore()) {
			return -1;
		} else if (this.getScore() < otherSuggestion.getScore()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The copy shares the lexicon and config and replays each part through addPart, all with the
	 * current label.
	 */
	public Suggestion copy() {
		Suggestion ts = null;
		try {
			ts = new Suggestion(lexicon, config, leftWord, rightWord);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < wordIds.length; i++) {
			ts.addPart(wordIds[i], editDistances[i], weights[i], label);
		}
		return ts;
	}

	/**
	 * Per-word edit weights only, without the bigram and average/minimum blending that getScore
	 * applies.
	 */
	public String formatFinalScores() {
		if (isSingleWord()) {
			return String.format("%.4f", computeEdWeight(editDistances[0], weights[0], lexicon.getWordFrequency(wordIds[0]) / 255.0f));
		} else {
			String result = "[";
			for (int i = 0; i < getWordCount(); i++) {
				result = result + String.format("%.4f ", computeEdWeight(editDistances[i], weights[i], lexicon.getWordFrequency(wordIds[i]) / 255.0f));
			}
			return result.trim() + "]";
		}
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public int compareTo(Object obj) {
		return compareByScore((Suggestion)obj);
	}

}
