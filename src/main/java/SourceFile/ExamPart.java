package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ExamPart extends BaseQuestion<ExamPart> {
	@NonNls
    public static String DUPLICATE_ERROR_MESSAGE = "Prüfungsteile können nicht innerhalb anderer Prüfungsteile erzeugt werden.";
	
	private Integer number; //now stores the value as int with factor 100
	private String label;
    private int level;
    private ScoringScheme questionTextType;
    private ScoringScheme explanationType;
    private ScoringScheme textType;
    private boolean metaQuestion;
    /** the pass rule stored with the part, see PassRule; null when none is set */
    private String minPassPoints;

    public ExamPart(String text) {
        super(null, text, false);
    }

    public ExamPart(Integer pos, String text) {
        super(pos, text, false);
    }

    @Override
    public QuestionType2 getType() {
        return QuestionType2.EXAMPART;
    }

    public ExamPart duplicate(String namePattern, QuestionBlock<?> target) {
        // The copy's text is built from the given name pattern and this part's current text.
        String newText = Stuff.copyText(namePattern, getCurrentText(), 30000);

        ExamPart copy = new ExamPart(newText);
        copy.attachTo(target);
        copy.name = this.name;
        copy.text2 = this.text2.copy();
        copy.score = this.score;
        copy.number = this.number;
        copy.label = this.label;
        copy.level = this.level;
        copy.setPrefix(getPrefix());
        copy.setSuffix(getSuffix());
        copy.setIntroText(getIntroText());
        copy.setOutroText(getOutroText());
        // The copy is always mandatory, whatever this part's own flag.
        copy.mandatory = true;

        // Only input elements are carried over, each duplicated with a null
        // name pattern and attached to the copy; all other children are dropped.
        for (int i=0; i<getChildCount(); i++) {
            Item e = getElement(i);
            if (e.isInputElement()) {
                copy.addLast(e.duplicate(null, copy));
            }
        }

        copy.textType = this.textType;
        copy.questionTextType = this.questionTextType;
        copy.explanationType = this.explanationType;
        copy.metaQuestion = this.metaQuestion;

        return copy;
    }

    @Override
	public String validateElement(final Item e, int pubForm, final boolean moving, final int numInputElements) {
        // Nested exam parts are refused first, so the meta question rules never see them.
        if(e.isExamPart()) {
            return DUPLICATE_ERROR_MESSAGE;
        } else if (e.isExplanation() || e.isImage() || e.isSubHeading()) {
            return "Überschriften, Bilder und Erläuterungen können nur innerhalb von Vignetten angelegt werden.";
        }

        // A meta question part accepts only root elements, at most five. The count is taken before
        // adding, so the fifth is still accepted.
        if (metaQuestion) {
            if (!e.isRoot()) {
                return "Als Metafragen können nur MC-Fragen verwendet werden.";
            }
            
            if (countMetaQuestions() >= 5) {
                return "Es können maximal fünf Metafragen angelegt werden.";
            }
        }

        return super.validateElement(e, pubForm, moving, numInputElements);
    }

    @Override
    public String getConflictMessage(@Nullable QuestionType2 qt) {
        // EXAMPART returns null before the limit is checked; any other type, including null,
        // reaches the five-question check.
        if (metaQuestion) {
            if (qt == QuestionType2.EXAMPART) {
                return null;
            } else if (qt == QuestionType2.VIGNETTE) {
                return "Prüfungsteile für Metafragen können keine Vignetten enthalten.";
            } else if (qt == QuestionType2.FREETEXT) {
                return "Als Metafragen können nur MC-Fragen verwendet werden.";
            }
            
            if (countMetaQuestions() >= 5) {
                return "Es können maximal fünf Metafragen angelegt werden.";
            }
        }

        return null;
    }

    @Override
    public ExamPart getExamInfo() {
        return this;
    }

    @Override
    public boolean isExam() {
        return true;
    }
	
	public Integer getNumber2() {
		return this.number;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public void setLabel(String txt) {
		this.label = txt;
	}

	public void setLabelText(String txt, boolean doNotify) {
		this.label = txt;
		if(doNotify) {
			onChanged();
		}
	}

	/** sets the name (heading) in the given language */
	public void setLocalizedName(Language language, String name) {
		setHeading(language, name);
	}

	public void setNumber(final Integer n, boolean doNotify) {
		this.number = n;
        if(doNotify) {
            onChanged();
        }
	}
	public String getFormattedNumber(){
		if(number == null) return "";
		// Stored with factor 100, so a stored 250 is formatted as 2.5.
		return Stuff.toDecimalString(number/100.0);
	}
	
	public int getLevel2() {
		return level;
	}
	/** returns the locally set explanation type, may be null */
	public ScoringScheme getExplanationType() {
        return this.explanationType;
	}

    /** local explanation type, else the survey's, else the effective question text type */
    public ScoringScheme getEffectiveKprimScoring() {
        // Falls back in three steps; the last two read from the survey, so this part must be
        // attached to one.
        if(explanationType != null) {
            return explanationType;
        } else if(getSurvey().getKprimScoring() != null) {
            return getSurvey().getKprimScoring();
        } else {
            return getEffectiveMultiScoring();
        }
    }
	
	public void setExplanationType(final ScoringScheme t) {
		this.explanationType = t;
        onChanged();
	}
	
	/** returns the locally set question text type, may be null */
	public ScoringScheme getQuestionTextType() {
		return this.questionTextType;
	}

    public ScoringScheme getEffectiveMultiScoring() {
        if(questionTextType != null) {
            return questionTextType;
        } else {
            return getSurvey().getMultiScoring();
        }
    }
	
	/** field may be null, if questionTextType is not assigned */
	public void setQuestionTextType(final ScoringScheme type) {
		this.questionTextType = type;
        onChanged();
	}
	
	
	public ScoringScheme getTextType() {
		return this.textType;
	}

    public ScoringScheme getEffectiveSingleScoring() {
        if(this.textType != null) {
            return this.textType;
        } else {
            return getSurvey().getSingleScoring();
        }
    }
	
	/** field may be null, if parent has given the type */
	public void setTextType(final ScoringScheme textType) {
		this.textType = textType;
        onChanged();
	}

	
	public boolean isValid() {
		// Valid only with caption, prefix and suffix filled. When attached, the survey must not be
		// at its limit or overloaded, may hold at most two children, and with two must contain
		// this part directly.
		if (!Stuff.isFilled(getCaption()))
			return false;
		if (!Stuff.isFilled(getPrefix()))
			return false;
		if (!Stuff.isFilled(getSuffix()))
			return false;
		
		Survey survey = getSurvey();
		if(survey != null) {
			if (survey.getChildCount() > 2) {
				return false;
			}
            if (!survey.getElements().contains(this) && survey.getChildCount() > 1) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String getEndText() {
        if(isValid()) {
            // One is subtracted from the element count. Exactly 1 picks the singular wording; any
            // other result, including 0 or a negative one, picks the plural.
            int pos = countElements(SurveyContext.getSelectedIndex()) - 1;
            if(pos == 1) {
				return Messages.getString("abstractquestionblock.endofqbtext", pos, Messages.getString("abstractquestionblock.element.singular"), getSurvey().getDisplayName());
			} else {
				return Messages.getString("abstractquestionblock.endofqbtext", pos, Messages.getString("abstractquestionblock.element.plural"), getSurvey().getDisplayName());
			}
        } else {
			return super.getEndText();
		}
	}

    @Override
    public String getFilterError(final Collection deleted) {
        if(getSurvey() != null) {
            // A set, so a part listed twice counts once. Parts about to be removed are taken out,
            // and if none would remain the removal is refused.
            Set<ExamPart> examParts = new HashSet<ExamPart>();
            for(Item o : getSurvey().getElements()) {
                if(o.isExamPart())
                    examParts.add(o.getExamPart());
            }

            for(Iterator<ExamPart> i = examParts.iterator(); i.hasNext();) {
                if(deleted.contains(i.next()))
                    i.remove();
            }

            if(examParts.isEmpty())
                return "Ein Prüfungsteil muss bestehen bleiben";
        }

        return super.getFilterError(deleted);
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    public boolean isMetaQuestion() {
        return metaQuestion;
    }
    
    public void setMetaQuestion(final boolean metaQuestion, final boolean doNotify) {
        this.metaQuestion = metaQuestion;
        if(doNotify) {
            onChanged();
        }
    }
    
    /**
	 * Bestimmt die Anzahl an Metafragen, die in diesem Prüfungsteil gespeichert werden.
	 * 
	 * @return die Anzahl an Metafragen.
	 */
    public int countMetaQuestions() {
        int count = 0;
        // Root elements are the meta questions counted against the limit of five in
        // validateElement.
        for (Item element : getElements()) {
            if (element.isRoot()) {
                count++;
            }
        }

        return count;
    }

    public boolean isMetaQuestions() {
        return metaQuestion;
    }

    /** the minimum points, stored with factor 100 like the number */
    public Integer getPoints() {
        return this.number;
    }

    public void setPoints(final Integer points, boolean doNotify) {
        setNumber(points, doNotify);
    }

    /** the pass rule as stored with the part's block (the grading page's PassRule sets it there), may be null */
    public String getMinPoints() {
        return getDbId() != null ? QuestionBlock3.load(getDbId()).getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS) : minPassPoints;
    }

    public void setKlausMinPoints(final String spec) {
        this.minPassPoints = spec;
    }

    /** locally set single choice scheme, may be null */
    public ScoringScheme getSingleScoring() {
        return this.textType;
    }

    public ScoringScheme getSingleScheme() {
        return getSingleScoring();
    }

    public void setSingleScoring(final ScoringScheme scheme) {
        this.textType = scheme;
    }

    /** locally set multiple choice scheme, may be null */
    public ScoringScheme getMultiScoring() {
        return this.questionTextType;
    }

    public ScoringScheme getMultiScheme() {
        return getMultiScoring();
    }

    public void setMultiScoring(final ScoringScheme scheme) {
        this.questionTextType = scheme;
    }

    /** locally set K-prime scheme, may be null */
    public ScoringScheme getKprimScoring() {
        return this.explanationType;
    }

    public ScoringScheme getKprimScheme() {
        return getKprimScoring();
    }

    public void setKprimScoring(final ScoringScheme scheme) {
        this.explanationType = scheme;
    }

    /** the exam (survey) this part belongs to, null while detached */
    public Survey getExam() {
        return getSurvey();
    }

    public List<Item<?>> getItems() {
        return getElements();
    }
}
