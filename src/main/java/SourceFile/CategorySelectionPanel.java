package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * Panel for choosing a survey category; the categorized dummy entry is resolved through the key
 * panel.
 */
public class CategorySelectionPanel extends ScrollablePanel
{
	/**
	 * The label to show the description of the selected option.
	 */
	private final JLabel descriptionLabel = ComponentFactory.createLabel();

	/**
	 * The combo box with the category choices.
	 */
	private final AutoSizeComboBox categoryBox = ComponentFactory.createActionBox((ValueChangeListener)null);

	private final CategoryKeyPanel keyPanel = new CategoryKeyPanel(this);

	/**
	 * Creates the panel.
	 */
	public CategorySelectionPanel()
	{
		categoryBox.setItems(SurveyType.selectableTypes());
		categoryBox.addActionListener(event -> {
			final SurveyType selectedCategory = (SurveyType) categoryBox.getSelectedItem();
			if (selectedCategory != null)
			{

				// The dummy entry shows no description; its meaning depends on the key panel
				// choices.
				String description = selectedCategory.equals(SurveyType.GUI_CATEGORIES_DUMMY) ? "" : selectedCategory.getDescription();
				descriptionLabel.setText(Stuff.wrapText(description, 50, true));
				// Called with an empty text, the key panel still shows its hint if the radio
				// choice is incomplete.
				keyPanel.showMessage("");
				updateKeyPanel(selectedCategory);
			}

		});

		add(categoryBox, new CC().wrap());
		add(descriptionLabel, new CC().wrap());
	}

	/**
	 * Selects the given option in the combo box.
	 *
	 * @param index The index of the option to select.
	 */
	public void selectIndex(final int index)
	{
		categoryBox.setSelectedIndex(index);
	}

	/**
	 * Sets the selected category.
	 *
	 * @param selectedCategory The category to select.
	 */
	public void setSelectedCategory(final SurveyType selectedCategory)
	{
		categoryBox.setSelectedItem(selectedCategory);
	}

	/**
	 * Determines the selected category type.
	 *
	 * @return The selected category type.
	 */
	public SurveyType getSelectedCategory()
	{
		SurveyType retval = (SurveyType) categoryBox.getSelectedItem();
		if (retval == SurveyType.GUI_CATEGORIES_DUMMY)
		{
			// When the dummy is chosen the result comes from the radio buttons and stays the dummy
			// until both groups have a choice.
			retval = keyPanel.getCategoryType();
		}

		return retval;
	}

	public void updateKeyPanel(SurveyType surveyType)
	{
		if (surveyType.isCategorized())
		{
			// Adding again is harmless for a component already in this container, since Swing
			// moves it rather than duplicating it.
			add(keyPanel, new CC().wrap());
		}
		else
		{
			remove(keyPanel);
		}
	}

	public void showCategory(final SurveyType category)
	{
		// If this category is in the list, simply select it; if not, select the
		// "categorized" item and then determine the sub-type.
		if (category.isCategorized())
		{
			// Categorized types are not listed themselves; the dummy stands for all of them and
			// the radios pick the variant.
			categoryBox.setSelectedItem(SurveyType.GUI_CATEGORIES_DUMMY);

			// determine the key type
			if (category.isUniqueKeyed())
			{
				keyPanel.uniqueRadio.setSelected(true);
			}
			else
			{
				keyPanel.multipleRadio.setSelected(true);
			}

			// determine the participant type and grouping
			if (category.isListPerParticipant())
			{
				keyPanel.multiKeyRadio.setSelected(true);
			}
			else
			{
				keyPanel.singleKeyRadio.setSelected(true);
			}
		}
		else
		{
			categoryBox.setSelectedItem(category);
		}

		// Give focus back to the category box.
		categoryBox.requestFocusInWindow();

		// Update the participants label.
		keyPanel.groupLabel.setText(Participant.getPluralName());
	}
}
