/*
 * Collects one person's per-question statistics within a course and ranks these aggregates against
 * each other. addQuestion builds a ModelStatistics for each question at the course's normal
 * timestamp and appends question and result to two parallel lists that share indices. When a
 * comparison scope was given, it also stores a comparison result in the per-question map. The mean
 * of all non-NaN question means is cached and reset on each successful add. Comparisons put NaN
 * first and otherwise order by mean, in the direction set by ascending, then by course short name
 * and addressee.
 */
package SourceFile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Aggregiert die Ergebnisse einer Person in einem Kurs über mehrere Fragen.
 *
 */
public class AggregatedScore implements ScoreValue<AggregatedScore>{

	private final Course	evaluation;

	private final Person	addressee;

	/**
	 * Filled by the caller in the first constructor, or by addQuestion with comparison results in
	 * the second; read through getCachedAnswer.
	 */
	private final HashMap<IndicatorGroup,ModelStatistics> resultsByQuestion;

	/**
	 * Null means not yet computed: computeAverage fills it and addQuestion clears it.
	 */
	private Double                        cachedAverage;

	/**
	 * Parallel to results, so the question at index i produced results.get(i).
	 */
	private final ArrayList<IndicatorGroup>	questions	= new ArrayList<>();

	private final ArrayList<ModelStatistics>  results = new ArrayList<>();

	/**
	 * Null in the first constructor; when set, addQuestion also computes comparison statistics
	 * from it.
	 */
	private final EventScope                  comparisonSource;

	private final boolean ascending;

	// liefert die Anzahl der Bewertungen
	private final BaseEvalData statistics;

	/**
	 * Uses the caller's map as the cached comparison results and keeps no comparison scope.
	 */
	public AggregatedScore(Course	evaluation, Person addressee,
						   HashMap<IndicatorGroup, ModelStatistics> resultsByQuestion, boolean ascending, @NotNull BaseEvalData statistics) {

		this.evaluation = evaluation;
		this.addressee = addressee;
		this.resultsByQuestion = resultsByQuestion;
		this.ascending = ascending;
		comparisonSource = null;
		this.statistics = statistics;
	}

	/**
	 * Starts with an empty map that addQuestion fills from the comparison scope.
	 */
	public AggregatedScore(Course	evaluation, Person addressee,
						   EventScope comparisonSource, boolean ascending, @NotNull BaseEvalData statistics ){

		this.evaluation = evaluation;
		this.addressee = addressee;
		this.ascending = ascending;
		this.resultsByQuestion = new HashMap<>();
		this.comparisonSource = comparisonSource;
		this.statistics = statistics;
	}

	@Override
	public Course getEvaluation(){

		return this.evaluation;
	}

	@Override
	public Person getAddressee(){

		return this.addressee;
	}


	/**
	 * A NaN average sorts below any number regardless of ascending. Example: averages 2.0 and 3.0
	 * give signum -1, returned as -1 when ascending and 1 otherwise. Equal averages fall back to a
	 * loose comparison of course short names, then of addressee strings.
	 */
	public int compareByAverage(@NotNull AggregatedScore other){

		double d1 = computeAverage();
		double d2 = other.computeAverage();

		if( Double.isNaN( d1)){
			if(Double.isNaN( d2)){
				return 0;
			}else{
				return -1;
			}
		}

		if( Double.isNaN( d2)){
			return 1;
		}

		double dif = Math.signum(d1 - d2 );

		if( dif != 0){
			return (int)(this.ascending ? dif : -dif);
		}

		int ref = Messages.compareLoosely( evaluation.getName15(), other.evaluation.getName15());
		if( ref != 0){
			return ref;
		}

		return Messages.compareLoosely( addressee.toString(), other.addressee.toString());

	}

	/**
	 * A question missing from a score sorts it first, and a NaN mean does the same. Ties fall back
	 * to the course name, then the addressee, but only when those objects differ, so two scores
	 * for the same course and person compare as 0.
	 */
	public int compareByQuestion(AggregatedScore other, IndicatorGroup question){
		int i1 = questions.indexOf( question);
		int i2 = other.questions.indexOf( question);

		if( i1 < 0){
			if(i2 < 0){
				return 0;
			}else{
				return -1;
			}
		}

		if( i2 < 0){
			return 1;
		}

		ModelStatistics a1 = results.get( i1);
		ModelStatistics a2 = other.results.get( i2);

		double v1 = a1.getMeanValue();
		double v2 = a2.getMeanValue();

		if( Double.isNaN( v1)){
			if(Double.isNaN( v2)){
				return 0;
			}else{
				return -1;
			}
		}

		if( Double.isNaN( v2)){
			return 1;
		}

		int dif = (int)Math.signum(v1 - v2 );

		if( dif != 0){
			return this.ascending ? dif : -dif;
		}

		if( ! evaluation.equals( other.evaluation)){
			return Messages.compareLoosely( evaluation.getName15(), other.evaluation.getName15());
		}

		if( ! addressee.equals( other.addressee)){
			return Messages.compareLoosely( addressee.toString(), other.addressee.toString());
		}
		return 0;
	}

	/**
	 * Equality and hashCode use only course and addressee, so two scores holding different
	 * questions still count as equal.
	 */
	@Override
	public boolean equals(Object o){
		if ( !( o instanceof AggregatedScore ) ) {
			return false;
		}
		AggregatedScore other = (AggregatedScore) o;

		return this.evaluation.equals( other.evaluation) && this.addressee.equals( other.addressee);
	}

	@Override
	public int hashCode(){
		return 31 * this.evaluation.hashCode() + this.addressee.hashCode();
	}

	/**
	 * Example: means 2.0, NaN and 4.0 give a sum of 6.0 over 2 values, an average of 3.0. If there
	 * are no results or every mean is NaN, NaN is cached.
	 */
	private double computeAverage(){
		if( this.cachedAverage == null){
			double sum = 0;

			int num = 0;
			for(ModelStatistics a : this.results){
				double v = a.getMeanValue();

				if( Double.isNaN( v)){
					continue; // nan ist nicht vergleichbar
				}

				sum += v;
				num ++;
			}

			if( num > 0){
				this.cachedAverage = sum / num;
			}
			else{
				this.cachedAverage = Double.NaN;
			}
		}

		return this.cachedAverage;
	}

	public void addQuestion(IndicatorGroup q)  {

		// A question whose statistics come back null is left out entirely, so isEmpty stays true
		// until at least one succeeds.
		ModelStatistics a = ModelStatistics.createAtDate( q, evaluation, addressee, evaluation.getTimestamp(DataSourceType.NORMAL));

		if( a != null){
			this.questions.add( q);
			this.results.add( a);

			if( comparisonSource != null){
				// Comparison statistics keyed by this course and addressee, with the flag true,
				// taken against the comparison scope.
				ModelStatistics comparison = ModelStatistics.createFromKey( q, new TeacherCourseKey(evaluation, addressee, true),
						comparisonSource, true);
				this.resultsByQuestion.put( q, comparison);
			}

			// Invalidated so the next average includes the new result.
			this.cachedAverage = null;
		}
	}

	/**
	 * @return true, wenn keine Frage ein Ergebnis geliefert hat
	 */
	public boolean isEmpty(){
		return this.questions.isEmpty();
	}

	@Override
	public String formatForQuestion( IndicatorGroup question, DecimalFormat df) throws ComputationException{
		// A question that was never added successfully raises ComputationException instead of
		// yielding a placeholder.
		if( !this.questions.contains( question)){
			throw new ComputationException();
		}

		double d = results.get( questions.indexOf( question)).getMeanValue();

		if( Double.isNaN( d)){
			// A NaN mean is shown as a dash, the same as in formatTotal.
			return "–";
		}
		else{
			return df.format( d);
		}
	}

	@Override
	public String formatTotal(DecimalFormat df){
		double d = computeAverage();

		if( Double.isNaN( d)){
			return "–";
		}
		else{
			return df.format( d);
		}
	}

	@Override
	public ModelStatistics getAnswer( IndicatorGroup question) throws ComputationException {
		if( !this.questions.contains( question)){
			throw new ComputationException();
		}
		return results.get( questions.indexOf( question));
	}

	@Override
	public ModelStatistics getCachedAnswer( IndicatorGroup question){
		return resultsByQuestion.get( question);
	}

	HashMap<IndicatorGroup, ModelStatistics> getResultsByQuestion(){
		return resultsByQuestion;
	}

	@Override
	public int countAnswers( IndicatorGroup question){

		// Counts through the shared data for this course and addressee; the question argument does
		// not enter the count.
		return statistics.countOf( evaluation, addressee, true);
	}

    @Override
    public int compareTo(@NotNull AggregatedScore obj) {
        return compareByAverage(obj);
    }
}
