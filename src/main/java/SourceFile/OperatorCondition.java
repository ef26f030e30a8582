/*
 * Joins one or two Features through an InhibitMode operator into a row condition. The synchronized
 * getInstance methods check the definition and return shared instances from a cache keyed first by
 * operator, then by the feature list. A bad definition is logged and yields null instead of
 * throwing. matches dispatches on whether a second feature exists: matchesOne for one feature,
 * matchesPair for two. evaluateNow runs matches against the application database.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bedingung, die ein oder zwei Features über einen Operator verknüpft.
 */
public class OperatorCondition implements RowCondition {
	private static final Logger LOGGER = Logger.getLogger(OperatorCondition.class.getName());

	/**
	 * Maps each operator to a map from feature list to shared instance. The only access shown is
	 * inside the synchronized getInstance methods.
	 */
	private static final Map<InhibitMode, Map<List<Feature>, OperatorCondition>> CACHE = new HashMap<>();

	/**
	 * Alles ausser {@link #operator} kommt hier links hin. Wenn operator nur ein Argument erwartet, bleibt die rechte Seite leer.
	 */
	private final Feature first;
	/**
	 * Null for one-argument operators, which is exactly what matches checks.
	 */
	private final Feature second;
	private final InhibitMode operator;

	/**
	 * @param first Always lvalue.
	 * @param second Right side of operator.
	 * @param operator Instruction to connect lvalue with rvalue.
	 */
	public OperatorCondition(
						@NotNull final Feature first,
						@NotNull final Feature second,
						@NotNull final InhibitMode operator) {
		// This public constructor skips both the cache and the checks, so each call creates a
		// separate instance.
		this.first = first;
		this.second = second;
		this.operator = operator;
	}

	private OperatorCondition(
						@NotNull final Feature first,
						@NotNull final InhibitMode operator) {
		this.first = first;
		this.second = null;
		this.operator = operator;
	}

	@Override
	public boolean matches(@Nullable final Evaluation evaluation) {
		// A missing second feature selects the one-argument path.
		if (this.second == null) {
			return this.operator.matchesOne(this.first, evaluation);
		}
		return this.operator.matchesPair(this.first, this.second, evaluation);
	}

	/**
	 * The evaluation is not used; only whether Initializer allows the feature decides the result.
	 */
	static boolean isActive(final Feature feature, @Nullable final Evaluation evaluation) {
		return Initializer.isFeatureAllowed(feature);
	}

	public boolean evaluateNow() {
		// Passes whatever Application.getDatabase() returns as the evaluation.
		return matches(Application.getDatabase());
	}

	public static synchronized OperatorCondition getInstance(final Feature first, final InhibitMode operator) {
		return OperatorCondition.getInstance(first, null, operator);
	}

	public static synchronized OperatorCondition getInstance(final Feature first, final Feature second, final InhibitMode operator) {
		if (first == null) {
			OperatorCondition.LOGGER.log(Level.SEVERE, "bad definition: first was null", new IllegalArgumentException());
			return null;
		}
		if (operator == null) {
			OperatorCondition.LOGGER.log(Level.SEVERE, "bad definition: operator was null", new IllegalArgumentException());
			return null;
		}

		// The operator's getDefaultValue tells how many features it takes: true needs two, false
		// exactly one. Each mismatch is logged with a stack trace and returns null.
		if (operator.getDefaultValue() && (second == null)) {
			OperatorCondition.LOGGER.log(Level.SEVERE, "bad definition: operator needs second arg, but none given", new IllegalArgumentException());
			return null;
		}

		if (!operator.getDefaultValue() && (second != null)) {
			OperatorCondition.LOGGER.log(Level.SEVERE, "bad definition: operator with one argument, but two given", new IllegalArgumentException());
			return null;
		}

		final Map<List<Feature>, OperatorCondition> map = OperatorCondition.CACHE.computeIfAbsent(operator, key -> new HashMap<>());

		final List<Feature> cacheKey;
		if (second == null) {
			// Arrays.asList compares by elements, so equal features map to the same key and the
			// same cached instance. For example, (A, B) twice hits one entry, while (B, A) gets
			// its own.
			cacheKey = Arrays.asList(first);
		} else {
			cacheKey = Arrays.asList(first, second);
		}

		OperatorCondition ret = map.get(cacheKey);
		if (ret == null) {
			if (second == null) {
				ret = new OperatorCondition(first, operator);
			} else {
				ret = new OperatorCondition(first, second, operator);
			}
			map.put(cacheKey, ret);
		}
		return ret;
	}

	public static synchronized OperatorCondition getInstance(final Feature feature) {
		// INHIBIT_IF_NOT_ACTIVE has to be a one-argument operator here, since no second feature is
		// passed; otherwise this returns null.
		return OperatorCondition.getInstance(feature, InhibitMode.INHIBIT_IF_NOT_ACTIVE);
	}

	/**
	 * Same as {@link #getInstance(Feature)}.
	 */
	public static OperatorCondition create(final Feature feature) {
		// Not synchronized itself, but the call it makes is.
		return OperatorCondition.getInstance(feature);
	}

	/**
	 * Same as {@link #getInstance(Feature, Feature, InhibitMode)}.
	 */
	public static OperatorCondition create(final Feature first, final Feature second, final InhibitMode operator) {
		return OperatorCondition.getInstance(first, second, operator);
	}
}
