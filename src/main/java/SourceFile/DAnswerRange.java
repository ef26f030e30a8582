package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/** designer model of an {@link AnswerRange} */
public class DAnswerRange extends Item<DAnswerRange> {
	/**
	 * Logs deletions of a range and its secondary at FINE level.
	 */
	private static final Logger LOG = Logger.getLogger(DAnswerRange.class.getName());

	/** optional secondary range, may be null */
	private DAnswerRange secondary;

	/**
	 * Fixed at construction; the table model keeps its own copy of this type.
	 */
	private final AnswerRangeType type;
	private int steps;
	/**
	 * Filled from and written to the DB range's paper refuse width, so this is not a scale index.
	 */
	private int first;
	/**
	 * Filled from and written to the DB range's online refuse width.
	 */
	private int last;

	private final Text startLabel;
	private final Text endLabel;
	private final Text scaleLabel;

	private AnswerRangeOptimum kind;
	/**
	 * Per language, the answer text of each scale step plus the REFUSE entry; the main language's
	 * map is stored under the canonical language in the DB.
	 */
	private final Map<Language, Map<ScaleAnswer, String>> texts;

	private final Survey catalog;

	/** new one: create without ID */
	public DAnswerRange(Survey catalog0, AnswerRangeType type0, int steps0, int first0, int last0,
						@NotNull Text startLabel0, @NotNull Text endLabel0, Text scaleLabel0,
						AnswerRangeOptimum kind0, @NotNull Map<Language, Map<ScaleAnswer, String>> texts0,
						DAnswerRange secondary0) {
		// The ID stays null until toAnswerRange saves this range and sets one.
		super(null, catalog0.getMainLanguage(), CatalogType.DEFAULT);
		catalog = catalog0;
		// The map is kept as given rather than copied, so the caller must not change it
		// afterwards.
		texts = texts0;
		type = type0;
		steps = steps0;
		first = first0;
		last = last0;
		startLabel = startLabel0;
		endLabel = endLabel0;
		scaleLabel = scaleLabel0;
		kind = kind0;
		secondary = secondary0;
	}

	/** new one: create without ID, texts are in the catalog's main language */
	public DAnswerRange(Survey catalog0, AnswerRangeType type0, int steps0, int first0, int last0,
						String startLabel0, String endLabel0, String scaleLabel0, AnswerRangeOptimum kind0,
						Map<ScaleAnswer, String> texts0, DAnswerRange secondary0) {
		super(null, catalog0.getMainLanguage(), CatalogType.DEFAULT);
		catalog = catalog0;
		secondary = secondary0;
		Language l = catalog0.getMainLanguage();
		type = type0;
		steps = steps0;
		first = first0;
		last = last0;
		startLabel = new Text(l, startLabel0, true);
		endLabel = new Text(l, endLabel0, true);
		scaleLabel = new Text(l, scaleLabel0, false);
		kind = kind0;
		// Needs to be a mutable map, because textsFor, setTexts and switchLanguage all write into
		// it.
		Map<Language, Map<ScaleAnswer, String>> t = new HashMap<>(1);
		t.put(l, texts0);
		texts = t;
	}

	/** new one: copy from state in DB */
	public DAnswerRange(AnswerRange e, AnswerRange secondary, Survey catalog0) {
		super(e.getRangeId(), catalog0.getMainLanguage(), CatalogType.DEFAULT);
		catalog = catalog0;
		Language l = catalog0.getMainLanguage();

		texts = new HashMap<>();
		// The DB keeps the main language's option texts under the canonical language, so they are
		// moved back to the main language key here.
		texts.put(l, e.getOptionMap(Language.CANONICAL_LANGUAGE));

		Set<Language> languages = e.getLanguages();
		for (Language lan : languages) {
			texts.put(lan, e.getOptionMap(lan));
		}

		type = e.getRangeType();
		steps = e.getSteps();
		first = e.getRefuseWidthPaper();
		last = e.getRefuseWidthOnline();
		kind = e.getOptimum();
		// Start, end and scale labels are read from the canonical entries for the same reason as
		// the option texts.
		startLabel = new Text(l, e.getMinText(Language.CANONICAL_LANGUAGE), true);
		endLabel = new Text(l, e.getMaxText(Language.CANONICAL_LANGUAGE), true);
		scaleLabel = new Text(l, e.getTitle(Language.CANONICAL_LANGUAGE), false);
		for (Language lan : languages) {
			// Per-language start and end labels are only copied when a plain start label exists,
			// because otherwise the scale labels stand in for them.
			if (startLabel.hasText()) {
				startLabel.setText(lan, e.getMinText(lan));
				endLabel.setText(lan, e.getMaxText(lan));
			}
			scaleLabel.setText(lan, e.getTitle(lan));
		}
		if (secondary != null) {
			// The secondary is loaded without a secondary of its own, so nesting is at most one
			// level deep.
			this.secondary = new DAnswerRange(secondary, null, catalog0);
		}
	}

	/**
	 * Same as {@link #getDbId()}.
	 */
	public Integer getId() {
		return getDbId();
	}

	/**
	 * Same as {@link #setDbId(Integer)}.
	 */
	public void setId(Integer id) {
		setDbId(id);
	}

	/**
	 * The language of the range's own texts, see {@link #getLanguage()}.
	 */
	public Language getMainLanguage() {
		return getLanguage();
	}

	/**
	 * The other languages the range has texts in.
	 */
	public Set<Language> getTranslationLanguages() {
		Set<Language> languages = new HashSet<>(texts.keySet());
		languages.remove(getMainLanguage());
		return languages;
	}

	public Map<ScaleAnswer, String> getTexts() {
		return textsFor(getMainLanguage());
	}

	/** texts of the given language, created empty if missing */
	public Map<ScaleAnswer, String> textsFor(Language l) {
		// Adds an empty map for a language it has not seen yet, so this call can change texts and
		// therefore sameAs.
		return texts.computeIfAbsent(l, lang -> new HashMap<>());
	}

	public boolean isScaleBased() {
		return hasScaleLabels();
	}

	/** return list of the labels of all steps
	 * @param fill true: empty labels are filled with the start/end label or their count starting at 1;
	 * false: an empty list is returned if there are no scale labels */
	public List<String> getScaleLabels(Language l, boolean fill) {
		// With fill set, a label is returned for every step even when the range has no scale
		// labels.
		if (!hasScaleLabels() && !fill) {
			return Collections.emptyList();
		}
		List<String> ret = new ArrayList<>();
		boolean hasScale = hasScaleLabels();
		// Without scale labels the texts are never read, so each step gets its start or end label
		// or its 1-based number, e.g. "1", "2", "3".
		Map<ScaleAnswer, String> t = hasScale ? textsFor(l) : null;
		for (int i = 0; i < getSteps(); i++) {
			String s = "";
			if (t != null) {
				s = Stuff.orDefault(t.get(ScaleAnswer.fromScaleIndex(i)), "");
			}
			if (fill && Stuff.isEmpty(s, true)) {
				String s2 = "";
				if (!hasScale) {
					if (i == 0) {
						s2 = getStartLabel(l);
					} else if (i == getSteps() - 1) {
						s2 = getEndLabel(l);
					}
				}
				if (!Stuff.isBlank(s2)) {
					s = s2;
				} else {
					s = String.valueOf(i + 1);
				}
			}
			ret.add(s);
		}
		return ret;
	}

	public AnswerRangeType getRangeType() {
		return type;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}

	public int getSteps() {
		return steps;
	}

	/**
	 * Scale labels and a plain start label exclude each other: the start label having text is what
	 * turns scale labels off.
	 */
	public boolean hasScaleLabels() {
		return !startLabel.hasText();
	}

	/** return label for lowest scale, or simple start label if no scales defined */
	public String getStartLabel() {
		return getStartLabel(getMainLanguage());
	}

	/** return label for lowest scale, or simple start label if no scales defined */
	public String getStartLabel(Language l) {
		if (hasScaleLabels()) {
			return textsFor(l).get(ScaleAnswer.SCALE_0);
		} else {
			return startLabel.getText(l);
		}
	}

	/** return simple start label, or null if scale labels are used */
	public String getPlainStartLabel(Language l) {
		if (hasScaleLabels()) {
			return null;
		} else {
			return startLabel.getText(l);
		}
	}

	/** return label for highest scale, or simple end label if no scales defined */
	public String getEndLabel() {
		return getEndLabel(getMainLanguage());
	}

	/** return label for highest scale, or simple end label if no scales defined */
	public String getEndLabel(Language l) {
		if (hasScaleLabels()) {
			// With steps equal to 0 this looks up the scale index -1.
			return textsFor(l).get(ScaleAnswer.fromScaleIndex(steps - 1));
		} else {
			return endLabel.getText(l);
		}
	}

	public String getPlainEndLabel(Language l) {
		if (hasScaleLabels()) {
			return null;
		} else {
			return endLabel.getText(l);
		}
	}

	/** get the label for the whole scale */
	public String getScaleLabel() {
		return getScaleLabel(getMainLanguage());
	}

	/** get the label for the whole scale */
	public String getScaleLabel(Language l) {
		return scaleLabel.getText(l);
	}

	/**
	 * The scale label, which is the title of the stored {@link AnswerRange}.
	 */
	@Override
	public String getTitle() {
		return getScaleLabel();
	}

	public AnswerRangeOptimum getOptimum() {
		return kind;
	}

	/**
	 * Whether questions of the catalog use this range, so that a change of the range concerns
	 * them and the contexts that apply to them.
	 */
	public boolean hasDependents() {
		if (catalog == null) {
			return false;
		}
		for (AbstractQuestion<?> question : catalog.getAllQuestions()) {
			if (equals(question.getRange())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Complete in the main language, see {@link #isCompleteIn(Language)}.
	 */
	@Override
	public boolean isComplete() {
		return isCompleteIn(getMainLanguage());
	}

	@Override
	public boolean isCompleteIn(Language l) {
		if (!super.isCompleteIn(l)) {
			return false;
		}
		if (getSecondary() != null) {
			return getSecondary().isCompleteIn(l);
		} else {
			return true;
		}
	}

	/** check if all attributes relevant to differentiate AnswerRanges are the same
	 * @param m the AnswerRange to match against
	 * @return true if they're probably from the same source
	 */
	public boolean matches(AnswerRange m) {
		if (m == null) {
			return false;
		}
		// After this check both IDs are null or both are set; when both are null, the equals call
		// below throws.
		if ((m.getFragenkatalogId() == null) != (catalog.getId() == null)) {
			return false;
		}
		if (!m.getFragenkatalogId().equals(catalog.getId())) {
			return false;
		}
		if (type != m.getRangeType()) {
			return false;
		}
		if (steps != m.getSteps()) {
			return false;
		}
		if (kind != m.getOptimum()) {
			return false;
		}
		if (first != m.getRefuseWidthPaper()) {
			return false;
		}
		if (last != m.getRefuseWidthOnline()) {
			return false;
		}
		Language l = getMainLanguage();
		// The DB range must record the same main language, because the canonical entries are
		// compared as this range's main language.
		if (!l.equals(m.getLanguage())) {
			return false;
		}
		if (!Messages.equalsInLanguage(l, getPlainEndLabel(l), m.getMaxText(l))) {
			return false;
		}
		if (!Messages.equalsInLanguage(l, getPlainStartLabel(l), m.getMinText(l))) {
			return false;
		}
		if (!Messages.equalsInLanguage(l, getScaleLabel(l), m.getTitle(l))) {
			return false;
		}
		Set<Language> languages = getTranslationLanguages();
		for (Language lan : languages) {
			if (!Messages.equalsInLanguage(lan, getPlainEndLabel(lan), m.getMaxText(lan))) {
				return false;
			}
			if (!Messages.equalsInLanguage(lan, getPlainStartLabel(lan), m.getMinText(lan))) {
				return false;
			}
			if (!Messages.equalsInLanguage(lan, getScaleLabel(lan), m.getTitle(lan))) {
				return false;
			}
		}
		// the main language's texts are stored under the canonical language in the DB range
		for (Map.Entry<Language, Map<ScaleAnswer, String>> s : texts.entrySet()) {
			Language n = s.getKey();
			// Renames the key the same way the DB constructor does, so the option maps line up
			// with m.getOptionMap.
			if (n.equals(l)) {
				n = Language.CANONICAL_LANGUAGE;
			}
			if ((s.getValue() == null) != (m.getOptionMap(n) == null)) {
				return false;
			}
			if (s.getValue() != null && !s.getValue().equals(m.getOptionMap(n))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return sameAs(o, false);
	}

	/** compares with o, see {@link #sameAs(Object, boolean, boolean)}
	 * @param ignoreCatalog if true, catalog and ID are not required to match
	 * */
	@Override
	public boolean sameAs(Object o, boolean ignoreCatalog) {
		return sameAs(o, ignoreCatalog, false);
	}

	/**
	 * compares two instances; equal IDs make them equal, different IDs in the same catalog make them different
	 * unless <code>ignoreId</code> is set; otherwise all values including the secondary range are compared
	 * @param ignoreCatalog if to skip comparing the catalog and {@link #getId()}
	 * @param ignoreId if to skip comparing {@link #getId()}
	 * */
	public boolean sameAs(Object o, boolean ignoreCatalog, boolean ignoreId) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		DAnswerRange that = (DAnswerRange) o;
		// Equal IDs are enough to count as equal, whatever the values and even with ignoreId set.
		if (getId() != null) {
			if (getId().equals(that.getId())) {
				return true;
			}
			if (!ignoreId && that.getId() != null) {
				// Two different saved IDs in one catalog mean two distinct ranges, so the values
				// are not compared.
				if (!getId().equals(that.getId()) && catalog.equals(that.getCatalog())) {
					// both are in the same catalog, but have different (real) IDs
					return false;
				}
			}
		}
		if (!ignoreCatalog && !ignoreId && (getId() != null ? !getId().equals(that.getId()) : that.getId() != null)) {
			return false;
		}
		if (!ignoreCatalog && !Objects.equals(catalog, that.catalog)) {
			return false;
		}
		if (type != that.type) {
			return false;
		}
		if (steps != that.steps) {
			return false;
		}
		if (first != that.first) {
			return false;
		}
		if (last != that.last) {
			return false;
		}
		if ((texts == null) != (that.texts == null)) {
			return false;
		}
		// Blank texts and empty languages are dropped before comparing, so an empty map added by
		// textsFor does not make two ranges differ.
		if (texts != null && !copyNonEmpty(texts).equals(copyNonEmpty(that.texts))) {
			return false;
		}
		if (!Objects.equals(endLabel, that.endLabel)) {
			return false;
		}
		if (!Objects.equals(startLabel, that.startLabel)) {
			return false;
		}
		if (!scaleLabel.equals(that.scaleLabel)) {
			return false;
		}
		if (kind != that.kind) {
			return false;
		}
		if ((secondary == null) != (that.secondary == null)) {
			return false;
		}
		if (secondary != null && !secondary.sameAs(that.secondary, ignoreCatalog, ignoreId)) {
			return false;
		}
		return true;
	}

	/** like {@link #texts}, but without empty texts */
	private Map<Language, Map<ScaleAnswer, String>> copyNonEmpty(Map<Language, Map<ScaleAnswer, String>> o) {
		Map<Language, Map<ScaleAnswer, String>> ret = new HashMap<>();
		for (Map.Entry<Language, Map<ScaleAnswer, String>> e : o.entrySet()) {
			Map<ScaleAnswer, String> v = new HashMap<>();
			ret.put(e.getKey(), v);

			if (e.getValue() != null) {
				for (Map.Entry<ScaleAnswer, String> o2 : e.getValue().entrySet()) {
					String s = o2.getValue();
					if (!Stuff.isBlank(s)) {
						v.put(o2.getKey(), s);
					}
				}
			}
			if (v.isEmpty()) {
				ret.remove(e.getKey());
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Equal IDs make two ranges equal, so a saved range is hashed by its ID alone; an unsaved
		// one is hashed by the values that sameAs compares.
		if (getId() != null) {
			return getId().hashCode();
		}
		int result = 0;
		result = 31 * result + type.hashCode();
		result = 31 * result + steps;
		result = 31 * result + (startLabel != null ? startLabel.hashCode() : 0);
		result = 31 * result + (endLabel != null ? endLabel.hashCode() : 0);
		result = 31 * result + scaleLabel.hashCode();
		result = 31 * result + (kind != null ? kind.hashCode() : 0);
		// Uses the same blank-free view as sameAs, so blank entries do not change the hash.
		result = 31 * result + (texts != null ? copyNonEmpty(texts).hashCode() : 0);
		result = 31 * result + (secondary != null ? secondary.hashCode() : 0);
		return result;
	}

	/** returns true iff there is a 'refuse' label -- similar to a check on {@link #getRefuse()} != null */
	public boolean hasRefuse() {
		return this.getRefuse() != null;
	}

	/** get the specified RefuseAnswer string in the main language -- potentially null */
	public String getRefuse() {
		String ret = null;
		if (getTexts() != null) {
			ret = getTexts().get(ScaleAnswer.REFUSE);
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		if (SwingHelpers.getSuppressDialogs()) {
			ret.append("ID=").append(getId()).append(": ");
		}
		ret.append(describe(true));
		if (type.isCountable()) {
			ret.append(" | RA: ");
			String r = getRefuse();
			if (r == null) {
				r = "-";
			}
			ret.append(r);
		}
		if (type.isEnabled() && secondary != null) {
			ret.append(" || secondary: ");
			ret.append(secondary);
		}
		return ret.toString();
	}

	/** @param remoteId ID of the catalog to save into
	 * @return AnswerRange DB instance for this range */
	public AnswerRange toAnswerRange(Integer remoteId) {
		// The stored instance is only reused when this range already belongs to the target
		// catalog; otherwise a new DB range is created.
		if (getId() != null && getCatalog().getId().equals(remoteId)) {
			return AnswerRange.getById(getId());
		}

		String start = null, end = null, scale = null;
		if (startLabel.hasText()) {
			start = getStartLabel();
		}
		if (endLabel.hasText()) {
			end = getEndLabel();
		}
		if (scaleLabel.hasText()) {
			scale = getScaleLabel();
		}

		Map<Language, RangeLabels> rangeLabels = new HashMap<>();
		Map<Language, Map<ScaleAnswer, String>> rangeOptions = new HashMap<>();

		for (Language l : getTranslationLanguages()) {
			RangeLabels k;
			// When there is no start label, the start and end labels are left out in every
			// language so that the scale labels are used instead.
			if (start != null) {
				k = new RangeLabels(getStartLabel(l), getEndLabel(l), getScaleLabel(l));
			} else {
				k = new RangeLabels(null, null, getScaleLabel(l));
			}
			rangeLabels.put(l, k);

			rangeOptions.put(l, new HashMap<>(textsFor(l)));
		}

		AnswerRange ret = AnswerRange.create(remoteId, type, getMainLanguage(), start, end, scale, rangeLabels, steps,
				first, last, kind, getTexts(), rangeOptions);

		// After this call the range is tied to the newly created DB row.
		setId(ret.getRangeId());
		return ret;
	}

	@Override
	public String getInfoText(boolean html) {
		String s = super.getInfoText(html);
		if (html) {
			// Inserts the type line just before the closing html tag.
			s = s.replaceAll("</html>", "<br>typ: " + getRangeType().getLabel() + "</html>");
		} else {
			s += "; typ: " + getRangeType().getLabel();
		}
		return s;
	}

	/** show a short description of this answer range
	 * @param addScaleLabelIfExists if true, {@link #getScaleLabel()} is prepended with ': '
	 * */
	public String describe(boolean addScaleLabelIfExists) {
		String s = "";
		if (addScaleLabelIfExists) {
			String scaleLabel = getScaleLabel();
			if (scaleLabel == null) {
				s = "";
			} else {
				s = scaleLabel + ": ";
			}
		}
		if (hasScaleLabels()) {
			StringBuilder ret = new StringBuilder(s);
			Map<ScaleAnswer, String> texts = getTexts();
			boolean first = true;
			for (int i = 0; i < getSteps(); i++) {
				if (first) {
					first = false;
				} else {
					ret.append(" - ");
				}
				ret.append(Stuff.orDefault(texts.get(ScaleAnswer.fromScaleIndex(i)), "<leer>"));
			}
			return ret.toString();
		} else {
			// Without scale labels a range is shown as start — N steps — end, for example "low — 5
			// Schritte — high".
			return s + getStartLabel() + " — " + getSteps() + " Schritte — " + getEndLabel();
		}
	}

	/** show a short description of this answer range without markup
	 * @param feedMarkupToLookAndFeel if true, the shortened scale label is prepended with ': '
	 * */
	public String describeShort(boolean feedMarkupToLookAndFeel) {
		String s = "";
		if (feedMarkupToLookAndFeel) {
			String scaleLabel = getScaleLabel();
			if (scaleLabel == null) {
				s = "";
			} else {
				// Shortens the scale label to 8 characters after markup has been removed.
				s = Stuff.abbreviate(MarkupFormatter.stripAllMarkup(scaleLabel), 8) + ": ";
			}
		}
		if (hasScaleLabels()) {
			StringBuilder ret = new StringBuilder(s);
			Map<ScaleAnswer, String> texts = getTexts();
			boolean first = true;
			for (int i = 0; i < getSteps(); i++) {
				if (first) {
					first = false;
				} else {
					ret.append(" - ");
				}
				ret.append(Stuff.orDefault(MarkupFormatter.stripAllMarkup(texts.get(ScaleAnswer.fromScaleIndex(i))), "<leer>"));
			}
			return ret.toString();
		} else {
			String start = MarkupFormatter.stripAllMarkup(getStartLabel());
			String end = MarkupFormatter.stripAllMarkup(getEndLabel());
			return s + start + " — " + getSteps() + " Schritte — " + end;
		}
	}

	public boolean isStandalone() {
		return false;
	}

	/**
	 * Drops the cached records of this range and its secondary, so that they are read again.
	 */
	@Override
	public void refresh() {
		if (getId() != null) {
			AnswerRange.getById(getId()).refresh();
			Integer secID = getSecondary() == null ? null : getSecondary().getId();
			if (secID != null) {
				AnswerRange.getById(secID).refresh();
			}
		}
	}

	@Override
	protected void markChanged() {
		super.markChanged();
		// A null check, because markChanged can run from inside the super constructor before
		// catalog has been set.
		if (catalog != null) {
			catalog.rangeChanged(this);
		}
	}

	@Override
	public String getDisplayName() {
		return describe(true);
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.ANSWERRANGE;
	}

	/** duplicate this (<b>without</b> ID!) */
	public DAnswerRange copyFor(String name, QuestionBlock<?> controller) {
		Map<Language, Map<ScaleAnswer, String>> tx = new HashMap<>();
		for (Map.Entry<Language, Map<ScaleAnswer, String>> lxxx : texts.entrySet()) {
			HashMap<ScaleAnswer, String> v;
			if (lxxx.getValue() == null) {
				v = new HashMap<>();
			} else {
				v = new HashMap<>(lxxx.getValue());
			}
			tx.put(lxxx.getKey(), v);
		}
		DAnswerRange sx = null;
		if (secondary != null) {
			sx = secondary.copyFor(name, controller);
		}
		return new DAnswerRange(controller.getCatalog(), type, steps, first, last, startLabel.copy(), endLabel.copy(),
				scaleLabel.copy(), kind, tx, sx);
	}

	@Override
	public Frage createFrage(QuestionBlock3 block, int flags) {
		return null;
	}

	@Override
	public int writeToFrage(QuestionBlock3 block, Frage frage, int position) {
		throw new UnsupportedOperationException("use setValueIn(AntwortRange)");
	}

	/** set the data in this to a DB answerRange */
	public void writeTo(AnswerRange e) {
		if (getId() == null) {
			// Only updates an existing DB row, and only when its ID matches this range's ID.
			throw new UnsupportedOperationException("can only update existing answer range");
		}
		if (!getId().equals(e.getId())) {
			throw new IllegalStateException("given AntwortRange does not match this DAnswerRange");
		}
		e.setSteps(getSteps());
		// Each field is written only when the DB range's type uses it.
		if (e.getRangeType().isPaired()) {
			e.setOptimum(getOptimum());
		}
		if (e.getRangeType().isCountable()) {
			e.setRefuseWidthPaper(getFirst());
			e.setRefuseWidthOnline(getLast());
		}
		Language defaultLanguage = getMainLanguage();
		e.setLanguage(defaultLanguage);
		List<Language> languages = new ArrayList<>();
		languages.add(defaultLanguage);
		// The main language is written by its own key here, unlike the canonical key used when
		// loading.
		languages.addAll(getTranslationLanguages());

		for (Language lx : languages) {
			if (e.getRangeType().isScaled()) {
				if (!isScaleBased()) {
					e.setMinText(lx, getStartLabel(lx));
					e.setMaxText(lx, getEndLabel(lx));
				} else {
					e.setMinText(lx, (String) null);
					e.setMaxText(lx, null);
				}
			}
			if (e.getRangeType().isRateable()) {
				e.setTitle(lx, getScaleLabel(lx));
			}
		}

		for (Language lx : languages) {
			// Null is stored for any language that has no texts map.
			e.setOptionMap(lx, texts.get(lx));
		}
	}

	@Override
	public void delete() {
		if (getId() != null) {
			LOG.log(Level.FINE, "deleting range #" + getId());
			// Deleting only unlocks the DB rows of this range and its secondary.
			AnswerRange.getById(getId()).unlock();
			Integer secID = getSecondary() == null ? null : getSecondary().getId();
			if (secID != null) {
				LOG.log(Level.FINE, "deleting secondary range #" + secID);
				AnswerRange.getById(secID).unlock();
			}
		}
	}

	@Override
	public boolean isVisibleFor(int flags) {
		// Matches only when flag bit 0x400 is set.
		return (flags & 0x400) != 0;
	}

	@Override
	public Survey getCatalog() {
		return catalog;
	}

	public void setKind(AnswerRangeOptimum newKind) {
		if (kind != newKind) {
			kind = newKind;
			// The catalog is told about the kind change before the general change notice is sent.
			getCatalog().rangeKindChanged(this);
			markChanged();
		}
	}

	/**
	 * Unboxing means a null argument throws a NullPointerException.
	 */
	public void setSteps(Integer newSteps) {
		steps = newSteps;
		markChanged();
	}

	public void setFirst(Integer newFirst) {
		first = newFirst;
		markChanged();
	}

	public void setLast(Integer newLast) {
		last = newLast;
		markChanged();
	}

	/** set ScaleAnswer.REFUSE, empty to remove */
	public void setRefuse(String refuse0) {
		setRefuse(getMainLanguage(), refuse0);
	}

	/** set ScaleAnswer.REFUSE, empty to remove; removing it in the main language removes it in all languages */
	public void setRefuse(Language lang, String refuse0) {
		String refuse = refuse0;
		if (Stuff.isEmpty(refuse, true)) {
			if (getMainLanguage().equals(lang)) {
				// Removing the refuse text in the main language clears it in every language.
				for (Map<ScaleAnswer, String> t : texts.values()) {
					t.put(ScaleAnswer.REFUSE, null);
				}
				markChanged();
				return;
			}
			// Blank text is stored as null, so hasRefuse treats it as absent.
			refuse = null;
		}
		textsFor(lang).put(ScaleAnswer.REFUSE, refuse);
		markChanged();
	}

	public void setTexts(Map<ScaleAnswer, String> texts0) {
		setTexts(getMainLanguage(), texts0);
	}

	public void setTexts(Language l, Map<ScaleAnswer, String> texts0) {
		// Replaces the whole map for that language; the map passed in is kept, not copied.
		texts.put(l, texts0);
		markChanged();
	}

	/** warning: part of scale, only if scale is not used */
	public void setStartLabel(String s) {
		setStartLabel(getMainLanguage(), s);
	}

	/** warning: part of scale, only if scale is not used */
	public void setStartLabel(Language l, String s) {
		startLabel.setText(l, s);
		markChanged();
	}

	/** warning: part of scale, only if scale is not used */
	public void setEndLabel(String s) {
		setEndLabel(getMainLanguage(), s);
	}

	/** warning: part of scale, only if scale is not used */
	public void setEndLabel(Language l, String s) {
		endLabel.setText(l, s);
		markChanged();
	}

	public void setScaleLabel(String s) {
		setScaleLabel(getMainLanguage(), s);
	}

	public void setScaleLabel(Language l, String s) {
		scaleLabel.setText(l, s);
		markChanged();
	}

	@Override
	public boolean isTranslationMissing(Language l) {
		if (super.isTranslationMissing(l)) {
			return true;
		}
		if (scaleLabel.isMissing(l)) {
			return true;
		}
		if (hasScaleLabels()) {
			Map<ScaleAnswer, String> t1 = texts.get(getMainLanguage());
			Map<ScaleAnswer, String> t2 = texts.get(l);
			if (t2 == null) {
				return true;
			}
			// Only main-language steps that have text need a translation.
			for (Map.Entry<ScaleAnswer, String> e : t1.entrySet()) {
				if (Stuff.isBlank(e.getValue())) {
					continue;
				}
				if (Stuff.isBlank(t2.get(e.getKey()))) {
					return true;
				}
			}
			return false;
		}
		// A refuse text only counts as missing when the main language has one.
		if (!Stuff.isBlank(textsFor(getMainLanguage()).get(ScaleAnswer.REFUSE))) {
			Map<ScaleAnswer, String> t2 = texts.get(l);
			if (t2 == null) {
				return true;
			}
			if (Stuff.isBlank(t2.get(ScaleAnswer.REFUSE))) {
				return true;
			}
		}
		return startLabel.isMissing(l) || endLabel.isMissing(l);
	}

	@Override
	public DAnswerRange getStatistics() {
		return this;
	}

	/** switch language by renaming all of this's labels etc. to newLanguage */
	@Override
	public void updateLanguage(Language newLanguage) {
		Language l = getMainLanguage();
		// Nothing happens when the new language equals the current one.
		if (newLanguage.equals(l)) {
			return;
		}
		super.updateLanguage(newLanguage);

		// The main-language texts are moved to the new key; translations already stored under that
		// key are overwritten.
		texts.put(newLanguage, texts.remove(l));
		startLabel.renameLanguage(newLanguage);
		endLabel.renameLanguage(newLanguage);
		scaleLabel.renameLanguage(newLanguage);
		if (getSecondary() != null) {
			getSecondary().updateLanguage(newLanguage);
		}
	}

	/**
	 * Same as {@link #updateLanguage(Language, boolean)}: the range's texts move to the language.
	 */
	public void ensureLanguage(Language language, boolean markChanged) {
		updateLanguage(language, markChanged);
	}

	/**
	 * Same as {@link #updateLanguage(Language, boolean)}, used right after a range is read for a
	 * question of the language.
	 */
	public void setDefaults(Language language, boolean markChanged) {
		updateLanguage(language, markChanged);
	}

	/**
	 * Same as {@link #isEditable(Language)}.
	 */
	public boolean canEdit(Language language) {
		return isEditable(language);
	}

	public DAnswerRange getSecondary() {
		return secondary;
	}

	public boolean hasSecondary() {
		return secondary != null;
	}

	public void setSecondary(DAnswerRange a) {
		secondary = a;
		markChanged();
	}

	/**
	 * Same as {@link #getSecondary()}.
	 */
	public DAnswerRange getSecondScale() {
		return getSecondary();
	}

	/**
	 * Same as {@link #hasSecondary()}.
	 */
	public boolean hasSecondScale() {
		return hasSecondary();
	}

	/**
	 * Whether an answer can be chosen on each of two scales, so that a filter may ask for one
	 * answer of each: the range has a second scale, see {@link #hasSecondary()}.
	 */
	public boolean hasMultiSelect() {
		return hasSecondary();
	}

	/**
	 * Same as {@link #getSteps()}: the number of answers of the range.
	 */
	public int getRangeSize() {
		return getSteps();
	}

	/**
	 * Same as {@link #sameAs(Object, boolean, boolean)} within the same catalog; with
	 * allowDifferentId the ids need not match.
	 */
	public boolean isEquivalentTo(DAnswerRange other, boolean allowDifferentId) {
		return sameAs(other, false, allowDifferentId);
	}

	/** create copy */
	@Override
	public DAnswerRange duplicate(String namePattern, QuestionBlock<?> controller) {
		return copyFor(namePattern, controller);
	}
}
