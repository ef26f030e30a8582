package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
* Sammelt pro Lerneinheit den gewichteten Mittelwert der skalierten und
* MC-Fragen, umgerechnet auf eine Zielskala, und bildet daraus die Rangliste.
*/
public class ScoreCollector extends AbstractReportListener {
	private final static Logger LOG = Logger.getLogger(ScoreCollector.class.getName());

	/** Aktuelle Lerneinheit; null, wenn sie nicht in die Wertung eingeht. */
	private Course group;

	/** Summe der Werte (nach evtl. Umrechnung); pro Lerneinheit. */
	private double sum;

	/** Summe der Gewichte; pro Lerneinheit. */
	private int weightSum;

	/** Objekt, auf das sich die Bewertung bezieht. */
	private Person scope;

	/** Summe ALLER Werte */
	private double total;
	
	// Konfigurationsfelder

	/** untere Skalagrenze der Zielskala. */
	private int lowerBound;

	/** obere Skalagrenze der Zielskala. */
	private int upperBound;

	private boolean reverse;
	
	private RankSortOrder sorter;
	
	private int decimals;

	/** Minimalzahl von Stimmen, damit eine Lerneinheit mit einfließt. */
	private int minimumValue;

	/** Minimalanteil von Stimmen in Prozent, damit eine Lerneinheit mit einfließt. */
	private int minimumCount;

	/** Textbezeichnung für diese Kennzahl. */
	private String label;
	
	private DecimalFormat format;
	
	private List<ResultFilter> columns;
	
	private QuestionRule processor = new DefaultQuestionRule();
	
	private ArrayList<RankingEntry> results = new ArrayList<>();

	/**
	 * Konstruktor. Komplette Konfiguration erfolgt später.
	 */
	public ScoreCollector(@NotNull BaseEvalData context) {
		super(context);
	}

	/**
	 * Closes the current course: stores its weighted mean, rounded to decimals places, as a
	 * ranking entry.
	 */
	@Override
	public void build() {
		// Skipped courses (group null) and courses without any counted answer produce no entry,
		// which also avoids dividing by zero.
		if (this.group == null || this.weightSum == 0) {
			return;
		}

		double wert = this.sum / this.weightSum;

		// Rounds half up: with decimals 2, 3.456 becomes floor(345.6 + 0.5) / 100 = 3.46.
		double log = Math.pow(10.0, decimals);
		wert = Math.floor(wert * log + 0.5) / log;
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE,
				this.group.getDisplayName() + " sum=" + this.sum + "; sumGewichte=" + this.weightSum + "; wert=" + wert);
		}
		RankingEntry entry = new RankingEntry(
				this.group,
				this.scope,
				wert,
				this.upperBound > this.lowerBound,
				this.reverse,
				this.label,
				this.layoutContext,
				this.columns);
		// Equal entries are kept only once so that total and the average are not counted twice.
		if (!results.contains(entry)) {
			results.add(entry);
			this.total += wert;
		} else {
			LOG.log(Level.WARNING, "HAH, schon drin: " + entry);
		}
	}

	@Override
	public void visitQuestion(QuestionnaireRow row) {
		if (this.group == null) {
			return;
		}

		Frage q = row.getQuestionAlias();

		// Only scaled and multiple-choice questions can be converted to the target scale.
		if (!q.isScaled() && !q.isMcChoice()) {
			throw new IllegalArgumentException();
		}

		double wert = this.layoutContext.average(this.group, this.scope, q, true, true);
		
		// A mean of 0 or NaN stands for no usable answers and adds neither value nor weight.
		if (wert != 0d && !Double.valueOf(wert).isNaN()) {
			int weight = q.getWeight();

			if (q.isScaled()) {
				wert = scaleForQuestion(wert, q.getScale(), lowerBound, upperBound);
			} else {
				// MC-Fragen mit vertauschten Grenzen der Zielskala
				wert = scaleAnswer(q, wert, upperBound, lowerBound);
			}

			// Weighted sum: answers 4 (weight 2) and 2 (weight 1) give (8 + 2) / 3 = 3.33.
			this.sum += wert * weight;
			this.weightSum += weight;
		}
	}
	
	/**
	 * Skaliert die Rangnummer eines MC-Eintrages auf die angegebene Zielskala "skalaUnten" - skalaOben.
	 * 
	 * @see #rangeOf(Frage)
	 */
	public static double scaleAnswer(Frage question, double antwort,
			int skalaUnten, int skalaOben) {
		double[] mcRange = rangeOf(question);
		return scaleWithBounds(antwort, skalaUnten, skalaOben, mcRange, 
				question.getWeightOptimum());
	}

	/**
	 * Skaliert einen MC-Durchschnittswert entsprechend seines Optimums auf die angegebene Zielskala.
	 * 
	 * @param wert
	 *            Skalawert einer MC-Frage.
	 * @param skalaUnten
	 *            untere Skalagrenze der Zielskala.
	 * @param skalaOben
	 *            obere Skalagrenze der Zielskala.
	 * @param mcRange
	 *            Wertebereich des MC-Mittelwertes.
	 * @param sortReverse
	 *            Gewichtungsoptimum; bei 0 wird nicht gespiegelt.
	 */
	public static double scaleWithBounds(double wert, int skalaUnten,
			int skalaOben, double[] mcRange, int sortReverse) {
		// rangeOf returns {smallest, largest}; here the largest becomes the lower input bound and
		// the smallest the upper one.
		double mcUnten = mcRange[1];
		double mcOben = mcRange[0];
		return scaleWithRange(wert, skalaUnten, skalaOben, mcUnten, mcOben, sortReverse);
	}

	/**
	 * Berechnet den Wertebereich einer MC-Frage.
	 * @param question
	 * @return double[]{kleinster Wert, größter Wert}
	 */
	public static double[] rangeOf(Frage question) {
		// Starting at 0 and MAX_VALUE, a question without answer values yields {MAX_VALUE, 0}.
		double mcUnten = 0d;
		double mcOben = Double.MAX_VALUE;

		double mult = question.getWeightMult();
		for (String s : question.getValues(Language.CANONICAL_LANGUAGE)) {
			// Answer indices are divided by the weight multiplier, e.g. index 3 with multiplier 2
			// gives 1.5.
			double i = (double) question.getAnswerIndex(s)
					.intValue() / mult;
			if (i > mcUnten) {
				mcUnten = i;
			}
			if (i < mcOben) {
				mcOben = i;
			}
		}
		return new double[] { mcOben, mcUnten };
	}

	/**
	 * Rechnet einen Wert aus dem Eingabebereich linear in die Zielskala um.
	 * 
	 * @param value Wert der MC-Frage
	 * @param skalaUnten untere Skalagrenze der Zielskala
	 * @param skalaOben obere Skalagrenze der Zielskala
	 * @param skalaEingabeOben
	 * @param skalaEingabeUnten
	 * @param sortReverse bei 0 unverändert, sonst wird die Zielskala gespiegelt
	 */
	public static double scaleWithRange(double value, int skalaUnten,
			int skalaOben, double skalaEingabeOben, double skalaEingabeUnten,
			int sortReverse) {
		double wert;
		if (sortReverse == 0) {
			wert = interpolate(value, skalaEingabeUnten, skalaEingabeOben, skalaUnten, skalaOben);
		} else {
			// A non-zero sortReverse swaps the target bounds, mirroring the result within the
			// target scale.
			wert = interpolate(value, skalaEingabeUnten, skalaEingabeOben, skalaOben, skalaUnten);
		}
		return wert;
	}
	
	/**
	 * Skaliert einen Gruppenmittelwert auf die angegebene Zielskala.
	 * @param value
	 * @param gruppe
	 * @param skalaUnten
	 * @param skalaOben
	 * @return	0 bei <code>value &lt; 1</code>
	 * 			0 bei <code>value &gt; gruppe.getPosition()</code>
	 * 			sonst interpoliert (skala-abhängig)
	 */
	public static double scaleForGroup(double value, AnswerRange2 gruppe, 
			int skalaUnten, int skalaOben) {
		return scaleWithMiddle(value, skalaUnten, skalaOben, 
				gruppe.getPosition(), gruppe.getOptimum());
	}
	
	public static double scaleForQuestion(double value, DAnswerRange skala,
			int skalaUnten, int skalaOben) {
		return scaleWithMiddle(value, skalaUnten, skalaOben, 
				skala.getSteps(), skala.getOptimum());
	}

	public static double scaleForQuestion(double value, AnswerRange skala,
			int skalaUnten, int skalaOben) {
		return scaleWithMiddle(value, skalaUnten, skalaOben, 
				skala.getSteps(), skala.getOptimum());
	}

	private static double scaleWithMiddle(double wertMcFrage, int skalaUnten, int skalaOben, int skalaEingabeOben, 
			AnswerRangeOptimum sortReverse) {
		// Values outside 1..steps count as 0 rather than being extrapolated.
		if (wertMcFrage < 1 || wertMcFrage > skalaEingabeOben) {
			return 0;
		}
		double mitte = skalaEingabeOben;
		if (sortReverse == AnswerRangeOptimum.MIDDLE) {
			// For a middle optimum the input range ends at the centre: with 5 steps, mitte = 3, so
			// 3 maps to skalaOben and values above it are mirrored, e.g. 5 onto 1.
			mitte = (mitte + 1) / 2;
			if (wertMcFrage > mitte) {
				wertMcFrage = 2 * mitte - wertMcFrage;
			}
		}
		return interpolate(wertMcFrage, 1, mitte, skalaUnten, skalaOben);
	}

	private static double interpolate(double wert, double skalaEingabeUnten,
			double skalaEingabeOben, int skalaUnten, int skalaOben) {
		// Linear map; equal input bounds divide by zero and give infinity or NaN.
		double wertNeuSkaliert = (wert - skalaEingabeUnten) / (skalaEingabeOben
				- skalaEingabeUnten)
				* (skalaOben - skalaUnten) + skalaUnten;
		return wertNeuSkaliert;
	}

	@Override
	public void prepare(Course group, Person value) {
		// A course counts only with at least minimumValue votes and, where the provider reports
		// enough votes, at least minimumCount percent.
		if (layoutContext.countOf(group, value, true) >= this.minimumValue
				&& (!layoutContext.hasEnoughVotes(group, value, true) || layoutContext.percentOf(group, value, true) >= this.minimumCount)) {
			this.group = group;
			this.sum = 0.0;
			this.weightSum = 0;
			this.scope = value;
		} else {
			// null makes the following visit and build calls ignore this course.
			this.group = null;
		}
	}

	/**
	 * Starts collecting the values of the course for the person, see {@link #prepare(Course, Person)}.
	 */
	public void collectFor(Course group, Person value) {
		prepare(group, value);
	}

	public void startScope(Course group, Person value) {
		prepare(group, value);
	}

	/**
	 * Ends the course and makes its ranking entry, see {@link #build()}.
	 */
	public void finishCourse() {
		build();
	}

	public void finishScope() {
		build();
	}

	/**
	 * Setzt die Konfiguration des Reports, ohne Spiegelung der Ränge.
	 */
	public void configure(int minValue, int minCount, int lowerBound, int upperBound, int decimals, RankSortOrder sorter,
			String label, List<ResultFilter> columns) {
		this.configureFull(minValue, minCount, lowerBound, upperBound, decimals, sorter, false, label, columns);
	}

	/**
	 * Setzt die Konfiguration des Reports und verwirft bisherige Ergebnisse.
	 */
	public void configureFull(int minValue, int minCount, int lowerBound, int upperBound, int decimals, RankSortOrder sorter,
			boolean reverse, String label, List<ResultFilter> columns) {
		this.minimumValue = minValue;
		this.minimumCount = minCount;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.decimals = decimals;
		this.columns = columns;
		String decFmt = "#0";
		// Builds the output pattern: decimals 0 gives "#0", decimals 2 gives "#0.00".
		for (int j = 0; j < decimals; j++) {
			if (j == 0) {
				decFmt += ".";
			}
			decFmt += "0";
		}
		this.format = new DecimalFormat(decFmt);
		this.sorter = sorter;
		// Clearing here means results from an earlier configuration never mix with new ones.
		this.total = 0;
		this.results.clear();
		this.reverse = reverse;
		this.label = label;
	}

	public ArrayList<RankingEntry> sortedResults() {
		// Sorts the stored list in place and returns it rather than a copy; callers see and change
		// the same list.
		this.results.sort(sorter.getComparator());
		return results;
	}

	public Vector<QuestionnaireRow> collectQuestions() {
		if (this.group == null) {
			return new Vector<QuestionnaireRow>(0);
		}
		return new CourseParticipantsLoader(this.group, processor, Language.getDefaultLanguage()).build();
	}

	public String formattedAverage() {
		return Stuff.formatNumber(average());
	}

	public double average() {
		// With no results this divides by zero size and yields NaN.
		return total / results.size();
	}

	public DecimalFormat getFormat() {
		return format;
	}

	public String formatResult(RankingEntry e) {
		return e.format2(format);
	}
}
