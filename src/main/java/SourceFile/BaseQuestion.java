/*
 * Holds the state shared by exam parts and vignettes on top of a question block: the name doubles
 * as the heading, while texts, ids and paper details of the heading question sit in plain fields.
 * setName, setIntroText and setOutroText mark the block changed; the id, prefix, suffix and
 * heading setters do not, so changes made only through them are not flagged. The score is
 * inherited upward when unset, and the block hides itself for publication forms with flag 8.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Common base of the exam's own blocks, exam parts and vignettes: a block with a name, an intro
 * and an outro text, an optional heading question and a prefix and suffix.
 */
public abstract class BaseQuestion<T extends BaseQuestion<T>> extends QuestionBlock<T> {

// Instance attributes
	protected String name;
	/**
	 * The heading's title text, per language.
	 */
	protected Text text2;
	/**
	 * Own score; null when the score is inherited.
	 */
	protected Integer score;
	protected boolean mandatory;

	private String prefix;
	private String suffix;
	private String introText = "";
	private String outroText = "";
	/**
	 * Database ids of the intro and outro explanations; null while they have none.
	 */
	private Integer introId;
	private Integer outroId;
	/**
	 * Database id of the heading question; null while it has none.
	 */
	private Integer headingId;
	private String headingNumber;
	private String headingNote;

// Constructors.
	/**
	 * @param dbId
	 *            the database id, null for a new block
	 * @param label
	 *            the name, also the heading
	 * @param mandatory
	 */
	protected BaseQuestion(@Nullable Integer dbId, String label, boolean mandatory) {
		// The block starts with an empty default-language text, while text2 below starts with no
		// title at all.
		super(dbId, Language.getDefaultLanguage(), label, new Text(Language.getDefaultLanguage(), "", true),
				CatalogType.DEFAULT);
		this.name = label;
		this.mandatory = mandatory;
		this.text2 = new Text(Language.getDefaultLanguage(), (String) null, false);
		// Runs only after name, mandatory and text2 are set, so addFooter already finds them
		// filled.
		addFooter();
	}

// Getters, setters
	@Override
	public String getTitle() {
		return getHeading();
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the name, which is also the heading.
	 */
	public void setName(String name) {
		// Both the field and the heading are set, since getName reads the field while getTitle and
		// getCaption read the heading.
		this.name = name;
		setHeading(name);
		onChanged();
	}

	public String getCaption() {
		return getHeading();
	}

	public String getCurrentText() {
		return getText();
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(@Nullable String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(@Nullable String suffix) {
		this.suffix = suffix;
	}

	public String getIntro() {
		return introText;
	}

	public String getIntroText() {
		return introText;
	}

	public void setIntroText(String introText) {
		this.introText = introText;
		onChanged();
	}

	public String getOutro() {
		return outroText;
	}

	public String getOutroText() {
		return outroText;
	}

	public void setOutroText(String outroText) {
		this.outroText = outroText;
		onChanged();
	}

	/**
	 * Ids of the stored intro and outro explanations; null before the first save.
	 */
	public Integer getIntroId() {
		return introId;
	}

	public void setIntroId(@Nullable Integer introId) {
		this.introId = introId;
	}

	public Integer getOutroId() {
		return outroId;
	}

	public void setOutroId(@Nullable Integer outroId) {
		this.outroId = outroId;
	}

	public Integer getHeadingId() {
		return headingId;
	}

	public void setHeadingId(@Nullable Integer headingId) {
		this.headingId = headingId;
	}

	/**
	 * The loaded heading question's id.
	 */
	public void setRecordId(Integer recordId) {
		setHeadingId(recordId);
	}

	/**
	 * The heading is shown while the block is visible; loading a heading question makes it
	 * visible.
	 */
	public boolean hasHeading() {
		return isVisible();
	}

	/**
	 * @return the heading's paper number
	 */
	public String getHeadingText() {
		// Holds the paper number set by setPaperNumber, not the note.
		return headingNumber;
	}

	public void setPaperNumber(String paperNumber) {
		this.headingNumber = paperNumber;
	}

	/**
	 * @return the heading's paper note
	 */
	public String getHeadingNote() {
		return headingNote;
	}

	public void setHeadingText(String note) {
		// Stores the paper note read by getHeadingNote, not the number that getHeadingText
		// returns.
		this.headingNote = note;
	}

	/**
	 * Sets the heading's title in the canonical language.
	 */
	public void setTitleText(StringTriple title) {
		// Only the first string of the triple is kept; a null triple clears the canonical title.
		text2.set(Language.CANONICAL_LANGUAGE, title == null ? null : title.getFirst());
	}

	/**
	 * @return the heading's title in the given language
	 */
	public String getFormat(Language language) {
		return text2.get(language);
	}

	/**
	 * Sets the block's text in the given language, as read back by getTextFor.
	 */
	public void setNoteText(Language language, StringTriple text) {
		// Keeps only the first string of the triple; a null triple clears the text in that
		// language.
		setTextIn(language, text == null ? null : text.getFirst());
	}

	/**
	 * @return the marking size of the catalog's paper format
	 */
	public String getMarkingSize() {
		return getCatalog().getPdfFormat().getMarkingSize();
	}

	public boolean hasVignette() {
		return isVignette();
	}

	public Vignette getVignette() {
		return getVignetteInfo();
	}

// All methods
	/**
	 * Without an own score, the parent's or the catalog's score applies.
	 */
	@Override
	public int getLevel() {
		// Falls back level by level: own score, then the parent's getLevel, which may itself
		// inherit, then the catalog; e.g. a block without a score under a part scored 3 returns 3.
		if (score != null) {
			return score.intValue();
		}
		QuestionBlock<?> owningBlock = getParent();
		if (owningBlock != null) {
			return owningBlock.getLevel();
		}
		return getCatalog().getLevel();
	}

	/**
	 * e.g. flags 12 contain 8 (12 & 8 = 8), so the block is hidden; flags 4 or 0 leave it visible.
	 */
	@Override
	public boolean isVisibleFor(int flags) {
		// hidden when flag 8 is set in the publication form
		return flags == 0 || (flags & 8) == 0;
	}

	/** Questions put into a mandatory exam part or vignette are required. */
	@Override
	public boolean isRequiredByDefault() {
		return mandatory;
	}

	protected void onChanged() {
		markChanged();
	}

	public int countElements(int visibleFor) {
		return countElementsWith(visibleFor);
	}

	/**
	 * @return why this block cannot be deleted together with the given items, or null if it can
	 */
	public String getFilterError(Collection<?> deleted) {
		// Delegates to the base check; checkDeletion calls this method, so a subclass that
		// overrides getFilterError also changes what checkDeletion answers.
		return super.checkDeletion(deleted);
	}

	@Override
	public String checkDeletion(Collection<?> deleted) {
		return getFilterError(deleted);
	}

	/**
	 * The id of the stored question that stands for this block in the exam's custom numbering: its
	 * heading question.
	 */
	public Integer getUid() {
		// Null until the heading question has been stored and its id set.
		return getHeadingId();
	}
}
