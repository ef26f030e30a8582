/*
 * Models a sub-heading placed between questions: a label per language, an optional description,
 * tooltip and expanded flag, a show-heading flag and an HTML flag. The Frage constructor reads the
 * label for each language, and the notes only for the canonical language, from a stored record.
 * createFrage builds a new record with the labels only, and writeToFrage writes the full texts and
 * flags when the item is writable. A sub-heading takes no extra positions. Attaching it to a block
 * resets the show-heading flag from that block.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

public class SubHeadingQuestion extends Item<SubHeadingQuestion> {

    /**
     * Label text per language; its main language moves with setLanguage.
     */
    private Text label;
    /**
     * Stored as the record's tutor flag; adoptParent overwrites it from the new block.
     */
    private boolean showHeading;
    /**
     * Stored as the record's show-note-popup flag; setExpanded does not call markChanged.
     */
    private boolean expanded;
    private Text description;

    private Text tooltip;

    /** Whether the texts are shown as HTML as they are, without escaping. */
    private boolean htmlUnescaped;

    /**
     * No database id yet; description and tooltip start with a null main text.
     */
    public SubHeadingQuestion(Language language, String label, boolean showHeading, CatalogType padding) {
        super(null, language, padding);

        this.label = new Text(language, label, true);
        this.showHeading = showHeading;
        this.description = new Text(language, (String) null, false);
        this.tooltip = new Text(language, (String) null, false);
    }

    public SubHeadingQuestion(Language language, Text label, boolean showHeading, CatalogType padding) {
        super(null, language, padding);

        this.label = label;
        this.showHeading = showHeading;
        this.description = new Text(language, (String) null, false);
        this.tooltip = new Text(language, (String) null, false);
    }

    public SubHeadingQuestion(Frage f, Language language, Collection<Language> otherLanguages) {
        // Takes the record id and online spacing from the record; label, tooltip and description
        // are read in the canonical language but kept under the given language.
        super(f.getRecordId(), language, f.getOnlineSpace());

        this.label = new Text(language, f.getLabel(Language.CANONICAL_LANGUAGE), true);

        String tooltipText = f.getNoteText(Language.CANONICAL_LANGUAGE);

        this.tooltip = new Text(language, tooltipText, false);

        // the description is only read when a tooltip text exists
        boolean nothing = Stuff.isBlank(tooltipText, true);
        this.description = new Text(language, nothing ? null : f.getQuestionText(Language.CANONICAL_LANGUAGE), false);

        this.expanded = f.isShowNotePopup();

        // Only the label gets the other languages, from the first part of each text triple, and a
        // missing triple gives an empty label; description and tooltip stay single-language.
        for (Language other : otherLanguages) {
            StringTriple text = f.getText(other);
            label.setText(other, text == null ? "" : text.first());
        }

        showHeading = f.isTutor();

        htmlUnescaped = f.isHtmlUnescaped();
		flags = f.getMediaTypes();
    }

	@Override public boolean isSubHeading() {
		return true;
	}

	public String getText() {
		return getText(getLanguage());
	}

    public String getText(Language language) {
        return label.getText(language);
    }

	@Override public String getDisplayName() {
		return Stuff.orDefault(getText(), Messages.getString("dheading.de", new Object[0]));
	}

	public void setText(String newText) {
        setText(this.getLanguage(), newText);
    }

	public void setText(Language language, String newText) {
        label.setText(language, newText);
        markChanged();
    }

    @Override public boolean isInteractive() {
        return false;
    }

	@Override public String toString() {
		return getText();
	}

	/**
	 * Same as {@link #getText()}.
	 */
	@Override public String getTitle() {
		return getText();
	}

	/**
	 * Complete when the heading has a text in its language.
	 */
	@Override public boolean isComplete() {
		return !Stuff.isBlank(getText(), true);
	}

	/**
	 * Copies the label with the text derived from namePattern (limit 30000), plus the show-heading
	 * flag, kind, media flags and HTML flag; description, tooltip and expanded are not carried
	 * over.
	 */
	public SubHeadingQuestion duplicate(String namePattern, QuestionBlock<?> newData) {
		String newQuestionText = Stuff.copyText(namePattern, this.getText(), 30000);

		SubHeadingQuestion copy = new SubHeadingQuestion(this.getLanguage(), label.copyWithText(newQuestionText), isShowHeading(), kind);
		// EnumSet.copyOf throws if flags is an empty non-EnumSet collection or null.
		copy.flags = EnumSet.copyOf(flags);
		copy.attachTo(newData);
		copy.setHtmlUnescaped(htmlUnescaped);

		return copy;
	}

	@Override protected void adoptParent(QuestionBlock<?> d) {
		super.adoptParent(d);

		// Heading display follows the container: on only for question blocks that show their
		// heading.
		setShowHeading(d.hasBlockInfo() && d.getBlockInfo().isShowHeading());
	}

	/**
	 * Builds the record with each language's label only; beyond showHeading, no description,
	 * tooltip or flags are written here, unlike in writeToFrage.
	 */
	@Override public Frage createFrage(QuestionBlock3 block, int pos) {
		String showText = getText();
		Frage frageSubHeading = Frage.createSubHeading(showText, block, pos, showHeading);

		HashMap<Language, StringTriple> texts = new HashMap<>();
		for (Language language : getLanguages()) {
			texts.put(language, new StringTriple(getText(language)));
		}

		frageSubHeading.setTexts(texts);
		return frageSubHeading;
	}

	@Override public int writeToFrage(QuestionBlock3 block, Frage newFrage, int pos) {
		// The order is set even for an item that is not writable, so its position follows pos.
		newFrage.setOrder(pos);

		if (!isWritable()) return 0;

		newFrage.setTextRep(getText());
		newFrage.setNotes(getDescription(), getTooltip(), isExpanded());

		HashMap<Language, StringTriple> texts = new HashMap<>();
		for (Language language : getLanguages()) {
			texts.put(language, new StringTriple(getText(language), getDescription(language), getTooltip(language)));
		}

		newFrage.setTexts(texts);

		newFrage.setTutor(showHeading);
		newFrage.setHtmlUnescaped(isHtmlUnescaped());
        newFrage.setOnlineSpace(getKind());
		newFrage.setQuestionBlock(block);

		// Always 0: a sub-heading adds no positions after itself.
		return 0;
	}

	/**
	 * Deletes only when a database id exists and the record is still stored; otherwise does
	 * nothing.
	 */
	@Override public void delete() {
		if (getDbId() != null && Frage.existsId(getDbId())) {
			super.delete();
		}
	}

	/**
	 * Drops the cached question record, so that it is read again, as {@link LayoutMarker#refresh()} does.
	 */
	@Override public void refresh() {
		if (getDbId() != null && Frage.existsId(getDbId())) {
			Frage.loadFromDB(getDbId()).refresh();
		}
	}

	@Override public QuestionType2 getType() {
		return QuestionType2.SUB_HEADING;
	}

	public boolean isShowHeading() {
		return showHeading;
	}

	public void setShowHeading(boolean showHeading) {
		this.showHeading = showHeading;
		markChanged();
	}

	/**
	 * A sub-heading on exercises (Übungsgruppen) is one for the tutors, the flag stored as
	 * {@link #isShowHeading()}.
	 */
	public boolean isExercise() {
		return showHeading;
	}

	/**
	 * Same as {@link #isExercise()}: a sub-heading on exercises may not stand in a block that
	 * repeats per teacher.
	 */
	public boolean isPerTeacher() {
		return isExercise();
	}

	/**
	 * Same as {@link #setShowHeading(boolean)}: marks the sub-heading as one on exercises.
	 */
	public void setExerciseFlag(boolean exercise) {
		setShowHeading(exercise);
	}

	public boolean isHtmlUnescaped() {
		return htmlUnescaped;
	}

	public void setHtmlUnescaped(boolean htmlUnescaped) {
		this.htmlUnescaped = htmlUnescaped;
		markChanged();
	}

	/**
	 * The spacing of the sub-heading, see {@link Item#kind}.
	 */
	public CatalogType getSpacePadding() {
		return kind;
	}

	public void setSpacePadding(CatalogType padding) {
		this.kind = padding;
		markChanged();
	}

	/**
	 * Visible unless the bit with value 8 is set: 0 or 4 give true, while 8 or 12 give false.
	 */
	@Override public boolean isVisibleFor(int filterFlags) {
		return filterFlags == 0 || ((filterFlags & 8) == 0);
	}

	@Override public SubHeadingQuestion getSubHeadingInfo() {
		return this;
	}

	@Override public boolean isSubHeadingType() {
		return true;
	}

	@Override public boolean hasText(Language language) {
		if (super.hasText(language)) return true;

		return label.isMissing(language);
	}

	/**
	 * Matches on the label only; description and tooltip are not searched.
	 */
	@Override public boolean matchesFilter(Evaluation filter) {
		return label.containsMatch(filter);
	}

	@Override public void setLanguage(Language language) {
		super.setLanguage(language);
		// The label's main text moves to the item's new language.
		label.renameLanguage(language);
	}

	public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getDescription(Language language) {
        return description.getText(language);
    }

    public String getDescription() {
        return getDescription(getLanguage());
    }

    public void setDescription(String description) {
        setDescription(description, true);
    }

    /**
     * With notify false, the text is set without calling markChanged.
     */
    public void setDescription(String description, boolean notify) {
        setDescription(getLanguage(), description, notify);
    }

    public void setDescription(Language language, String description, boolean notify) {
        this.description.setText(language, description);

        if (notify) markChanged();
    }

    public String getTooltip(Language language) {
        return tooltip.getText(language);
    }

    public String getTooltip() {
        return getTooltip(getLanguage());
    }

    public void setTooltip(String tooltip) {
        setTooltip(tooltip, true);
    }

    public void setTooltip(String tooltip, boolean notify) {
        setTooltip(getLanguage(), tooltip, notify);
    }

    /**
     * As with the description setters, markChanged is called only when notify is true.
     */
    public void setTooltip(Language language, String tooltip, boolean notify) {
        this.tooltip.setText(language, tooltip);

        if (notify) markChanged();
    }
}
