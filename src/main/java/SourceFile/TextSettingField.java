/*
 * Holds one setting's texts as a map from language to text, written with setText and read with
 * getText while the editor is open, beside a label built from the setting's name. isSet tells a
 * stored text apart from an absent one, and clear and clearLanguage drop buffered values.
 * findIncompleteLanguages checks the buffer against a given list of languages.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Buffers the texts of one translatable setting per language while the settings editor is open,
 * together with the label that names the setting in the editor.
 */
class TextSettingField {

	final JLabel label;

	/**
	 * A missing key means the text was never set for that language, and getText reports it as
	 * null.
	 */
	private final Map<Language, String> texts = new HashMap<>();

	TextSettingField(Setting2 setting) {
		label = GuiFactory.createLabel2(setting.getName());
	}

	/**
	 * @return the buffered text, or null if none was set for the language
	 */
	public String getText(Language language) {
		return texts.get(language);
	}

	public void setText(Language language, String text) {
		texts.put(language, text);
	}

	/**
	 * @return true if a text, even an empty one, is buffered for the language
	 */
	public boolean isSet(Language language) {
		// A stored null also counts as set here, although getText can't tell it apart from an
		// absent key.
		return texts.containsKey(language);
	}

	public void clear() {
		texts.clear();
	}

	public void clearLanguage(Language language) {
		texts.remove(language);
	}

	/**
	 * If the text is filled in for at least one of the languages, every language whose text is
	 * blank counts as incomplete; a setting left blank in all languages is complete.
	 */
	public List<Language> findIncompleteLanguages(List<Language> languages) {
		// Example: for [de, en] with de "Hallo" and en never set, the null for en is blank, so en
		// is added and anyFilled becomes true, giving [en]. With both blank, the list is emptied
		// below, giving [].
		List<Language> incomplete = new ArrayList<>();
		boolean anyFilled = false;
		for (Language language : languages) {
			if (Stuff.isBlank(texts.get(language), true)) {
				incomplete.add(language);
			} else {
				anyFilled = true;
			}
		}
		if (!anyFilled) {
			incomplete.clear();
		}
		return incomplete;
	}
}
