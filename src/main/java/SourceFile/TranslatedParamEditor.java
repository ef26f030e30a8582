/*
 * Edits a parameter for translation, using the inherited target language box and a separate source
 * language box. A primary editor, made by the two-argument constructor, is locked while the target
 * language equals the selected source language. A secondary editor, made with a parent, shares the
 * parent's value map instead of loading its own, and these paths leave it editable. Both kinds
 * register a LanguageSwitchListener on the source box; only a primary editor also registers a
 * LanguageChangeListener, which calls createComponent.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter editor whose editing state follows a second (source) language combo box.
 */
public class TranslatedParamEditor extends ParamEditorPanel {

	private LanguageComboBox sourceLanguageBox;
	private boolean primary;
	private TranslatedParamEditor parent;

	public TranslatedParamEditor(@NotNull final LanguageComboBox targetLanguageBox,
								 @NotNull final LanguageComboBox sourceLanguageBox) {
		this(targetLanguageBox, sourceLanguageBox, true, null);
	}

	public TranslatedParamEditor(@NotNull final LanguageComboBox targetLanguageBox,
								 @NotNull final LanguageComboBox sourceLanguageBox, final TranslatedParamEditor parent) {
		this(targetLanguageBox, sourceLanguageBox, false, parent);
	}

	private TranslatedParamEditor(@NotNull final LanguageComboBox targetLanguageBox,
								  @NotNull final LanguageComboBox sourceLanguageBox, final boolean primary, final TranslatedParamEditor parent) {
		super(targetLanguageBox, true, true);
		this.sourceLanguageBox = sourceLanguageBox;
		this.primary = primary;
		this.parent = parent;
		if (primary) {
			sourceLanguageBox.addItemListener(new LanguageChangeListener(this, sourceLanguageBox));
		}
		sourceLanguageBox.addItemListener(new LanguageSwitchListener(this, targetLanguageBox));
	}

	/**
	 * Loads the parameter, see {@link #load(Setting2, TextStore, Evaluation)}: the values come from
	 * the source evaluation and the offered languages from the target evaluation.
	 */
	public void setParam(final Setting2 param, final Evaluation sourceEvaluation, final Evaluation targetEvaluation) {
		load(param, sourceEvaluation, targetEvaluation);
	}

	public void createComponent() {
		final Language targetLanguage = this.languageCombo.getSelectedLanguage();
		final Language defaultLanguage = this.sourceLanguageBox.getSelectedLanguage();

		// Example for a primary editor: with source German and target German, editing is off; with
		// target English it is on. A null source language leaves editing on.
		setEditingInProgress(!this.primary || defaultLanguage == null || !defaultLanguage.equals(targetLanguage));
	}

	@Override
	protected void loadValues(final TextStore store) {
		if (this.parent != null) {
			// Assigns the parent's map reference, so both editors work on one map object.
			this.valuesByLanguage = this.parent.valuesByLanguage;
		}
		else {
			super.loadValues(store);
		}
	}

	@Override
	protected void setValueText(final String text, final Language language) {
		// The superclass turns editing on, so a primary editor locks again afterwards when the
		// value's language is the source language; the order of these two steps matters.
		super.setValueText(text, language);
		if (this.primary) {
			final Language defaultLanguage = this.sourceLanguageBox.getSelectedLanguage();
			if (defaultLanguage != null && defaultLanguage.equals(language)) {
				setEditingInProgress(false);
			}
		}
	}

}
