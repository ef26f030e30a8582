/*
 * Moves the selected languages one step up in the language table of a LanguageListPanel. The check
 * allows the action only for at least two shown languages, a selection made only of them, and a
 * selection whose first element is not already at the top. The reordering itself runs in the
 * finished listener, posted to the Swing event queue, which moves the rows in the model and then
 * restores the row selection.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

public class MoveUpAction extends ParameterizedAction<Object> {

	public MoveUpAction(LanguageListPanel languageListPanel) {
		this.panel = languageListPanel;
		// The listener reads the action's value, so the move uses the selection the action ran
		// with.
		setFinishedListener(()->{
			EventQueue.invokeLater(()->
				{
					panel.languageModel.moveUp((List<Language>) value);
					panel.restoreRowSelection((Collection<Language>) value, new int[0]);	});
		});

	}

	private final LanguageListPanel panel;

	@Override
	public String getDescription() {
		return "Reihenfolge ändern: gewählte Sprachen nach oben";
	}

	@Override
	public void execute(){
	// Nothing to do here; the move happens in the finished listener.
	return;
	}

	@Override
	public String getName() {
		return "Sprachen nach oben";
	}

	@Override
	public String getImageIconName() {
		return "tb_up";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}

	@Override
	public String check(Object object) {
		return validateMoveUp((List<Language>)object);
	}

	/**
	 * Expects a non-empty selection, as its first element is read. Example: shown languages [de,
	 * en, fr] and selection [de, en] give index 0 for de, so the fixed non-null message blocks the
	 * action.
	 */
	public String validateMoveUp(List<Language> selection) {
		List<Language> languages = this.panel.languageModel.getSelectedLanguages();
		if (languages.size() < 2) {
			return "zu wenige Sprachen";
		}
		if (StreamEx
				.of(selection)
				.anyMatch(element -> !languages.contains(element)))
			return "deaktivierte Sprachen können nicht verschoben werden";
		if (languages.indexOf(selection.get(0)) == 0)
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		return null;
	}
}
