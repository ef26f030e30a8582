package SourceFile;

/**
 * Question kinds, each with a numeric code used for lookup; the code, not the ordinal, is what
 * fromCode matches.
 */
public enum QuestionType3 {
    MCHOICE("Multiple Choice", 0),
    FREETEXT("Freitext", 1),
    NUMBER("Zahlenwert", 2),
    SCALED("Skaliert", 3),
    SUB_HEADING("Zwischenüberschrift", 4),
    EXPLANATION("Erläuterung", 5),
    IMAGE("Bild", 6),
    RANKING("Rangordnung", 7),
    DATE("Datum", 8),
    WILDCARD("Ziffernplatzhalter", 9);

    /**
     * Shared mutable array; writing into it changes the defaults for every caller.
     */
    public final static QuestionType3[] defaultTypes = new QuestionType3[]{MCHOICE, SCALED};

    private int code;
    private String label;

    QuestionType3(String label,int code) {
        this.label = label;
        this.code = code;
    }
    
    public String getLabel() {
    	return label;
    }

    public String getDisplayName() {
        return getLabel();
    }

    public int getCode() {
        return code;
    }

    @Override
	public String toString() {
		return label;
	}

	/**
	 * Linear search over all values; an unknown code throws instead of returning null.
	 */
	public static QuestionType3 fromCode(int code) {
        for (QuestionType3 questionType : values()) {
            if (questionType.getCode() == code)
                return questionType;
        }
        throw new IllegalArgumentException("No such FrageTyp:"+code);
    }

	/**
	 * Free text and every closed kind are answerable; SUB_HEADING, EXPLANATION and IMAGE are not.
	 */
	public boolean isAnswerable() {
		return this == FREETEXT || isClosedQuestion();
	}

	public boolean isClosedQuestion() {
		return this == MCHOICE || this == SCALED || this == NUMBER || this == RANKING || this == DATE || this == WILDCARD;
	}

	/**
	 * The kinds whose answers are chosen from a set of values: the listed answers of multiple
	 * choice, scaled and ranking questions, and the value range of number and date questions.
	 */
	public boolean isChoiceBased() {
		return this == MCHOICE || this == SCALED || this == NUMBER || this == RANKING || this == DATE;
	}

	/** Same as {@link #isChoiceBased()}. */
	public boolean hasChoices() {
		return isChoiceBased();
	}

	/** Same as {@link #isChoiceBased()}. */
	public boolean hasAnswerChoices() {
		return isChoiceBased();
	}

	/** Same as {@link #getLabel()}. */
	public String getName() {
		return getLabel();
	}
}
