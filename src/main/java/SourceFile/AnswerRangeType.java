package SourceFile;

import de.talvano.zensus.Initializer;

/**
 * enumeration of all possible answer types for questions.
 * 
 */
public enum AnswerRangeType
{
    /**
     * answer range with scale; its boxes start on an empty entry, which the editor of a new
     * scaled question requires
     */
    SCALED("Skalierte Fragen", 0, true, true, true, true, true, true, true, ""),
    /**
     * answer range for polarity profiles
     */
    POLARITY("Polaritätenprofile", 1, false, false, true, true, true, true, true, null),
    /**
     * answer range for multiple choice questions
     */
    MCHOICE("Multiple Choice Fragen", 3, false, true, true, true, true, true, true, null);

    /**
     * The id is stored in the db and resolved by fromId, so ids must stay unique and stable. Ids
     * are 0, 1 and 3; there is no 2.
     */
    private int id;
    private String label;
    private boolean enabled;
    private boolean scaled;
    private boolean rateable;
    private boolean paired;
    private boolean countable;
    private boolean exportable;
    private boolean printable;
    private String hint;

    /**
     * The argument order is label, id, then the flags. In the constant list the label comes first
     * and the id second, so take care to keep that order.
     */
    private AnswerRangeType(String label, int id, boolean enabled, boolean scaled, boolean rateable, boolean paired,
                            boolean countable, boolean exportable, boolean printable, String hint) {
        this.label = label;
        this.id = id;
        // A type is enabled only if its own flag is set and the Initializer reports the pro
        // edition. With the current constants POLARITY is never enabled.
        this.enabled = enabled && Initializer.isQuestorPro();
        this.scaled = scaled;
        this.rateable = rateable;
        this.paired = paired;
        this.countable = countable;
        this.exportable = exportable;
        this.printable = printable;
        this.hint = hint;
    }

    /**
     * label for type. used in gui lists for type selection.
     * 
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Same as {@link #getLabel()}.
     */
    public String getDisplayName() {
        return label;
    }

    /**
     * id of the type. used to store type in db.
     * 
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * indicates if this type is enabled. controlled by the Initializer class.
     * 
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * indicates if this range type is rateable.
     * 
     * @return true, if the range defines rateable answers, false, if not rateable, i. e. a textual question.
     */
    public boolean isRateable() {
        return rateable;
    }

    /**
     * indicates if the type is scaled.
     * 
     * @return the scaled
     */
    public boolean isScaled() {
        return scaled;
    }

    /**
     * indicates if the type is paired, i. e. the element in a range must be contained as a pair (2 elements) in the
     * answers column of the questionnaire.
     * 
     * @return true, if the elements in the answer range must be contained as distinct element pairs in the answers
     */
    public boolean isPaired() {
        return paired;
    }

    /**
     * indicates if the individual answers of a question of this type can be counted, i. e. histograms and the like can
     * be calculated.
     * 
     * @return the countable
     */
    public boolean isCountable() {
        return countable;
    }

    /**
     * Whether ranges of this type have a refuse option; its widths are kept only for countable
     * types.
     */
    public boolean allowsRefusal() {
        return isCountable();
    }

    /**
     * indicates if the answers of the type are exportable to spreadsheets.
     * 
     * @return the exportable
     */
    public boolean isExportable() {
        return exportable;
    }

    /**
     * indicates if the question and its answers of this type are printable.
     * 
     * @return the printable
     */
    public boolean isPrintable() {
        return printable;
    }

    /**
     * indicates if a hint should be displayed for the type. a hint is e. g. a detailed explanation what the type is
     * about when there are other similar types and there is an ambiguity
     * 
     * @return true, if a hint exists
     */
    public boolean hasHint() {
        // Only a null hint counts as absent. An empty string hint would report true here while
        // getHint gives the same result as having no hint.
        return hint != null;
    }

    /**
     * the hint to provide
     * 
     * @return the hint, possibly the empty String, if no hint exists. never returns null.
     */
    public String getHint() {
        return hint == null ? "" : hint;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * find the answer range type with given id.
     * 
     * @param id
     *            id to search
     * @return the type in this enum, if found
     */
    public static AnswerRangeType fromId(int id) {
        // This is a linear scan over the three constants. An unknown id, such as a stored 2,
        // throws instead of returning null.
        for (AnswerRangeType type : AnswerRangeType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }

        throw new IllegalArgumentException("No such AntwortRangeType id:" + id);
    }

    /**
     * find the answer range type with given label
     * 
     * @param label
     *            label to search
     * @return the type, if found
     */
    public static AnswerRangeType fromLabel(String label) {
        // The label must match exactly and is case sensitive. A null label throws
        // IllegalArgumentException and never NullPointerException, because equals is called on the
        // stored label.
        for (AnswerRangeType type : AnswerRangeType.values()) {
            if (type.getLabel().equals(label)) {
                return type;
            }
        }

        throw new IllegalArgumentException("No such AntwortRangeType name:" + label);
    }

    /**
     * Scaled and polarity types share the range wording, and multiple choice uses headings. A new
     * constant that is not listed here reaches the throw at runtime.
     */
    public String getRangeLabel() {
        switch (this) {
            case SCALED:
            case POLARITY:
                return "Antwortbereich";
            case MCHOICE:
                return "Überschriften";
        }
        // This is reached only for a constant added without a case above. The compiler needs it
        // because the switch has no default.
        throw new IllegalStateException("unsupported answer range type: " + this);
    }

    public String getNewRangeTitle() {
        switch (this) {
            case SCALED:
            case POLARITY:
                return "Neuen Antwortbereich anlegen";
            case MCHOICE:
                return "Neue Überschriften anlegen";
        }
        throw new IllegalStateException("unsupported answer range type: " + this);
    }

    public String getEditRangeTitle() {
        switch (this) {
            case SCALED:
            case POLARITY:
                return "Antwortbereich ändern";
            case MCHOICE:
                return "Überschriften ändern";
        }
        throw new IllegalStateException("unsupported answer range type: " + this);
    }

    /**
     * Only this method takes its text from Messages. The other texts in this enum are fixed
     * literals.
     */
    public String getItemName() {
        switch (this) {
            case SCALED:
            case POLARITY:
                return Messages.getString("delementtablemodel.tc.answer", new Object[0]);
            case MCHOICE:
                return "Überschrift";
        }
        throw new IllegalStateException("unsupported answer range type: " + this);
    }

    public String getPluralName() {
        switch (this) {
            case SCALED:
            case POLARITY:
                return "Antworten";
            case MCHOICE:
                return "Überschriften";
        }
        throw new IllegalStateException("unsupported answer range type: " + this);
    }

}
