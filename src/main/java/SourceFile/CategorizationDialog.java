/*
 * Shows a dialog with categoryCount rows, each holding a name, a minimum and a maximum field, and
 * moves those rows to and from question categories. createContent allocates the field arrays and
 * builds the panel once, so it must have run before validateInput or any load or save method
 * touches the arrays. validateInput checks each row before the dialog is accepted. loadCategories
 * and saveCategories map the rows onto a FreeTextQuestion's category list, packing non-detached
 * categories without gaps. loadFromQuestion and saveToQuestion map row i directly onto
 * sub-question i of a MultipleChoiceQuestion.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class CategorizationDialog
	extends ZensusDialog
{

	private ScrollablePanel panel;

	/**
	 * Number of rows; it sizes the three field arrays and bounds every loop over them.
	 */
	private int categoryCount;

	/**
	 * Format string given the one-based row number, used for each row heading and as the prefix of
	 * every error message; row index 0 is formatted with 1.
	 */
	private String namePattern;

	/**
	 * Parallel to minFields and maxFields by row index; all three stay null until createContent
	 * runs.
	 */
	private GenericTextField[] nameFields;

	private NumberField[] minFields;

	private NumberField[] maxFields;

	public CategorizationDialog(int categoryCount, String namePattern)
	{
		this.categoryCount = categoryCount;
		this.namePattern = namePattern;

		build();
	}

	@Override
	public String createTitle()
	{
		return "Kategorisierung";
	}

	@Override
	public boolean validateInput()
	{
		// Rows are checked in order and the first failing row shows one error dialog and ends the
		// check. The default -1 from getIntOrDefault serves as the marker for a bound that was not
		// given.
		for (int e = 0; e < categoryCount; e++)
		{
			boolean empty = Stuff.isNullOrBlank(nameFields[e].getText(), true);
			int min = minFields[e].getIntOrDefault(-1);
			int max = maxFields[e].getIntOrDefault(-1);

			// A row without a name must leave both bounds empty; a fully empty row passes and is
			// ignored when saving.
			if (empty)
			{
				if (min != -1 || max != -1)
				{
					GuiFactory.showErrorDialog(String.format(namePattern, e + 1)
						+ ": Kein Name, aber Minimal-/Maximalwert vergeben.");
					return false;
				}
			}
			else
			{
				// A named row needs min of at least 0, max between 0 and
				// QuestionCategory.getMaxCount(), and min strictly below max. For example, min 3
				// and max 3 fails the equality check, and min 5 and max 2 fails the order check.
				if (min < 0)
				{
					GuiFactory.showErrorDialog(String.format(namePattern, e + 1)
						+ ": Minimalwert kleiner 0 oder nicht vergeben.");
					return false;
				}

				if (max < 0 || max > QuestionCategory.getMaxCount())
				{
					GuiFactory.showErrorDialog(String.format(namePattern, e + 1)
						+ ": Maximalwert größer " + QuestionCategory.getMaxCount()
						+ " oder nicht vergeben.");
					return false;
				}

				if (min == max)
				{
					GuiFactory.showErrorDialog(String.format(namePattern, e + 1)
						+ ": Minimalwert ist gleich dem Maximalwert.");
					return false;
				}

				if (min > max)
				{
					GuiFactory.showErrorDialog(String.format(namePattern, e + 1)
						+ ": Minimalwert ist größer als Maximalwert.");
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public synchronized JComponent createContent()
	{
		// The panel is built only on the first call; later calls return the same panel, so the
		// fields keep their contents.
		if (panel == null)
		{
			nameFields = new GenericTextField[categoryCount];
			minFields = new NumberField[categoryCount];
			maxFields = new NumberField[categoryCount];

			// Number fields are sized to the digit count of the largest allowed value; a maximum
			// of 250 gives 3 digits.
			int digits = Stuff.countDigits((long) QuestionCategory.getMaxCount());

			// With one column, each add starts a new line. split(2) puts the Name label and its
			// field in one cell, and split(4) puts both bound labels and fields in one cell. Each
			// category therefore takes three lines: heading, name, and bounds.
			panel = new ScrollablePanel(new LC().fill().wrapAfter(1));
			for (int e = 0; e < categoryCount; e++)
			{
				nameFields[e] = GuiFactory.createSizedField(10, 20, null);
				minFields[e] = GuiFactory.createIntegerField(digits, null);
				maxFields[e] = GuiFactory.createIntegerField(digits, null);

				panel.add(GuiFactory.createLabel3(HtmlTags.wrapBold(String
					.format(namePattern, e + 1))));
				panel.add(GuiFactory.createLabel2("Name"), new CC().gapBefore("unrel").split(2));
				panel.add(nameFields[e]);
				panel.add(GuiFactory.createLabel2("Minimalwert"),
					new CC().gapBefore("unrel").split(4));
				panel.add(minFields[e]);
				panel.add(GuiFactory.createLabel2("Maximalwert"), new CC().gapBefore("unrel"));
				panel.add(maxFields[e]);
			}
		}

		return panel;
	}

	@Override
	public void onShow()
	{
	}

	public void loadCategories(FreeTextQuestion question)
	{
		// Writability controls the bound fields and the fields of unused rows; name fields of
		// loaded categories are always left editable.
		boolean enabled = question.isWritable();

		// e counts only non-detached categories, so they fill the rows from the top without gaps.
		int e = 0;
		for (QuestionCategory category : question.getCategories())
		{
			if (category.isDetached())
				continue;

			nameFields[e].setText(category.getText());
			minFields[e].setInt((int) category.getRangeStart());
			maxFields[e].setInt((int) category.getRangeEnd());
			nameFields[e].setEditable(true);
			minFields[e].setEditable(enabled);
			maxFields[e].setEditable(enabled);

			e++;
		}

		// Rows after the last loaded category are cleared.
		for (int i = e; i < categoryCount; i++)
		{
			nameFields[i].setText(null);
			minFields[i].setText(null);
			maxFields[i].setText(null);
			nameFields[i].setEditable(enabled);
			minFields[i].setEditable(enabled);
			maxFields[i].setEditable(enabled);
		}
	}

	public void saveCategories(FreeTextQuestion question)
	{
		// Existing categories are reused in iteration order. catValue numbers only the non-blank
		// rows, starting at 1. With rows "A", blank, "B" and three existing categories, A updates
		// the first with value 1 and B updates the second with value 2, and the third is detached.
		Iterator<QuestionCategory> it = question.getCategories().iterator();
		List<QuestionCategory> categories = new ArrayList<QuestionCategory>();

		int catValue = 1;
		for (int i = 0; i < categoryCount; i++)
		{
			String text = nameFields[i].getText();

			if (Stuff.isNullOrBlank(text, true))
				continue;

			String name = text.trim();
			int min = minFields[i].getIntOrDefault(-1);
			int max = maxFields[i].getIntOrDefault(-1);

			// Names beyond the existing categories become new categories. They are collected first
			// and handed to the question only after the loop, once the iterator is no longer in
			// use.
			if (it.hasNext())
				it.next().update(name, min, max, catValue);
			else
				categories.add(new QuestionCategory(name, min, max, catValue, question));
			catValue++;
		}

		// Existing categories left unused are marked detached rather than removed.
		while (it.hasNext())
			it.next().setDetached(true);

		question.addSubQuestions(categories);
	}

	/**
	 * Row i is paired with sub-question i. A row counts as used only when an alternative exists at
	 * the same index; other rows are cleared and locked.
	 */
	public void loadFromQuestion(MultipleChoiceQuestion question)
	{
		boolean enabled = question.isWritable();

		List<QuestionCategory> categories = question.getSubQuestions();
		List<?> alternatives = question.getAlternatives();

		for (int i = 0; i < categoryCount; i++)
		{
			QuestionCategory category = null;
			if (i < categories.size())
				category = categories.get(i);

			boolean used = (i < alternatives.size());

			minFields[i].setEditable(enabled && used);
			maxFields[i].setEditable(enabled && used);

			// A missing or detached category, or an unused row, clears the row.
			if (category != null && used && !category.isDetached())
			{
				nameFields[i].setText(category.getText());
				minFields[i].setInt((int) category.getRangeStart());
				maxFields[i].setInt((int) category.getRangeEnd());
				nameFields[i].setEditable(true);
			}
			else
			{
				nameFields[i].setText(null);
				minFields[i].setText(null);
				maxFields[i].setText(null);
				nameFields[i].setEditable(enabled && used);
			}
		}
	}

	/**
	 * Rows with a non-editable name field are skipped, which covers the rows that loadFromQuestion
	 * locked. A blank name detaches the sub-question at that index, or appends a new sub-question
	 * without updating it when none exists.
	 */
	public void saveToQuestion(MultipleChoiceQuestion question)
	{
		List<QuestionCategory> categories = question.getSubQuestions();

		for (int i = 0; i < categoryCount; i++)
		{
			if (!nameFields[i].isEditable())
				continue;

			String name = nameFields[i].getText();

			QuestionCategory cat = null;
			if (i < categories.size())
				cat = categories.get(i);

			if (Stuff.isNullOrBlank(name, true))
			{
				if (cat != null)
					cat.setDetached(true);
				else
					question.addNewSubQuestion();
			}
			else
			{
				name = name.trim();
				// Bounds are read with getInt, which relies on validateInput having accepted the
				// row. The category value is the row position i + 1, unlike saveCategories, which
				// numbers the saved rows consecutively.
				int min = minFields[i].getInt();
				int max = maxFields[i].getInt();

				if (cat == null)
					cat = question.addNewSubQuestion();

				cat.update(name, min, max, i + 1);
				question.markChanged();
			}
		}
	}
}
