/*
 * Shows one radio option per deletion scope in a single-column layout and reports which scope is
 * picked. All four options share one ButtonGroup, so picking one clears the others, and
 * getSelected reads the choice back from the same map that created the buttons.
 */
package SourceFile;

import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import net.miginfocom.layout.LC;

import one.util.streamex.EntryStream;

public class DataSelectionPanel extends ScrollablePanel {

    /**
     * Map.of has no fixed iteration order, so the constructor adds the buttons one by one instead
     * of iterating this map.
     */
    private final Map<DeletionScope, RadioOption> buttons = Map.of(DeletionScope.ALL, GuiFactory.createOptionField(DeletionScope.ALL.getDescription()),
            DeletionScope.RAW_DATA, GuiFactory.createOptionField(DeletionScope.RAW_DATA.getDescription()),
            DeletionScope.PARTICIPANT_DATA, GuiFactory.createOptionField(DeletionScope.PARTICIPANT_DATA.getDescription()),
            DeletionScope.IMAGE_COMMENTS, GuiFactory.createOptionField(DeletionScope.IMAGE_COMMENTS.getDescription()));

    public DataSelectionPanel() {
        super(new LC().wrapAfter(1));
        var group = new ButtonGroup();
        buttons.values().forEach(group::add);

        add(buttons.get(DeletionScope.PARTICIPANT_DATA));
        add(buttons.get(DeletionScope.IMAGE_COMMENTS));
        add(buttons.get(DeletionScope.RAW_DATA));
        add(buttons.get(DeletionScope.ALL));
    }

    /**
     * Returns the key whose button is selected; the group allows at most one, and with none
     * selected orElseThrow raises NoSuchElementException.
     */
    public DeletionScope getSelected() {
        return EntryStream.of(buttons)
                .filterValues(AbstractButton::isSelected)
                .keys()
                .findAny()
                .orElseThrow();
    }

    public void setSelected2(DeletionScope scope) {
        // A scope without a button makes get return null, and the call then fails with
        // NullPointerException.
        buttons.get(scope).setSelected(true);
    }

}
