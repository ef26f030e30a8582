/*
 * Edits the numbered free columns of the current evaluation, one row per slot from 1 to
 * Initializer.countRowsD(), each with an active checkbox, a name and a description. createContent
 * builds the rows once and refresh loads each slot from the evaluation. getErrorMessage checks the
 * typed names, and reload writes them back, saves and dispatches a change event. Row index i
 * always stands for free column i + 1, and the ready flag is shared with ColumnActionListener.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ColumnSelectionPanel extends AbstractView
{
	private static final Logger LOG = Logger.getLogger(ColumnSelectionPanel.class.getName());
	private ListenedCheckBox[] selectBoxes;
	private GenericTextField[] valueFields;
	private GenericTextField[] descriptionFields;
	private JLabel titleLabel;
	private JLabel helpLabel;
	/**
	 * False only while refresh runs; ColumnActionListener checks it before changing editability.
	 */
	boolean ready = true;

	@Override
	protected String isShowErrorDialog()
	{
		return "Auswahl der Daten für " + Course.getTermNamePlural();
	}

	@Override
	protected JComponent createContent()
	{
		ScrollablePanel panel = new ScrollablePanel(new LC().hideMode(3));
		CC checkboxCC = new CC().sizeGroupX("checkbox").wrap();
		titleLabel = SwingHelpers.addHeading(panel, "");
		helpLabel = GuiFactory.createLabel();
		panel.add(helpLabel, new CC().spanX().gapY("2", "10").wrap());
		selectBoxes = new ListenedCheckBox[Initializer.countRowsD()];
		valueFields = new GenericTextField[Initializer.countRowsD()];
		descriptionFields = new GenericTextField[Initializer.countRowsD()];
		// Header row: skip(1) leaves the cell above the 'Spalte n' labels empty, and checkboxCC
		// wraps after the description column, ending the header and each data row.
		panel.add(GuiFactory.createLabel2("Aktiv"), new CC().skip(1));
		panel.add(GuiFactory.createLabel2("Name"));
		panel.add(GuiFactory.createLabel2("Beschreibung"), checkboxCC);
		for (int i = 0; i < Initializer.countRowsD(); i++)
		{
			panel.add(GuiFactory.createLabel2("Spalte " + (i + 1)));
			valueFields[i] = new GenericTextField(30, 20, null);
			descriptionFields[i] = new GenericTextField(70, 100, null);
			selectBoxes[i] = new ListenedCheckBox(null);
			GenericTextField valueField = valueFields[i];
			GenericTextField descriptionField = descriptionFields[i];
			ListenedCheckBox checkBox = selectBoxes[i];
			// Each checkbox gets its own listener bound to the two fields of its row.
			checkBox.addActionListener(new ColumnActionListener(this, valueField, checkBox, descriptionField));
			panel.add(checkBox);
			panel.add(valueField);
			panel.add(descriptionField, checkboxCC);
		}
		return panel;
	}

	@Override
	public String getFinishError()
	{
		return "Merkmale";
	}

	@Override
	public String getTitleKey()
	{
		return "Merkmale";
	}

	@Override
	public String getIconName()
	{
		return "select_column";
	}

	@Override
	public String getAction()
	{
		return Course.getTermNamePlural() + "-Merkmale";
	}

	@Override
	public void refresh()
	{
		// Cleared first so the setSelected calls below do not trigger ColumnActionListener to set
		// editability of its own.
		ready = false;
		titleLabel.setText(Messages.getString("questorpro.surveyfreecoleditview.title"));
		String helpKey = Application.getDatabase().getSurveyType().isCategory()
				? "questorpro.surveyfreecoleditview.help.category"
				: "questorpro.surveyfreecoleditview.help.survey";
		helpLabel.setText(Stuff.wrapText(Messages.getString(helpKey, new Object[]{ Course.getTermNamePlural() }), 150, true));
		Evaluation evaluation = Application.getDatabase();
		String defaultColumn = evaluation.getDefaultColumnName();
		for (int i = 0; i < Initializer.countRowsD(); i++)
		{
			String freeColumn = evaluation.getFreeColumn(i + 1);
			valueFields[i].setText(freeColumn);
			// A slot holding the default column name is locked: its name is not editable and its
			// checkbox is disabled with an explanatory tooltip, while its description stays
			// editable because freeColumn is not null.
			boolean differs = !Messages.equalsCollated(freeColumn, defaultColumn);
			valueFields[i].setEditable(freeColumn != null && differs);
			// An empty slot (null) gives an unchecked, enabled box with both fields read-only and
			// the description cleared.
			selectBoxes[i].setSelected(freeColumn != null);
			boolean enabled = freeColumn == null || differs;
			selectBoxes[i].setEnabled(enabled);
			String tooltip = null;
			if (!enabled)
			{
				tooltip = Messages.getString("questorpro.categories.er.freecol.disabled");
			}
			valueFields[i].setToolTipText(tooltip);
			selectBoxes[i].setToolTipText(tooltip);
			descriptionFields[i].setEditable(freeColumn != null);
			String description = evaluation.getFreeColumnValue(i + 1);
			descriptionFields[i].setText(freeColumn != null ? description : null);
		}
		ready = true;
	}

	@Override
	public void reload()
	{
		Evaluation evaluation = Application.getDatabase();
		for (int i = 0; i < Initializer.countRowsD(); i++)
		{
			String value = valueFields[i].getText().trim();
			String description = descriptionFields[i].getText().trim();
			// An unchecked row or a blank name clears the slot, storing both name and description
			// as null, so a description without a name is dropped; a checked '  Region ' is stored
			// as 'Region'.
			if (!selectBoxes[i].isSelected() || value.isEmpty())
			{
				value = null;
				description = null;
			}
			evaluation.setFreeColumn(i + 1, value);
			evaluation.setFreeColumnValue(i + 1, description);
		}
		// Saves only after every slot is set, then tells listeners that data changed.
		evaluation.save();
		DataChangeDispatcher.dispatch(DataChangeEvent.create());
	}

	@Override
	public String getErrorMessage()
	{
		// Asked before the view is first built too (ViewPerspective.activateView): no names yet.
		if (valueFields == null)
		{
			return null;
		}
		// Names already accepted, lower-cased and trimmed; shared by the default-column branch and
		// the general check.
		Set seen = new HashSet<>(Initializer.countRowsD());
		Evaluation evaluation = Application.getDatabase();
		// Reserved names from SettingSupport: person keys, expanded language keys and image keys.
		List list = SettingSupport.personKeysWithDetails(evaluation, false, true);
		list.addAll(SettingSupport.languageKeysExpanded());
		list.addAll(SettingSupport.imageKeys());
		List demoColumns = collectLocaleNames();
		for (int i = 0; i < Initializer.countRowsD(); i++)
		{
			String value = valueFields[i].getText().trim();
			// Same skip rule as reload: rows that reload would clear are not checked.
			if (!selectBoxes[i].isSelected() || value.isEmpty())
			{
				continue;
			}
			String key = Messages.toLowerCaseLocale(value).trim();
			String defaultColumn = evaluation.getDefaultColumnName();
			// A name equal to the default column is not reserved and may appear once; a second
			// such row is reported as a duplicate.
			if (defaultColumn != null && Messages.equalsCollated(key, Messages.toLowerCaseLocale(defaultColumn).trim()))
			{
				if (seen.contains(key))
				{
					return Messages.getString("questorpro.surveyfreecoleditview.column.duplicate", value);
				}
				seen.add(key);
				continue;
			}
			// The check order fixes which message wins: built-in headings in any locale, then
			// reserved keys, then repeats. Example: rows 'Ort' and 'ort' both become 'ort', so the
			// second returns the duplicate message quoting 'ort' as typed.
			if (demoColumns.contains(key))
			{
				return Messages.getString("questorpro.surveyfreecoleditview.default.column.duplicate", value);
			}
			if (list.contains(key))
			{
				return Messages.getString("questorpro.surveyfreecoleditview.column.not.unique", value);
			}
			if (seen.contains(key))
			{
				return Messages.getString("questorpro.surveyfreecoleditview.column.duplicate", value);
			}
			seen.add(key);
		}
		// Null means every active row passed.
		return null;
	}

	/**
	 * Gathers, for each available locale, the nine built-in column headings in lower case; repeats
	 * across locales are kept, which is harmless for the contains checks.
	 */
	private List<String> collectLocaleNames()
	{
		List result = new ArrayList();
		for (Locale locale : Messages.getAvailableLocales())
		{
			Language language = Language.getLanguage(locale);
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelsurvey.colname.name")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelsurvey.colname.enddate")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelsurvey.colname.startdate")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelveranstaltung.colname.fragenkat")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelsurvey.colname.printed.participants")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelsurvey.colname.online.state")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelveranstaltung.colname.parti.num")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelsurvey.colname.codeplanprefix")));
			result.add(Messages.toLowerCaseLocale(Messages.getString(language, "tablemodelparticipantscategories.colname.name")));
		}
		return result;
	}
}
