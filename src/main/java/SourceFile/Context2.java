/*
 * Models an indicator: a group of questions in a survey catalog with localized title, heading,
 * question and closing templates, a fixed text, value bounds and, per report type, the id of a
 * stored indicator record. The constructors either take the texts directly or split per-language
 * localizations into them, and getLocalizedValues joins them back the same way. Questions enter
 * and leave through insertItem and detachItem, which keep the list in question order and report
 * each move to the catalog. Every setter goes through markChanged, which also marks the catalog.
 * setTitles turns the object into a text-only fixed group that is no indicator.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;

public class Context2 extends QuestionBlock<Context2>
{
	private static final Logger logger = Logger.getLogger(Context2.class.getName());

	@NonNls private Text title;
	/**
	 * Holds the heading template, with description as the question template and hint as the
	 * closing template. The editors' getName(Language) and setName(String) read and write title
	 * instead.
	 */
	@NonNls private Text name;
	@NonNls private Text description;
	@NonNls private Text hint;
	@NonNls private Text remark;
	@NonNls private String label;

	/**
	 * getReferenceValue and getDeviation read minValue and maxValue as the normalized reference
	 * value and deviation.
	 */
	private Double minValue;
	private Double maxValue;
	private IndicatorType indicatorType;

	private List<AbstractQuestion<?>> items;

	/**
	 * Only setTitles sets this, and nothing resets it. While it is true, insert and detach skip
	 * markChanged, isValid is false, and the group is neither editable nor shown with an icon.
	 */
	private boolean textMode;
	private Survey catalog;
	/**
	 * End marker created and attached in the constructor. setTitles with a null title sets it to
	 * null, so getEndElement can then return null.
	 */
	private EndOfQuestionBlockElement context;
	/**
	 * MessageFormat patterns for getEndText, where {0} is the question count and {1} the title.
	 * While they are null, the German default patterns apply.
	 */
	private String pluralTitle;
	private String singularTitle;

	/**
	 * Maps each selected report type to its stored indicator record id. A null id means no record
	 * exists yet for that type.
	 */
	private Map<ReportType2, Integer> selection;
	/** aus der Auswahl entfernte Einträge mit ihren Ids */
	private Map<ReportType2, Integer> removed = new HashMap<>();

	/**
	 * Lege eine IndikatorFrage an
	 * @param selection welche indikatoren in welchen ReportTyps
	 */
	public Context2(HashMap<ReportType2, Integer> selection, Survey catalog, Map<Language, IndicatorLocalization> localizations, String label, Double minValue, Double maxValue, IndicatorType indicatorType)
	{
		// Takes every text from the localizations and starts with no questions, since null items
		// become an empty list.
		this(catalog.getLanguage(), catalog, null, null, null, null, null, localizations, label, minValue, maxValue, indicatorType, selection, null);
	}

	public Context2(Language language, Survey catalog, Text title, Text name, Text description, Text hint, Text remark,
			String label, Double minValue, Double maxValue, IndicatorType indicatorType, HashMap<ReportType2, Integer> selection, List<AbstractQuestion<?>> items)
	{
		// Uses the given Text objects as they are, without localizations.
		this(language, catalog, title, name, description, hint, remark, null, label, minValue, maxValue, indicatorType, selection, items);
	}

	private Context2(Language language, Survey cat,
					 Text title, Text name, Text description, Text hint, Text remark,
					 Map<Language, IndicatorLocalization> localizations, String label, Double minValue, Double maxValue, IndicatorType indicatorType,
					 Map<ReportType2, Integer> selection, List<AbstractQuestion<?>> items)
	{
		super(language, null);
		// A missing catalog is only logged. setParent below then returns at once, and catalog
		// stays null until a parent with a catalog owner is set.
		if(cat == null) logger.log(Level.SEVERE, "QC is null: " + this);
		// Passing false keeps construction from marking the group or the catalog as changed.
		setParent(cat, false);

		// The fixed groups (all questions, other questions, end) are built without a selection: they
		// are in no report type.
		this.selection = Objects.requireNonNullElse(selection, new HashMap<>());

		if(localizations == null)
		{
			this.title = title;
			this.name = name;
			this.description = description;
			this.hint = hint;
			this.remark = remark;
		}
		else
		{
			// Splits each language's localization into five per-language maps. Title and remark
			// come straight from it; name, template text and fixed text come from its template and
			// become name, description and hint. getLocalizedValues reverses this split.
			HashMap<Language, String> titles = new HashMap<>();
			HashMap<Language, String> names = new HashMap<>();
			HashMap<Language, String> descriptions = new HashMap<>();
			HashMap<Language, String> hints = new HashMap<>();
			HashMap<Language, String> remarks = new HashMap<>();
			localizations.forEach((lang, local) -> {
				titles.put(lang, local.getTitle());
				IndikatorTemplateText template = local.getTemplate();
				names.put(lang, template.getName());
				descriptions.put(lang, template.getTemplateText());
				hints.put(lang, template.getFixedText());
				remarks.put(lang, local.getRemark());
			});
			this.title = new Text(language, titles, true);
			this.name = new Text(language, names, Indicator.headerKeys, true);
			this.description = new Text(language, descriptions, Indicator.templateKeys, true);
			this.hint = new Text(language, hints, Indicator.footerKeys, true);
			this.remark = new Text(language, remarks, true);
		}
		this.indicatorType = indicatorType;
		this.label = label;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// A fresh mutable list, so insertItem can add to it.
		this.items = Objects.requireNonNullElse(items, new ArrayList<>(0));
		// Each group owns its own end element, attached back to this group.
		context = new EndOfQuestionBlockElement();
		context.attachTo(this);
	}

	public EndOfQuestionBlockElement getEndElement() { return context; }

	@Override
	public String getEndText()
	{
		// With the default pattern, three items and the title "Basics" give "3 Fragen in Basics".
		// Exactly one item selects the singular pattern, while zero items select the plural one.
		int itc = items.size();
		String msg;
		if(itc != 1)
			msg = Objects.requireNonNullElse(pluralTitle, "{0} Fragen in {1}");
		else
			msg = Objects.requireNonNullElse(singularTitle, "{0} Frage in {1}");
		return MessageFormat.format(msg, itc, title.getText(getLanguage()));
	}

	@Override
	public Survey getCatalog() {return catalog;}

	@Override
	public void setParent(QuestionBlock<?> newparent, boolean settingAfterAction)
	{
		// A null parent is ignored, so the current parent and catalog stay as they are.
		if(newparent == null) return;
		super.setParent(newparent, settingAfterAction);
		// The catalog comes from the new parent's catalog owner. A parent without an owner leaves
		// the previous catalog in place.
		Survey aCat = newparent.getCatalogOwner();
		if(aCat != null) catalog = aCat;
		// Only a move made after an action is recorded as a change; setup calls pass false.
		if(settingAfterAction) markChanged();
	}

	public boolean isSelected(ReportType2 reportType) { return selection.containsKey(reportType); }

	/**
	 * Brings the selection in line with the given report types while keeping ids across
	 * deselection. Example: with selection {A:5, B:null}, calling with [B, C] adds C with a null
	 * id, removes A and parks 5 in removed, and keeps B. A later call with [A] restores A:5 and
	 * drops B and C.
	 */
	public void updateSelection(List<ReportType2> newReportTypes)
	{
		for(ReportType2 reportType : newReportTypes)
		{
			if(!selection.containsKey(reportType))
			{
				// A type that comes back gets its parked id again, so its stored record is reused
				// rather than created anew.
				if(removed.containsKey(reportType))
				{
					selection.put(reportType, removed.remove(reportType));
				}
				else
				{
					selection.put(reportType, null);
				}
			}
		}

		// nicht mehr gewählte Einträge entfernen, ihre Ids merken
		List<ReportType2> deselected = new ArrayList<>();
		// Deselected keys are collected first and removed afterwards, because removing from the
		// map while iterating its entry set would throw ConcurrentModificationException.
		for(Map.Entry<ReportType2, Integer> entry : selection.entrySet())
		{
			if(!newReportTypes.contains(entry.getKey()))
			{
				deselected.add(entry.getKey());
				Integer id2 = entry.getValue();
				// Only real ids are parked. A deselected type that has no record leaves nothing
				// behind.
				if(id2 != null)
					removed.put(entry.getKey(), id2);
			}
		}
		for(ReportType2 entity: deselected)
		{
			selection.remove(entity);
		}
	}

	@Override
	public String getHeading() { return title.getText(getLanguage()); }

	@Override
	public String getTitle() { return getHeading(); }

	@Override
	public void setHeadingAndRefresh(String title, boolean refresh) { setTitleFor(getLanguage(), title, refresh); }

    public String getName() {  return name.getText(getLanguage()); }

	public String getNameOrDefault() { return name.getFallbackText(getLanguage()); }

	public String getNameFor(Language language) { return name.getTextOrFallback(language); }

	public void setName(String name, boolean refresh) { setNameFor(getLanguage(), name, refresh); }

	public void setNameFor(Language language, String name, boolean refresh)
	{
		this.name.setText(language, name);
		if(refresh) markChanged();
	}

	public String getDescription() {  return description.getText(getLanguage()); }

	public String refreshElements() { return description.getFallbackText(getLanguage()); }

	public String getDescriptionFor(Language language) { return description.getTextOrFallback(language); }

	public void setDescription(String description, boolean refresh) { setDescriptionFor(getLanguage(), description, refresh); }

	public void setDescriptionFor(Language language, String description, boolean refresh)
	{
		this.description.setText(language, description);
		if(refresh) markChanged();
	}

	public String getHint() {  return hint.getText(getLanguage()); }

	public String getHintOrDefault() { return hint.getFallbackText(getLanguage()); }

	public String getHintFor2(Language language) { return hint.getTextOrFallback(language); }

	public void setHint(String hint, boolean refresh) { setHintFor(getLanguage(), hint, refresh); }

	public void setHintFor(Language language, String hint, boolean refresh)
	{
		this.hint.setText(language, hint);
		if(refresh) markChanged();
	}

	public String notifyChanged() {  return remark.getText(getLanguage()); }

	public String getRemarkFor(Language language) { return remark.getText(language); }

	public void setRemark(String remark, boolean refresh) { setRemarkFor(getLanguage(), remark, refresh); }

	public void setRemarkFor(Language language, String remark, boolean refresh)
	{
		this.remark.setText(language, remark);
		if(refresh) markChanged();
	}

	/**
	 * Builds one IndicatorLocalization per language of the group, joining name, description and
	 * hint into one template through Indicator.joinTemplate. This is the inverse of the
	 * constructor's localization split.
	 */
	public Map<Language, IndicatorLocalization> getLocalizedValues()
	{
		Map<Language, IndicatorLocalization> map = new HashMap<>();
		String joined;
		for(Language language : getLanguages())
		{
			joined = Indicator.joinTemplate(name.getText(language), description.getText(language), hint.getText(language));
			map.put(language, new IndicatorLocalization(title.getText(language), joined, remark.getText(language)));
		}
		return map;
	}

	/**
	 * Each change of the group also marks its catalog as changed. This needs catalog to be set,
	 * which detach clears.
	 */
	@Override
	protected void markChanged()
	{
		super.markChanged();
		catalog.markChanged();
	}

	public String getTitleFor(Language language)
	{
		return title.getText(language);
	}

	public void setTitleFor(Language language, String title, boolean refresh)
	{
		this.title.setText(language, title);
		if(refresh)
			markChanged();
	}

	public IndicatorType getOutline()
	{
		return indicatorType;
	}

	public void setIndicatorType(IndicatorType indicatorType)
	{
		this.indicatorType = indicatorType;
		markChanged();
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
		markChanged();
	}

	public List<AbstractQuestion<?>> getItems() {return items;}

	/**
	 * Removes every current question through a copy of the list, then adds the new ones one by
	 * one. Each new question therefore lands at its ordered position and goes through the same
	 * catalog notification and other-group handling as a single call.
	 */
	public void setItems(List<AbstractQuestion<?>> newItems, boolean ausGruppeEntfernen, boolean notifySurvey)
	{
		List<AbstractQuestion<?>> items2 = new ArrayList<>(this.items); // Kopie, weil removeItem die Liste ändert
		for(AbstractQuestion<?> inh : items2) removeItem(inh, ausGruppeEntfernen, notifySurvey);
		for(AbstractQuestion<?> inh : newItems)
		{
			addItem(inh, ausGruppeEntfernen, notifySurvey);
		}
	}

	public void addItem(AbstractQuestion<?> fixItem, boolean ausGruppeEntfernen, boolean notifySurvey)
	{
		insertItem(fixItem, ausGruppeEntfernen, notifySurvey, true);
	}

	public void insertItem(AbstractQuestion<?> aQ, boolean ausGruppeEntfernen, boolean notifySurvey, boolean markChanged)
	{
		// A question already in the list is ignored, so the list holds no duplicates.
		if(!items.contains(aQ))
		{
			int pos = findInsertIndex(aQ);
			items.add(pos, aQ);
			if(notifySurvey) catalog.notifyChange(this, catalog, aQ, 8);
			if(ausGruppeEntfernen) catalog.removeFromOtherGroup(aQ);
			// In text mode the catalog is still notified and the question is still taken from the
			// other group; only the change mark is skipped.
			if(textMode) return;
			if(markChanged) markChanged();
		}
	}

	/**
	 * Returns the index of the first item the question orders before, or the list size if there is
	 * none. With items q1 and q3 and a new q2 between them, the loop stops at q3 and returns 1. An
	 * item of equal order is passed over, so the new question goes after it.
	 */
	private int findInsertIndex(AbstractQuestion<?> aQ)
	{
		int pos = 0;
		for(AbstractQuestion atI : items)
		{
			if(aQ.compareOrder(atI) < 0) break;
			pos++;
		}
		return pos;
	}

	public void removeItem(AbstractQuestion<?> fixItem, boolean inGruppeHinzufuegen, boolean notifySurvey)
	{
		detachItem(fixItem, inGruppeHinzufuegen, notifySurvey, true);
	}

	public void detachItem(AbstractQuestion<?> aQ, boolean inGruppeHinzufuegen, boolean notifySurvey, boolean markChanged)
	{
		// Mirrors insertItem: a question not in the list is ignored, and inGruppeHinzufuegen hands
		// the removed question to the catalog's other group.
		if(items.indexOf(aQ) >= 0)
		{
			items.remove(aQ);
			if(notifySurvey) catalog.notifyChange(this, aQ, 8);
			if(inGruppeHinzufuegen) catalog.addToOtherGroup(aQ);
			if(textMode) return;
			if(markChanged) markChanged();
		}
	}

	/**
	 * Copies the group into the catalog owning newParent. A parent without a catalog owner raises
	 * IllegalArgumentException. The copy's title is built from the pattern and the current
	 * heading.
	 */
	public Context2 duplicate(String namePattern, QuestionBlock<?> newParent)
	{
		namePattern = Stuff.copyText(namePattern, getHeading(), 100);
		Survey cat = newParent.getCatalogOwner();
		if(cat == null) throw new IllegalArgumentException("parent has to be a question catalog.");
		ArrayList<AbstractQuestion<?>> children = new ArrayList<>(items.size());
		// Within the same catalog, the copy shares the same question objects. In another catalog,
		// each question is replaced by its match there, and questions without a match are dropped.
		if(cat.equals(catalog)) children.addAll(items);
		else
			for(AbstractQuestion<?> item : items)
			{
				AbstractQuestion<?> dup = cat.findMatchingItem(item);
				if(dup != null) children.add(dup);
			}
		// ofReportTypes keeps the selected report types but resets every id to null, so the copy
		// shares no stored indicator records with the original. Parked ids in removed are not
		// carried over.
		@SuppressWarnings("unchecked")
		Context2 copy = new Context2(cat.getLanguage(), cat,
				title.copyWithText(namePattern), name.copy(),
				description.copy(), hint.copy(), remark.copy(),
				label, minValue, maxValue, indicatorType, ofReportTypes(selection.keySet()), children);
		copy.attachTo(cat);
		return copy;
	}

	/**
	 * Every value is null: the types count as selected, but no record exists for them yet.
	 */
	public static HashMap<ReportType2, Integer> ofReportTypes(Collection<ReportType2> reportTypes)
	{
		HashMap<ReportType2, Integer> selnew = new HashMap<>();
		for(ReportType2 reportType: reportTypes)
		{
			selnew.put(reportType, null);
		}
		return selnew;
	}

	/**
	 * Deletes the stored indicator record for every id, first those parked in removed and then
	 * those in selection, and empties both maps. getDbId returns null afterwards.
	 */
	public void releaseResources()
	{
		deleteRemovedImages();
		for(Integer indicatorId : selection.values())
		{
			if(indicatorId == null) continue;
			Indicator.loadFromDB2(indicatorId).delete();
		}
		selection.clear();
	}

	public void deleteRemovedImages()
	{
		for(Integer indicatorId : removed.values())
		{
			if(indicatorId == null) continue;
			Indicator.loadFromDB2(indicatorId).delete();
		}
		removed.clear();
	}

	/**
	 * Puts the group into text mode for good. If both titles are given, they replace the end-text
	 * patterns. If either is null, the end element is dropped and the patterns stay unchanged.
	 */
	public void setTitles(String singularTitle, String pluralTitle)
	{
		textMode = true;
		if(singularTitle == null || pluralTitle == null) context = null;
		else
		{
			this.singularTitle = singularTitle;
			this.pluralTitle = pluralTitle;
		}
	}

	/**
	 * Text mode always yields a message. Otherwise a message appears only when the catalog is
	 * hidden and not of the current kind, and then it is the catalog's own message. isValid
	 * applies the same catalog rule.
	 */
	public String getValidationMessage() {
		if(textMode)
			return "Dies ist kein Indikator.";
		if(catalog.isHidden())
		{
			if(catalog.isCurrentKind())
				return null;
			return catalog.getValidationMessage();
		}
		return null;
	}

	@Override
	public String validateAgainst(Collection pairingObjects)
	{
		if(textMode)
			return null;
		if(catalog.isHidden())
		{
			if(catalog.isCurrentKind())
				return null;
			return catalog.getValidationMessage();
		}
		return null;
	}

	public boolean getTextMode()
	{
		return textMode;
	}

	public boolean isValid()
	{
		if(textMode) return false;
		if(catalog.isHidden())
		{
			if(catalog.isCurrentKind())
				return true;
			return catalog.isValid();
		}
		return true;
	}

	@Override
	public boolean isIndicator() { return !textMode; }

	@Override
	public String toString()
	{
		return getHeading();
	}

	/**
	 * Returns a stored record id, looking in removed before selection. When several ids exist,
	 * HashMap iteration order decides which one is returned; null means no record exists.
	 */
	@Override
	public Integer getDbId()
	{
		for(Integer integer: removed.values())
		{
			if(integer != null) return integer;
		}
		for(Integer integer: selection.values())
		{
			if(integer != null) return integer;
		}
		return null;
	}

	@Override
	public boolean matches(Object anObj, boolean includeID)
	{
		if(this == anObj) return true;
		if(anObj == null || getClass() != anObj.getClass()) return false;
		if(!super.matches(anObj, includeID))
			return false;
		Context2 context = (Context2) anObj;
		if(textMode != context.textMode)
			return false;
		// Only the selected report types are compared, not their stored ids.
		if(!selection.keySet().equals(context.selection.keySet()))
			return false;
		if(!Objects.equals(title, context.title))
			return false;
		if(!Objects.equals(description, context.description))
			return false;
		if(!Objects.equals(remark, context.remark))
			return false;
		if(!Objects.equals(items, context.items))
			return false;
		if(!Objects.equals(indicatorType, context.indicatorType))
			return false;
		return Objects.equals(label, context.label);
	}

	public void clearItems()
	{
		removeAllItems(true, true);
	}
	public void removeAllItems(boolean inGruppeHinzufuegen, boolean a_dbSurvey)
	{
		// The list is copied first because removeItem changes items while the loop runs.
		List<AbstractQuestion<?>> items2 = new ArrayList<>(items);
		for(AbstractQuestion<?> fixItem : items2) removeItem(fixItem, inGruppeHinzufuegen, a_dbSurvey);
	}

	@Override
	public boolean isTextOnly() { return textMode; }

	@Override
	public QuestionType2 getType() { return QuestionType2.INDICATOR; }

	@Override
	public ImageIcon getIcon()
	{
		return textMode ? null : super.getIcon();
	}

	public boolean isTextMode() { return textMode; }
	/**
	 * Visible for code 0, or for any code that shares a bit with 0x408.
	 */
	@Override public boolean isVisibleFor(int code) { return code == 0 || (code & 0x408) != 0; }

	public boolean containsItem(AbstractQuestion<?> element) { return items.contains(element); }

	@Override
	public boolean isEditable() { return !textMode; }

	@Override
	public Context2 asIndicator() { return this; }

	@Override
	public Context2 getIndicatorInfo() { return this; }

	public boolean isIndicatorGroup() { return true; }

	@Override public boolean isPrintable() { return false; }

	/**
	 * The group removes itself from the catalog while catalog is still set, then clears it and
	 * detaches from its parent.
	 */
	@Override
	public void detach() { catalog.removeBlock(this); catalog = null; attachTo((QuestionBlock) null); }

	/**
	 * The second argument is not read. An item without linked extended data gives -1.
	 */
	@Override public int indexOfElementIn(Item element, int pos2)
	{
		AbstractQuestion<?> item = element.getExtendedData();
		if(item == null || !item.isLinked()) return -1;
		return items.indexOf(item);
	}

	@Override
	public int getLevel() {return 0;}

	@Override
	public boolean isEmptyIn(Language language)
	{
		if(super.isEmptyIn(language)) return true;
		// A group with any heading, pattern or closing text counts as empty in a language that
		// lacks any of the three. A group without them is a fixed-text indicator and needs only
		// its remark. The title is required in both cases. Example: with a name set but no English
		// description, the group is empty in English.
		boolean empty = (name.hasText() || description.hasText() || hint.hasText()) ?
				(name.isMissing(language) || description.isMissing(language) || hint.isMissing(language)) :
				remark.isMissing(language);
		return empty || title.isMissing(language);
	}

	public Map<ReportType2, Integer> getSelection() { return selection; }

	public String getCombinedText() { return Indicator.joinTemplate(getName(), getDescription(), getHint()); }

	public Double getMinValue() { return minValue; }
	public Double getMaxValue() { return maxValue; }
	/** The normalized reference value, held as the min value (see IndicatorPanel). */
	public Double getReferenceValue() { return minValue; }
	/** The normalized deviation, held as the max value (see IndicatorPanel). */
	public Double getDeviation() { return maxValue; }
	public void setMinValue(Double minValue) { this.minValue = minValue; markChanged(); }
	public void setMaxValue(Double maxValue) { this.maxValue = maxValue; markChanged(); }

	public boolean hasMixedLecturerScopes()
	{
		// Applies only in Unizensus mode. It is true when isTeacherQuestion gives both values
		// across the questions; an empty list or a list where it gives one value yields false.
		if(!Initializer.isUnizensusMode()) return false;
		return StreamEx.of(items)
				.map(Item::isTeacherQuestion)
				.distinct()
				.count() > 1;
	}

	//region common methods
	public Item copyAs(String newName, QuestionBlock newParent)
	{
		return duplicate(newName, newParent);
	}
	//endregion

	/*
	 * The names under which the indicator editors, the save action and the questions read and
	 * change the group.
	 */

	public List<AbstractQuestion<?>> getQuestions() { return getItems(); }

	public IndicatorType getIndicatorType() { return getOutline(); }

	/** The selected report types with their stored ids, null for ids that do not exist yet. */
	public Map<ReportType2, Integer> getTemplateKeys() { return selection; }

	public String getHeadingText() { return getHeading(); }

	/** The fixed text of the indicator, shown instead of heading, pattern and footer; held as its remark. */
	public String getFixedText() { return textIn(remark, getLanguage()); }

	public String getFixedText(Language language) { return textIn(remark, language); }

	public void setFixedText(String text, boolean refresh) { setRemark(text, refresh); }

	/*
	 * The indicator text in pattern form: the heading template is held as the name, the question
	 * template as the description and the closing template as the hint, as the constructor takes
	 * them; the fixed text is the remark. The fixed groups (all questions, other questions, end)
	 * hold their title only: they have none of these texts.
	 */

	private static String textIn(Text text, Language language) { return text == null ? null : text.getText(language); }

	public String getHeadingTemplate() { return textIn(name, getLanguage()); }

	public String getQuestionTemplate() { return textIn(description, getLanguage()); }

	public String getClosingTemplate() { return textIn(hint, getLanguage()); }

	public String getTranslatedHeadingTemplate(Language language) { return textIn(name, language); }

	public String getTranslatedQuestionTemplate(Language language) { return textIn(description, language); }

	public String getTranslatedClosingTemplate(Language language) { return textIn(hint, language); }

	public String getTranslatedFixedText(Language language) { return textIn(remark, language); }

	public void setHeadingTemplate(String text, boolean refresh) { setNameFor(getLanguage(), text, refresh); }

	public void setQuestionTemplate(String text, boolean refresh) { setDescriptionFor(getLanguage(), text, refresh); }

	public void setClosingTemplate(String text, boolean refresh) { setHintFor(getLanguage(), text, refresh); }

	public void setTranslatedHeadingTemplate(Language language, String text, boolean refresh) { setNameFor(language, text, refresh); }

	public void setTranslatedQuestionTemplate(Language language, String text, boolean refresh) { setDescriptionFor(language, text, refresh); }

	public void setTranslatedClosingTemplate(Language language, String text, boolean refresh) { setHintFor(language, text, refresh); }

	public void setTranslatedFixedText(Language language, String text, boolean refresh) { setRemarkFor(language, text, refresh); }

	/** The group's name as the editors type it: its title, see {@link #getName(Language)}. */
	public void setName(String name) { setName(getLanguage(), name, true); }

	/** The group's name as the editors show it: its title, not the heading template held as name. */
	public String getName(Language language) { return getTitleFor(language); }

	/**
	 * Writes the title, while setName(String, boolean) writes the heading template held as name.
	 */
	public void setName(Language language, String name, boolean refresh) { setTitleFor(language, name, refresh); }

	public String getHint(Language language) { return getHintFor2(language); }

	public void removeQuestion(AbstractQuestion<?> question, boolean inGruppeHinzufuegen, boolean notifySurvey)
	{
		removeItem(question, inGruppeHinzufuegen, notifySurvey);
	}

	public int indexOfItem(Item<?> element, int mode) { return indexOfElementIn(element, mode); }

	public int getQuestionCount() { return items.size(); }

	public String getPatternText() { return getQuestionTemplate(); }

	public String getFooterText() { return getClosingTemplate(); }

	public Context2 copyInto(String newTitle, QuestionBlock<?> newParent) { return duplicate(newTitle, newParent); }

	/** Deletes the stored indicator records of the group, see {@link #releaseResources()}. */
	public void delete() { releaseResources(); }

	/** The fixed groups of the catalog (all questions, other questions, end) are no indicators. */
	public boolean isInactive() { return textMode; }

	public boolean containsMixedBlocks() { return hasMixedLecturerScopes(); }

	/**
	 * Removes the question from the group, as removeItem does.
	 */
	public void refreshFor(AbstractQuestion<?> question, boolean inGruppeHinzufuegen, boolean notifySurvey)
	{
		removeItem(question, inGruppeHinzufuegen, notifySurvey);
	}

	/**
	 * Removes the question, with control over whether the group is marked changed.
	 */
	public void refreshFor(AbstractQuestion<?> question, boolean inGruppeHinzufuegen, boolean notifySurvey, boolean markChanged)
	{
		detachItem(question, inGruppeHinzufuegen, notifySurvey, markChanged);
	}

	/** Puts the question (back) into the group at its place in question order. */
	public void applyFor(AbstractQuestion<?> question, boolean ausGruppeEntfernen, boolean notifySurvey, boolean markChanged)
	{
		insertItem(question, ausGruppeEntfernen, notifySurvey, markChanged);
	}

	/** Whether the question belongs to this group. */
	public boolean appliesTo(AbstractQuestion<?> question) { return items.contains(question); }

	public void attachQuestion(AbstractQuestion<?> question, boolean ausGruppeEntfernen, boolean notifySurvey)
	{
		addItem(question, ausGruppeEntfernen, notifySurvey);
	}

	public void detachQuestion(AbstractQuestion<?> question, boolean inGruppeHinzufuegen, boolean notifySurvey)
	{
		removeItem(question, inGruppeHinzufuegen, notifySurvey);
	}

	/** Whether the question already belongs to this indicator, see {@link #appliesTo(AbstractQuestion)}. */
	public boolean accepts(AbstractQuestion<?> question) { return appliesTo(question); }

	/** The block that editors notify after a change of the indicator: its catalog. */
	public QuestionBlock<?> getTypes() { return getParent(); }

	/** Only real indicators of a usable catalog can be duplicated, see {@link #getValidationMessage()}. */
	@Override
	public String reasonNotCopyable() { return getValidationMessage(); }
}
