/*
 * Edits which languages a page break item applies to, as up to ten checkboxes in a two-column
 * grid. Every step that touches the rows runs only when notifyOnChange is set and the
 * QUESTIONNAIRE_I18N feature is allowed; otherwise addFields adds nothing, setItem loads nothing,
 * setReadOnly does nothing and getFormatHint returns null. setItem fills the rows from the
 * survey's languages, showItem collects the checked rows back into the item, and getFormatHint
 * asks for at least one checked row. No new items are produced: newItem and getDefaultItem throw.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LanguageSelectionEditor extends AbstractBlockEditor {

	public LanguageSelectionEditor(boolean full, boolean extra, boolean isPlugin, boolean translate) {
		super(full, extra, false, isPlugin, translate, true);
	}

	private List<LanguageRow> rows;

	@Override
	public void createFields() {
		super.createFields();
		rows = new ArrayList<LanguageRow>();
		// The row count is fixed here, so setItem can place at most ten available languages.
		for (int i = 0; i < 10; i++) {
			rows.add(new LanguageRow(this));
		}
	}

	@Override
	protected LC rowLayout(boolean full, boolean extra) {
		// hideMode(3) lets hidden rows give up their space, so unused rows leave no gaps in the
		// grid.
		return new LC().wrapAfter(2).hideMode(3);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.PAPER_PAGE_BREAK.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.PAPER_PAGE_BREAK.getLabel();
	}

	@Override
	protected void addFields(MigPanel p) {
		final boolean i18nEnabled = notifyOnChange
				&& Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);

		if (!i18nEnabled){
			return;
		}

		super.addFields(p);
		ComponentFactory.addRow(p, "Sprachen");
		p.add(rows.get(0).checkBox);
		for (int i = 1; i < rows.size(); i++) {
			// skip(1) leaves the label column empty, so each further checkbox sits under the first
			// one.
			p.add(rows.get(i).checkBox, new CC().skip(1));
		}
	}

	public void setItem(PageBreakItem item) {
		final boolean i18nEnabled = notifyOnChange
				&& Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);
		if (!i18nEnabled) {
			return;
		}

		super.setItem(item);
		disableChanges();
		Set<Language> selected = item.getLanguageSet();
		Survey survey = item.getSurvey();
		// The TreeSet sorts the languages and drops the default language if it is already listed,
		// so it shows up exactly once.
		SortedSet<Language> available = new TreeSet<Language>(survey.getAvailableLanguages());
		available.add(survey.getDefaultLanguage());
		int i = 0;
		for (Language language : available) {
			LanguageRow row = rows.get(i);
			row.setLanguage(language);
			row.setSelected(selected.contains(language));
			row.setRowVisible(true);
			i++;
		}
		// Rows past the last language are hidden, which also makes isChecked ignore whatever they
		// held from an earlier item.
		for (int j = i; j < rows.size(); j++) {
			rows.get(j).setRowVisible(false);
		}
		enableChanges();
	}

	public PageBreakItem newItem() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetFields() {
	}

	/**
	 * With the i18n check passing, writes only the checked, visible rows into the item, replacing
	 * its earlier language set.
	 */
	public void showItem(PageBreakItem item) {
		Set<Language> languages = new HashSet<Language>();
		for (LanguageRow row : rows) {
			if (row.isChecked()) {
				languages.add(row.language);
			}
		}
		// When the i18n check fails, the item's languages stay as they were, though its value is
		// still bound.
		if (notifyOnChange && Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			item.setLanguages(languages);
		}
		bindValue(item, item.getBinding());
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		final boolean i18nEnabled = notifyOnChange
				&& Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);
		if (!i18nEnabled) {
			return;
		}
		super.setReadOnly(readOnly);
		for (LanguageRow row : rows) {
			row.checkBox.setEnabled(readOnly);
		}
	}

	@Override
	public String getFormatHint() {
		final boolean i18nEnabled = notifyOnChange
				&& Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);
		if (!i18nEnabled) {
			return null;
		}
		for (LanguageRow row : rows) {
			if (row.isChecked()) {
				return null;
			}
		}
		return "Mindestens eine Sprache muss gewählt sein.";
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void showItem(Item item) {
		showItem((PageBreakItem) item);
	}

	@Override
	public void setItem(Item item) {
		setItem((PageBreakItem) item);
	}

	@Override
	public Item getDefaultItem() {
		return newItem();
	}
}
