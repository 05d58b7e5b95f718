/*
 * Spellchecker settings read through ConfigBase: the nested enum lists every setting with its key
 * and default, and each getter fetches one value and casts it to its Java type. The settings are
 * word length and edit distance limits, suggestion weight thresholds, the bigram blend factor used
 * by Suggestion.getScore, and switches and limits for the checks in Suggestion.isReliable.
 */
package ir.co.telravan.simorq.nlp.api;

import ir.co.telravan.simorq.commons.core.util.configuration.ConfigBase;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigEntry;

public class SpellcheckerConfig extends ConfigBase {
	private static final String KEY_PREFIX = "nlp.spellchecker.";
	private static SpellcheckerConfig instance;
	
	public static SpellcheckerConfig getInstance() {
		// The first call builds the instance; later calls return that same one.
		if(instance == null) {
			instance = new SpellcheckerConfig();
		}
		return instance;
	}
	
	private SpellcheckerConfig() {
		// Hands every SpellcheckerConfigItem to the superclass; getValue, which the getters below
		// use, is inherited.
		super(SpellcheckerConfigItem.values());
	}
	
	public int getMinWordLength() {
		// Casting the Object to int unboxes it, so the stored value must be an Integer, as the
		// default 3 is.
		return (int)getValue(SpellcheckerConfigItem.MIN_WORD_LENGTH);
	}

	public int getMaxEditDistance() {
		return (int)getValue(SpellcheckerConfigItem.MAX_EDIT_DISTANCE);
	}

	public double getMinTopmostSuggestionWeight() {
		return (double)getValue(SpellcheckerConfigItem.MIN_TOPMOST_SUGGESTION_WEIGHT);
	}

	public double getMinAutocorrectSuggestionWeight() {
		return (double)getValue(SpellcheckerConfigItem.MIN_AUTOCORRECT_SUGGESTION_WEIGHT);
	}

	public double getAlphaBigramAvgMin() {
		return (double)getValue(SpellcheckerConfigItem.ALPHA_BIGRAM_AVG_MIN);
	}

	public double getEd0Coefficient() {
		return (double)getValue(SpellcheckerConfigItem.ED0_COEFFICIENT);
	}
	
	public boolean isVerbalPermit() {
		return (boolean)getValue(SpellcheckerConfigItem.VERBAL_PERMIT);
	}

	public boolean isCheckSuggestionWeight() {
		return (boolean)getValue(SpellcheckerConfigItem.CHECK_SUGGESTION_WEIGHT);
	}

	public boolean isCheckSinglewordSuggestionFreq() {
		return (boolean)getValue(SpellcheckerConfigItem.CHECK_SINGLEWORD_SUGGESTION_FREQ);
	}

	public double getMinSinglewordSuggestionFreq() {
		return (double)getValue(SpellcheckerConfigItem.MIN_SINGLEWORD_SUGGESTION_FREQ);
	}

	public double getMinFinalSuggestionWeight() {
		return (double)getValue(SpellcheckerConfigItem.MIN_FINAL_SUGGESTION_WEIGHT);
	}

	/**
	 * Each constant pairs a key suffix with a default whose boxed type matches the cast in its
	 * getter.
	 */
	static enum SpellcheckerConfigItem implements ConfigEntry{
		MIN_WORD_LENGTH("minWordLength", 3),
		MAX_EDIT_DISTANCE("maxEditDistance", 2),
		MIN_TOPMOST_SUGGESTION_WEIGHT("suggestion.topmost.weightTreshhold", 0.01),
		MIN_AUTOCORRECT_SUGGESTION_WEIGHT("suggestion.autocorrect.weightTreshhold", 0.7),
		ALPHA_BIGRAM_AVG_MIN("suggestion.bigram.alpha", 0.1),
		ED0_COEFFICIENT("suggestion.ed0Coeff", 5.0),
		VERBAL_PERMIT("suggestion.reliability.verbal", false),
		CHECK_SUGGESTION_WEIGHT("suggestion.reliability.checkWeight", true),
		MIN_FINAL_SUGGESTION_WEIGHT("suggestion.reliability.weightTreshhold", 0.001),
		CHECK_SINGLEWORD_SUGGESTION_FREQ("suggestion.reliability.singleword.checkFrequency", true),
		/**
		 * Written as 1. so the default is a Double, matching the double cast in
		 * getMinSinglewordSuggestionFreq.
		 */
		MIN_SINGLEWORD_SUGGESTION_FREQ("suggestion.reliability.singleword.minFrequency", 1.);
	
		private String key;
		private Object defaultValue;
		
		private SpellcheckerConfigItem(String key, Object defaultValue) {
			// The full key is the prefix plus the suffix, e.g. nlp.spellchecker.maxEditDistance.
			this.key = KEY_PREFIX+key;
			this.defaultValue = defaultValue;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public Object getDefaultValue() {
			return defaultValue;
		}
		
	}
}
