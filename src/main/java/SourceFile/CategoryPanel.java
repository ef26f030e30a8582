/*
 * Offers a button that edits the categories of the question last handed to onCategoriesChanged;
 * until a question is handed, the button does nothing. addFields decides whether the button is
 * placed at all. openDialog sizes the dialog to the question's current categories, loads them, and
 * saves back on submit.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JButton;

/**
 * The categories of a free text question: a button that opens the {@link CategorizationDialog}
 * with the question's categories and writes the edited rows back to the question.
 */
public class CategoryPanel
{
	/**
	 * Rows the dialog offers: each answer takes one to four category values (see
	 * {@link Feature#FREETEXT_CATEGORY_QUESTIONS}).
	 */
	private static final int CATEGORY_ROWS = 4;

	private final boolean compact;
	private final JButton editButton;
	private FreeTextQuestion question;

	/**
	 * @param owner the editor the panel is part of
	 * @param paper true when the editor edits a paper questionnaire; categories are edited the same way
	 * @param compact true to show no row for the categories
	 */
	public CategoryPanel(QuestionTextEditor<?> owner, boolean paper, boolean compact)
	{
		this.compact = compact;
		editButton = GuiFactory.createButton("Kategorien bearbeiten", e -> openDialog());
	}

	/**
	 * Adds the row for the categories, only where free text answers are categorized: with the
	 * feature, outside the compact editor.
	 */
	public void addFields(MigPanel panel)
	{
		// The button is built in every case and is only left off the panel.
		if (compact || !Initializer.isFeatureAllowed(Feature.FREETEXT_CATEGORY_QUESTIONS))
		{
			return;
		}
		GuiFactory.addRow(panel, "Kategorisierung");
		panel.add(editButton);
	}

	/**
	 * Takes the question whose categories the dialog edits.
	 */
	public void onCategoriesChanged(FreeTextQuestion question)
	{
		this.question = question;
	}

	public void setEnabled(boolean enabled)
	{
		editButton.setEnabled(enabled);
	}

	private void openDialog()
	{
		if (question == null)
		{
			return;
		}
		// The dialog needs a row for every category the question already has.
		int used = 0;
		for (QuestionCategory category : question.getCategories())
		{
			// Detached categories do not count toward the number of rows.
			if (!category.isDetached())
			{
				used++;
			}
		}
		// At least four rows: two used categories give 4 rows, six give 6.
		int rows = Math.max(CATEGORY_ROWS, used);
		// Captured, so a later onCategoriesChanged that switches the question does not redirect
		// the save of a dialog that is already open.
		final FreeTextQuestion edited = question;
		final CategorizationDialog dialog = new CategorizationDialog(rows, "Kategorie %d");
		dialog.loadCategories(edited);
		dialog.setSubmitListener(() -> dialog.saveCategories(edited));
		dialog.setVisible(true);
	}
}
