package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.DefaultCellEditor;

import one.util.streamex.StreamEx;

/**
 * Combo box in the preview's first row choosing the target column for one file column.
 */
class ColumnChooser {

	/**
	 * the combo box for column selection
	 */
	final AutoSizeComboBox combo;

	/**
	 * an editor for the combo box
	 */
	private final DefaultCellEditor editor;

	/**
	 * is the listener called from user action?
	 */
	private boolean userSelecting;

	/**
	 * should the listener react to user action?
	 */
	private boolean listening;

	/**
	 * parent panel
	 */
	final ColumnAssignPanel<?, ?, ?> owner;

	ColumnChooser(final ColumnAssignPanel owner) {
		this.owner = owner;

		// Choices are all columns plus the none column, which is last.
		List choices = new ArrayList(owner.columns.size() + 1);
		choices.addAll(owner.columns);
		choices.add(owner.noneColumn);

		this.combo = new AutoSizeComboBox(this::onComboChanged, choices);
		this.combo.setPrototypeToLongest();

		setSelected(owner.noneColumn);

		this.editor = new DefaultCellEditor(this.combo);
		this.listening = true;
	}


	/**
	 * select specific column in combo box without triggering listener. if the
	 * same column is already selected nothing will happen
	 *
	 * @param selected
	 *            column to be selected
	 */
	void setSelected(ImportColumn selected) {
		final ImportColumn currentlySelected = getSelected();
		if (Objects.equals(currentlySelected, selected)) {
			return;
		}

		final boolean wasListening = this.listening;
		// Listener is muted so code-driven selection does not trigger duplicate handling.
		this.listening = false;
		this.combo.setSelectedItem(selected);
		this.combo.setToolTipText(selected.getTitle());

		this.listening = wasListening;
	}


	/**
	 * get a cell editor for the combo box
	 *
	 * @return a combo box editor
	 */
	public DefaultCellEditor getEditor() {
		return this.editor;
	}


	/**
	 * is the combo box action initiated by the user
	 *
	 * @return selecting by user
	 */
	boolean isUserSelecting() {
		return this.userSelecting;
	}


	/**
	 * get a preferred height for this combo
	 *
	 * @return preferred combo height
	 */
	int getPreferredHeight() {
		return this.combo.getPreferredSize().height;
	}


	/**
	 * get column width in table
	 *
	 * @return width in drawing units
	 */
	int getWidth() {
		return this.combo.getSize().width;
	}


	/**
	 * get the selected column
	 *
	 * @return selected column is not null
	 */
	@SuppressWarnings("unchecked")
	ImportColumn getSelected() {
		// Falls back to the none column when the selected item is not one of the columns, so never
		// null.
		return (ImportColumn) StreamEx	.<ImportColumn<?, ?>> of(owner.columns)
										.findAny(m -> Objects.equals(this.combo.getSelectedItem(), m))
										.orElse(owner.noneColumn);
	}


	void onComboChanged() {
		if (!this.listening) {
			return;
		}

		// Stays true after the first user change, so applyColumns never overwrites this chooser
		// again.
		this.userSelecting = true;

		this.owner.beforeColumnChange();

		ImportColumn iColumn = getSelected();
		if (owner.noneColumn.equals(iColumn)) {
			return;
		}

		// Each column may be chosen by one chooser only; a duplicate elsewhere is reset to none.
		final Optional<ColumnChooser> other = StreamEx	.<ColumnChooser> of(owner.choosers)
														.without(this)
														.filterBy(ColumnChooser::getSelected, iColumn)
														.findAny();
		// another chooser holding the same column is changed to none
		if (other.isPresent()) {
			other.get().setSelected(this.owner.noneColumn);
			this.owner.previewTable.repaint();
		}
		this.owner.afterColumnChange();
	}

}
