/*
 * Offers two radio groups and turns the pair of choices into a SurveyType. One group sets whether
 * category keys are unique or may repeat; the other sets whether each participant has one key or
 * several. Every radio change runs onChange, which maps the current pair through getCategoryType,
 * shows that type's description and passes the type to the owning CategorySelectionPanel. The
 * owner also reads and sets the package-visible radios and the group label directly.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

class CategoryKeyPanel extends ScrollablePanel
{
	private final JLabel messageLabel;
	/**
	 * Package-visible so the owner can replace its text with the participants' plural name.
	 */
	final JLabel groupLabel;

	final RadioOption uniqueRadio;
	final RadioOption multipleRadio;

	final RadioOption multiKeyRadio;
	final RadioOption singleKeyRadio;

	final CategorySelectionPanel owner;

	public CategoryKeyPanel(CategorySelectionPanel owner)
	{
		this.owner = owner;
		JLabel classificationsLabel = ComponentFactory.createLabel2("Schl\u00fcssel der Kategorien");
		add(classificationsLabel, new CC().wrap());

		uniqueRadio = new RadioOption("sind eindeutig", this::onChange);
		multipleRadio = new RadioOption("k\u00f6nnen mehrfach vorkommen", this::onChange);
		ButtonGroup group1 = new ButtonGroup();
		group1.add(uniqueRadio);
		group1.add(multipleRadio);
		add(uniqueRadio, new CC().wrap());
		add(multipleRadio, new CC().wrap());

		// initialize the label for the group box
		groupLabel = ComponentFactory.createLabel2("Befragte / Gruppen");
		add(groupLabel, new CC().wrap());

		singleKeyRadio = new RadioOption("haben einen Schl\u00fcssel", this::onChange);
		multiKeyRadio = new RadioOption("k\u00f6nnen mehrere Schl\u00fcssel haben", this::onChange);
		ButtonGroup group2 = new ButtonGroup();
		group2.add(singleKeyRadio);
		group2.add(multiKeyRadio);
		add(singleKeyRadio, new CC().wrap());
		add(multiKeyRadio, new CC().wrap());

		messageLabel = ComponentFactory.createLabel();
		add(messageLabel, new CC().gapTop("15").wrap());
	}

	public void showMessage(String messageToUser)
	{
		String fullMessage = messageToUser;
		// getCategoryType returns GUI_CATEGORIES_DUMMY exactly when this check fails, so the
		// dummy's description never reaches the label and the prompt to choose in both groups
		// shows instead.
		if (!isSelectionComplete())
		{
			fullMessage =
					"F\u00fcr \"Schl\u00fcssel der Kategorien\" und \"Befragte/ Gruppen\" muss jeweils eine Auswahl getroffen werden.";
		}
		Stuff.trace(fullMessage);
		messageLabel.setText(Stuff.wrapLines(fullMessage, 50, 0, true));
	}

	public SurveyType getCategoryType()
	{
		// Stays the dummy type unless one radio in each group is selected; for example unique plus
		// one key per participant yields CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT.
		SurveyType retval = SurveyType.GUI_CATEGORIES_DUMMY;
		if (uniqueRadio.isSelected())
		{
			if (multiKeyRadio.isSelected())
			{
				retval = SurveyType.CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT;
			}
			else if (singleKeyRadio.isSelected())
			{
				retval = SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT;
			}
		}
		else if (multipleRadio.isSelected())
		{
			if (multiKeyRadio.isSelected())
			{
				retval = SurveyType.CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT;
			}
			else if (singleKeyRadio.isSelected())
			{
				retval = SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT;
			}
		}

		return retval;
	}

	private void onChange()
	{
		SurveyType categoryType = getCategoryType();
		showMessage(categoryType.getDescription());
		owner.updateKeyPanel(categoryType);
	}

	private boolean isSelectionComplete()
	{
		return (uniqueRadio.isSelected() || multipleRadio.isSelected()) && (singleKeyRadio.isSelected() || multiKeyRadio.isSelected());
	}
}
