/*
 * Dialog that applies chosen mass-change operations to a list of selected entities. Each operation
 * gets an AssignmentRow, kept in the given order as a key of a LinkedHashMap whose value is the
 * row's label once createContent has run. doAction resets every row for the current selection,
 * enables only operations without a selection error and hides those that do not apply. getAction
 * passes the checked rows to the BatchAction. Editing a value component checks its row's box, but
 * only after doAction has finished.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class MassChangeDialog<T extends DbEntity> extends DataDialog
{
	private BatchAction<T> batchAction = new BatchAction<>();

	/**
	 * Labels stay null until createContent fills them, so doAction relies on createContent having
	 * run first.
	 */
	private LinkedHashMap<AssignmentRow<T>, JLabel> assignedRows;

	/**
	 * Keeps the auto-check from reacting to value changes fired while doAction resets the
	 * components.
	 */
	private boolean ready;

	public MassChangeDialog(MassChangeOperation<T>... operations)
	{
		super(Messages.getString("masschangedatadialog.ti"));
		this.assignedRows = new LinkedHashMap<>(operations.length);
		for (MassChangeOperation n : operations)
		{
			AssignmentRow row =new AssignmentRow(n);
			this.assignedRows.put(row, null);
		}
	}

	public MassChangeDialog(List<MassChangeOperation< T>> operations)
	{
		super(Messages.getString("masschangedatadialog.ti"));
		this.assignedRows = new LinkedHashMap<>(operations.size());
		for (MassChangeOperation n : operations)
		{
			AssignmentRow row =new AssignmentRow(n);
			this.assignedRows.put(row, null);
		}
	}

	@Override
	public String getErrorMessage()
	{
		return null;
	}

	@Override
	public ActionTask getAction()
	{
		
		List<MassChangeOperation<T>> selection =new ArrayList<MassChangeOperation<T>>();
		
		for (AssignmentRow<T> row : assignedRows.keySet())
		{
			if (row.checkBox.isSelected()) selection.add(row.field);
		}
		// With no box checked, no task is created.
		if (selection.isEmpty()) return null;
		// The same BatchAction instance is set up again and returned on every submit.
		batchAction.setup((List<T>) value,selection);
		return batchAction;
		
	}

	@Override
	public String getName()
	{
		return Messages.getString("masschangedatadialog.ti");
	}

	@Override
	public String getImageIconName()
	{
		return "tb_assign_values";
	}

	@Override
	public void doAction()
	{
		//Vorbelegungen
		ready=false;
		for (Map.Entry<AssignmentRow<T>, JLabel> set : this.assignedRows.entrySet())
		{
			AssignmentRow<T> row = set.getKey();
			ListenedCheckBox box = row.checkBox;
			JLabel label = set.getValue();
			// With a single operation its box is preselected; with several operations, every box
			// starts unchecked.
			box.setSelected(assignedRows.size()==1); //Bei nur einer einzigen Eigenschaft Auto-Select
			MassChangeOperation field = (MassChangeOperation) row.field;
			String err = null;
			// Without a selection every row gets the nothing-chosen message and is disabled.
			if (value!=null) err=field.getSelectionError((List<T>) value);
			else err=Messages.getString("masschangedatadialog.it.nothing.chosen");
			
			field.reset();
			box.setToolTipText(err);
			box.setEnabled(err == null);
			field.createComponent((ValueChangeListener) null).setToolTipText(err);
			field.createComponent((ValueChangeListener) null).setEnabled(err == null);
			label.setText(field.getLabelText());
			// Rows stay visible while there is no selection; otherwise only applicable operations
			// are shown.
			box.setVisible(value == null || field.isApplicable((List<T>) value));
			field.createComponent((ValueChangeListener) null).setVisible(value == null || field.isApplicable((List<T>) value));
			label.setVisible(value == null || field.isApplicable((List<T>) value));
			pack();
		}
		ready=true;
	}

	@Override
	public String getActionText()
	{
		return Messages.getString("masschangedatadialog.ti");
	}

	@Override
	public JComponent createContent()
	{
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(3).hideMode(3));
		// With only one operation the header and the boxes are left out and the single box is
		// selected, because getAction still reads it.
		if (assignedRows.size() > 1)
		{
			panel.add(
				GuiFactory.createLabel2(Stuff.wrap(Messages.getString("masschangedatadialog.it.boxinfo"), 
						90, true)), new CC().
				spanX(3).growY());
			panel.add(GuiFactory.createLabel2("Aktiv?"), new CC().gapY("10", "0"));
			panel.add(GuiFactory.createLabel2("Eigenschaft"), new CC().gapY("10", "0"));
			panel.add(GuiFactory.createLabel2("Wert"), new CC().gapY("10", "0"));
		}
		for (AssignmentRow<T> row : assignedRows.keySet())
		{
			ListenedCheckBox box = row.checkBox;
			if (assignedRows.size() > 1) panel.add(box);
			else box.setSelected(true);
			MassChangeOperation field = row.field;
			JLabel label = GuiFactory.createLabel2(field.getLabelText());
			assignedRows.put(row, label);
			// Clicking the label toggles the row's box, just as clicking the box does.
			label.addMouseListener(new CheckToggleListener(this,box));
			panel.add(label);
			// Changing a value checks the row automatically once ready is set, unless a selection
			// error has disabled the row.
			JComponent comp=field.createComponent(() -> {
				if (!ready) return;
				if (box.isEnabled()) box.setSelected(true);
			});
			panel.add(comp, field.getLayoutConstraints());
		}
		return panel;
	}

	public String checkSelection(List<T> value)
	{
		// A null or empty selection is refused with a fixed message.
		if (value == null || value.isEmpty()) return "Nichts ausgewählt";
		return null;
	}

	@Override
	public String check(Object value)
	{
		return this.checkSelection((List<T>) value);
	}
}
