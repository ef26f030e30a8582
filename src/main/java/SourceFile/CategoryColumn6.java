/*
 * Provides the participant-table column for one free category: each row's value is the
 * participant's free value at questionIndex, read through getCategory and written through
 * setCategory on the shared model's participantAt. The categorical flag switches the column into a
 * special mode. In that mode getEditor offers a combo box of the category's distinct non-blank
 * values, and isCellEditable refuses rows tied to a running online course or to a participant with
 * a mapping. Otherwise both methods fall back to the superclass editor and the constructor's
 * editable flag.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class CategoryColumn6 extends TableColumn2
{
	/**
	 * The free-value slot each row reads and writes; isCellEditable also uses it as the attribute
	 * searched for matching courses.
	 */
	private int questionIndex;
	private String categoryName;
	/**
	 * True only for the column that ParticipantTableModel2 marks as the selected category; gates
	 * the combo-box editor and the extra checks in isCellEditable.
	 */
	private boolean categorical;
	private boolean editable;
	final ParticipantTableModel2 table;

	public CategoryColumn6(ParticipantTableModel2 table, int i, String string, boolean bool, boolean bool2)
	{

		this.table = table;
		questionIndex = i;
		categoryName = string;
		categorical = bool;
		editable = bool2;
	}

	@Override
	public TableCellEditor getEditor(int row)
	{
		if (categorical)
		{
			Evaluation config = Application.getDatabase();
			// The editor is valid only in a category project mode and only for the selected
			// category's column; any other case throws instead of returning an editor.
			if (!config.getProjectMode().isCategoryMode())
			{
				throw new IllegalStateException("categories editor only supported in categories or board election project mode");
			}
			String selectedCategory = config.getSelectedCategory();
			if (!categoryName.equals(selectedCategory))
			{
				throw new IllegalStateException("wrong column for category editor");
			}
			if (config.getProjectMode().allowsMultipleKeys())
			{
				// With several keys per participant the value is a list, which the combo box
				// cannot choose, so a non-editable text field is returned.
				JTextField field = new JTextField("zeugs");
				field.setEditable(false);

				return new DefaultCellEditor(field);
			}

			// Choices are the distinct free values in the category's key column; blank entries are
			// dropped so the combo box offers no empty choice, then the rest are ordered with the
			// message collator.
			List categories = Course.findDistinctFreeValues(config, config.getKeyColumnNumber(selectedCategory));
			categories.removeIf((e) -> Stuff.isEmpty((String) e, true));
			Collections.sort(categories, Messages.getCollator());
			AutoSizeComboBox comboBox = new AutoSizeComboBox(categories.toArray());
			comboBox.setDefaultAction(ParticipantEditor.NO_ACTION_DEFAULT);

			return new DefaultCellEditor(comboBox);
		} else
		{
			return super.getEditor(row);
		}
	}

	public String getCategory(int row)
	{
		return this.table.participantAt(row).getFreeValue(questionIndex);
	}

	protected void setCategory(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setFreeValue(questionIndex, rowvalue2);
	}

	@Override
	public String getName3()
	{
		return categoryName;
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	@Override
	public int hashCode()
	{
		// A null category name hashes to 0 rather than throwing.
		return categoryName != null ? categoryName.hashCode() : 0;
	}

	@Override
	public boolean isCellEditable(int row)
	{
		// category mode: not editable once a matching course is online or the participant has a mapping
		if (categorical)
		{
			// Any online course that matches the current value blocks editing. So does a
			// participant that already has a mapping.
			List courses2 = Course.findByFreeAttribute(questionIndex, getCategory(row));
			for (Iterator iterator = courses2.iterator(); iterator.hasNext();)
			{
				Course course2 = (Course) iterator.next();
				if (course2.getOnlineRunStatus().isRun())
				{
					return false;
				}
			}
			Participant participant2 = table.participantAt(row);
			if (participant2.hasMapping())
				return false;
		}
		// Reached when no check blocks, and always for non-categorical columns, so the constructor
		// flag has the final word.
		return editable;
	}

	@Override
	protected int getMaxWidth()
	{
		return 4000;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The cast expects the editor to deliver a String.
		setCategory((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getCategory(row);
	}

}
