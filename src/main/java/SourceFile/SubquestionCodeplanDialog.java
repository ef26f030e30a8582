/*
 * Lets the user edit the plan values of a group's subquestions in a table, writing each edit
 * straight into the subquestion objects. The constructor records every original plan value so that
 * cancel can put them back, while OK keeps the edits after committing any open cell editor.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SubquestionCodeplanDialog extends ZensusDialog
{
	List<MultipleChoiceQuestion> subquestions;

	/**
	 * Keyed by subquestion and filled only once, in the constructor.
	 */
	private Map<MultipleChoiceQuestion, String> originalValues;

	private ModelTable<MultipleChoiceQuestion> table;

	public SubquestionCodeplanDialog(Overlay group)
	{
		super("Unterfragen-Codeplan");
		subquestions = group.getSubquestions();
		originalValues = new HashMap<>();
		for (MultipleChoiceQuestion subquestion : subquestions) {
			originalValues.put(subquestion, subquestion.getPlanValue());
		}
		table = new ModelTable<>(new SubquestionCodeplanModel(this));
	}

	@Override
	public void onShow()
	{

	}

	@Override
	public String getName()
	{
		return "Codeplan für Unterfragen";
	}

	@Override
	public String createTitle()
	{
		return getName();
	}

	/**
	 * Commits the cell being edited, so the last typed value reaches the model before OK or before
	 * the cancel restore.
	 */
	private void stopEditing()
	{
		if (table.isEditing()) {
			TableCellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}
	}

	@Override
	public void cancel()
	{
		stopEditing();
		// The restore runs after stopEditing, so a value the editor has just committed is replaced
		// by the original as well.
		for (MultipleChoiceQuestion subquestion : subquestions) {
			subquestion.setPlanValue(originalValues.get(subquestion));
		}
		super.cancel();
	}

	@Override
	public boolean validateInput()
	{
		stopEditing();
		return true;
	}

	@Override
	public JComponent createContent()
	{
		MigPanel result = new MigPanel(new LC().fill().wrapAfter(1));
		result.add(GuiFactory.createScrollPane(table), new CC().grow());

		return result;
	}

	MultipleChoiceQuestion getSubquestion(int row)
	{
		return subquestions.get(row);
	}
}
