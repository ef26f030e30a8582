/*
 * Holds one filter selection: a question, the chosen primary and secondary answers, a filter type
 * and a conjunction. The five static instances hold only a display message; their question is
 * null. toFilter turns a real selection into a FilterCondition built from the question's stored
 * Frage record. isCompatible decides which FilterType a question may use, and
 * addFilterInformationLabelToPanel2 shows a note for a question type.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/** container class, holds a frage and two lists of strings, which denote the
 * selected answers.
 */
public class FilterQuestion {
	private static final Logger logger = Logger.getLogger(FilterQuestion.class.getName());
	

	/** Warn-Instanzen */
	public static final FilterQuestion MORE_THAN_ONE = new FilterQuestion(Messages.getString("filterquestion.sel.morethanone"));
    public static final FilterQuestion NONE_SELECTED = new FilterQuestion(Messages.getString("filterquestion.sel.none"));
    public static final FilterQuestion IMPOSSIBLE = new FilterQuestion(Messages.getString("filterquestion.sel.impossible"));
    public static final FilterQuestion NO_MORE_QUESTIONS = new FilterQuestion(Messages.getString("filterquestion.sel.nomorequestions"));
	public static final FilterQuestion NO_PREVIOUS = new FilterQuestion(Messages.getString("filterquestion.sel.noprev"));
	
	/**
	 * Null for the message instances, which makes toString return the message and toFilter return
	 * null.
	 */
	private AbstractQuestion<?> question;
	/** primary and secondary answers. Secondary answers are only supported
	 * for dual-scaled questions */
	private List<String> primaryAnswers;
    private List<String> secondaryAnswers;
	private FilterType filterType;
    private FilterConjunction filterMode;
	
	private String message;
	
	/**
	 * Used only by the message instances, so all their other fields stay null.
	 */
	private FilterQuestion(String msg){
		this.message = msg;
	}

    /**
     * The lists are kept as given, so later changes to the caller's lists change this filter and
     * its hash code.
     */
    public FilterQuestion(AbstractQuestion<?> question, List<String> primaryAnswers, List<String> secondaryAnswers, FilterType filterType, FilterConjunction conj) {
        this.question = question;
        this.primaryAnswers = primaryAnswers;
        this.secondaryAnswers = secondaryAnswers;
        this.filterType = filterType;
        this.filterMode = conj;
    }

    /**
     * @return the selected answers for this filter question
     */
    public List<String> getPrimaryAnswers() {
        return primaryAnswers;
    }

    /**
     * @return the selected "plannumbers"
     */
    public List<String> getSecondaryAnswers() {
        return secondaryAnswers;
    }

	/**
	 * The primary list must not be null here; an empty list gives null.
	 */
	public String getFirstAnswer() {
        List<String> answers;
        answers = getPrimaryAnswers();
		if(!answers.isEmpty()) {
			return answers.get(0);
		}
		return null;
	}
	
	/**
	 * The first answer counts only if it holds a colon: "a:b" is returned, "a" gives null.
	 * isCompatible uses this to accept DATE filters on date-formatted number questions.
	 */
	public String getFirstAnswerWithColon() {
        List<String> answers;
        answers = getPrimaryAnswers();
		if(!answers.isEmpty() && answers.get(0).contains(":")) {
			return answers.get(0);
		}
		return null;
	}

	public FilterType getFilterType() {
		return filterType;
	}
	
	
	public AbstractQuestion<?> getQuestion() {
		return question;
	}

    public FilterConjunction getFilterMode() {
        return filterMode;
    }

    @Override
    public int hashCode() {
        int result = question != null ? question.hashCode() : 0;
        result = 31 * result + (primaryAnswers != null ? primaryAnswers.hashCode() : 0);
        result = 31 * result + (secondaryAnswers != null ? secondaryAnswers.hashCode() : 0);
        result = 31 * result + (filterType != null ? filterType.hashCode() : 0);
        result = 31 * result + (filterMode != null ? filterMode.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

	/**
	 * Enum fields are compared by identity, lists and question with equals, and the message
	 * through Messages.equalsCollated.
	 */
	@Override
	public boolean equals(Object o){
		if (this == o) return true;
    	if (o == null || getClass() != o.getClass()) return false;

		FilterQuestion that = (FilterQuestion) o;
		
		if (this.primaryAnswers == null ? that.primaryAnswers != null : !this.primaryAnswers.equals(that.primaryAnswers))
			return false;
		if (this.secondaryAnswers == null ? that.secondaryAnswers != null : !this.secondaryAnswers.equals(that.secondaryAnswers))
			return false;
		if(this.filterType != that.filterType)
			return false;
        if(this.filterMode != that.filterMode)
            return false;
		if (this.question == null ? that.question != null : !this.question.equals(that.question))
			return false;
		if(!Messages.equalsCollated(message, that.message))
			return false;
		
		return true;
	}
	
	@Override
	public String toString(){
		if (question != null)
			return question.toString();
        
		return this.message;
	}
	

	/**
	 * Null when there is no question or both answer lists are null or empty. Secondary answers are
	 * allowed only for a SCALED question with a plan number; otherwise this throws
	 * IllegalStateException.
	 */
	public FilterCondition toFilter(){
		if(question == null || ((primaryAnswers == null || primaryAnswers.isEmpty()) && (secondaryAnswers == null || secondaryAnswers.isEmpty())))
			return null;
        if(secondaryAnswers != null && !secondaryAnswers.isEmpty()
                && (question.getType() != QuestionType2.SCALED || ((Question)question).getPlanNumber() == null))
            throw new IllegalStateException("secondary filter answers only supported for dual-scaled questions");

		return new FilterCondition(Frage.loadFromDB2(question.getDbId()), filterType, filterMode, primaryAnswers, secondaryAnswers);
	}
	/** returns true, if the question can be used with the given filter type */
	public static boolean isCompatible(AbstractQuestion<?> q, FilterType fqt) {
		QuestionType2 t = q.getType();
		
		// MCHOICE allows ANY, and ALL only when scoring is enabled. SCALED allows ONEOF, and
		// ONEOFEACH only when its range allows multiple selection. POLARITY_PROFILE allows ONEOF
		// only. DATE allows DATE only. Every other type gives false.
		switch(t){
			case MCHOICE:
				switch(fqt){
					case ANY: return true;
					case ALL: return (((MultipleChoiceQuestion)q).isScoreEnabled());
					default: return false;
				} case SCALED:
					switch(fqt){
						case ONEOF: return true;
						case ONEOFEACH: return q.getRange().hasMultiSelect();
						default: return false;
					} case POLARITY_PROFILE:
					return (fqt == FilterType.ONEOF);
			case NUMBER:{
				switch(fqt){
					case ONEOFRANGES: return true;
					// A number question accepts DATE only if its label is "##.##.####", it is
					// filtered, and some block that collectBlocks returns has a filter on this
					// question whose first answer holds a colon.
					case DATE:
						String formatcode = ((NumberItem)q).getLabel();
						if(formatcode != null && formatcode.equals("##.##.####")){
                            if(!q.isFiltered())
                                return false;

                            Collection<QuestionBlock2> blocks = QuestionBlock2.collectBlocks(q);
                            for(QuestionBlock2 qb: blocks) {
                                for(FilterQuestion filter: qb.getFilters()) {
                                    if (filter.getQuestion().equals(q) && filter.getFirstAnswerWithColon()!=null) {
									return true;
								}
							}
						}
						return false;
						}
						return false;
					default:
						return false;
				}
			}
			case DATE:
				return (fqt == FilterType.DATE);
		}
 		return false;
    }

	/** shows a note on filter questions for the given question type */
	public static void addFilterInformationLabelToPanel2(JPanel pnl, QuestionType2 qt){
		String header;
		
		// Only MCHOICE, NUMBER, SCALED and DATE have a note; any other type is logged as severe
		// and nothing is shown.
		switch(qt){
			case MCHOICE:{
				header = Messages.getString("filterquestion.info.typ.mc");
				break;
			} case NUMBER:{
				header = Messages.getString("filterquestion.info.typ.number");
				break;
			} case SCALED:{
				header = Messages.getString("filterquestion.info.typ.scaled");
				break;
			} case DATE:{
				header = Messages.getString("filterquestion.info.typ.date");
				break;
			}
			default:{
				logger.log(Level.SEVERE, "addFilterInformationLabelToPanel2() called, aber kein möglicher Filterfragentyp!");
				return;
			}
		}
        // The type-specific header is inserted into the general info text.
        ComponentFactory.showMessage(pnl, Messages.getString("filterquestion.notetext.title"), Messages.getString("filterquestion.notetext.info", header));
	}
}
