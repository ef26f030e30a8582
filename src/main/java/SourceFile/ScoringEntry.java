/*
 * Bundles one key with up to three scoring rules and turns them into the JSON value stored under
 * that key. Keys come from the static helpers: either the exam-wide key or one key per question
 * number. The constructor does not check the key it is given. Unset rules are skipped both in
 * getSchemes and in getValue, so an entry with no rules yields an empty list and an empty object.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The scoring rules of the whole exam or of one question, as an entry of the scoring rules file:
 * under its key an object with the rules for single choice ("sc"), multiple choice ("mc") and
 * K-Prim ("kprim") questions, each in the form {@link Scoring#fromJson(JSONObject)} reads.
 */
public class ScoringEntry {
	private static final String ROOT_KEY = "exam";
	private static final String QUESTION_KEY_PREFIX = "question";

	private final String key;
	private final ScoringScheme single;
	private final ScoringScheme multi;
	private final ScoringScheme kprim;

	/**
	 * @param key    the key of the entry ({@link #defaultId()} or {@link #idFor(int)})
	 * @param single the rule of single choice questions, or null
	 * @param multi  the rule of multiple choice questions, or null
	 * @param kprim  the rule of K-Prim questions, or null
	 */
	public ScoringEntry(String key, ScoringScheme single, ScoringScheme multi, ScoringScheme kprim) {
		this.key = key;
		this.single = single;
		this.multi = multi;
		this.kprim = kprim;
	}

	/**
	 * @return the key of the exam-wide rules
	 */
	public static String getRootKey() {
		return ROOT_KEY;
	}

	/**
	 * Same key as getRootKey.
	 */
	public static String defaultId() {
		return ROOT_KEY;
	}

	/**
	 * @return the key of the rules of the question with the (1-based) number
	 */
	public static String getQuestionKey(int number) {
		// The number is not checked: getQuestionKey(3) gives question3, and 0 or negative numbers
		// are joined the same way.
		return QUESTION_KEY_PREFIX + number;
	}

	public static String idFor(int number) {
		return getQuestionKey(number);
	}

	public String getKey() {
		return key;
	}

	/**
	 * @return the rules that are set, single choice first, then multiple choice and K-Prim
	 */
	public List<ScoringScheme> getSchemes() {
		List<ScoringScheme> schemes = new ArrayList<>(3);
		for (ScoringScheme scheme : new ScoringScheme[] { single, multi, kprim }) {
			if (scheme != null) {
				schemes.add(scheme);
			}
		}
		return schemes;
	}

	/**
	 * @return the rules that are set, by kind
	 */
	public JSONObject getValue() {
		// Example: with only the multiple choice rule set, the result has just the key mc, and sc
		// and kprim are left out rather than set to null.
		JSONObject value = new JSONObject();
		put(value, "sc", single);
		put(value, "mc", multi);
		put(value, "kprim", kprim);
		return value;
	}

	private static void put(JSONObject value, String kind, ScoringScheme scheme) {
		if (scheme != null) {
			// Each call builds a fresh JSONObject from the rule's canonical form.
			value.put(kind, new JSONObject(scheme.getCanonicalForm()));
		}
	}
}
