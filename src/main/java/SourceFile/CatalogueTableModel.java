/*
 * Language list panel whose language model is a ProjectSetupTabs instance and whose actions work
 * on the list through an indexed item list.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NotNull;

public class CatalogueTableModel extends LanguageListPanel {

	@Override
	@NotNull protected ActionGroupsPanel<Language> createActionGroup(List listener) {
		return new IndexedItemList<>(listener, this::refreshAndFocus, this);
	}

	@Override
	protected List<DataSection<List<Language>>> getExtraActions() {
        // The action sections are built once and cached: a check section with the
        // show-all-languages action, then an organize section with move up and move down.
        if (groups == null) {
            groups = new ArrayList<>();
            List<ActionWrapper> buttons = new ArrayList<>();
            buttons.add(new ActionWrapper<>(new ShowAllLanguagesAction(this)));
			List<ActionWrapper> actions = new ArrayList<>();
			actions.add(new ActionWrapper<>(new MoveUpAction(this)));
			actions.add(new ActionWrapper<>(new MoveDownAction(this)));
            groups.add(new SectionGroup(ActionType.CHECK, buttons));
			groups.add(new SectionGroup(ActionType.ORGANIZE, actions));
        }
        return groups;
    }
	
	private List<DataSection<List<Language>>> groups;
    
	public CatalogueTableModel(TableModelListener listener) {
		super(listener);
	}
	
	@Override
	protected LanguageTableModel createLanguageModel() {
		return new ProjectSetupTabs();
	}

}
