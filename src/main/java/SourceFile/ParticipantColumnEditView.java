/*
 * Editor page for which participant data a project collects: a block of checkboxes for the fixed
 * participant fields and a grid of five free columns, each with an active box, a name, a
 * description and, for KNOWN_INVISIBLE_MAPPING projects, a raw-export box. createContent builds
 * the widgets once, refresh fills them from the current database and the ParticipantField
 * settings, reload writes them back and commits, and getErrorMessage checks the free column names
 * before they are saved. The updating flag is cleared during refresh so that each row's
 * ColumnToggleListener leaves the loaded states alone.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ParticipantColumnEditView extends AbstractView
{
    private static final Logger LOGGER = Logger.getLogger(ParticipantColumnEditView.class.getName());
    /**
     * Each box is bound to one ParticipantField; refresh loads all of them and reload saves all of
     * them, but only when the project type is a known subtype.
     */
    private ParticipantFieldCheckBox salutationBox;
    private ParticipantFieldCheckBox titleBox;
    private ParticipantFieldCheckBox lastNameBox;
    private ParticipantFieldCheckBox firstNameBox;
    private ParticipantFieldCheckBox companyBox;
    private ParticipantFieldCheckBox streetBox;
    private ParticipantFieldCheckBox houseNumberBox;
    private ParticipantFieldCheckBox zipCodeBox;
    private ParticipantFieldCheckBox cityBox;
    private ParticipantFieldCheckBox countryBox;
    private ParticipantFieldCheckBox countryShortBox;
    private ParticipantFieldCheckBox emailBox;
    private ParticipantFieldCheckBox telephone1Box;
    private ParticipantFieldCheckBox telephone2Box;
    private ParticipantFieldCheckBox faxBox;
    /**
     * The next arrays hold five entries each, where index i belongs to free column i + 1 in the
     * Participant and Evaluation calls.
     */
    private ListenedCheckBox[] activeBoxes;
    private GenericTextField[] nameFields;
    private GenericTextField[] descriptionFields;

    /**
     * Only allocated when createContent sees a KNOWN_INVISIBLE_MAPPING project; refresh and reload
     * skip the export flags while it is null.
     */
    private ListenedCheckBox[] rawExportBoxes;
    /**
     * Package-visible for ColumnToggleListener, which returns early while this is false.
     */
    boolean updating = true;
    /**
     * Kept as a field so refresh can hide the whole fixed-field block for projects that are not of
     * a known subtype.
     */
    private ScrollablePanel columnPanel;

    public ParticipantColumnEditView()
    {
    }

    @Override
    protected String isShowErrorDialog()
    {
        return "Auswahl der erhobenen Befragtendaten";
    }

    @Override
    protected JComponent createContent()
    {
        // The raw-export column needs one more grid cell per row, so rows wrap after 5 components
        // instead of 4.
        boolean isKnownSuperType = Application.getDatabase().getProjectType() == ParticipantType.KNOWN_INVISIBLE_MAPPING;

        // hideMode(3) makes invisible components take no space, so hiding columnPanel in refresh
        // collapses it instead of leaving a gap.
        ScrollablePanel content = new ScrollablePanel(new LC()
            .hideMode(3)
            .fillX()
            .wrapAfter(isKnownSuperType ? 5 : 4));

        columnPanel = new ScrollablePanel(new LC()
            .hideMode(3)
            .insets("0", "0", "0", "0"));

        SwingHelpers.addHeading(columnPanel, Messages.getString("questorpro.participantcolumneditview.title.known"));
        JLabel help = GuiFactory.createLabel2(
            Stuff.wrapText(Messages.getString("questorpro.participantcolumneditview.help.known"), 100, true));

        columnPanel.add(help, new CC()
            .spanX()
            .wrap());

        salutationBox = new ParticipantFieldCheckBox(ParticipantField.SALUTATION);
        titleBox = new ParticipantFieldCheckBox(ParticipantField.TITLE);
        lastNameBox = new ParticipantFieldCheckBox(ParticipantField.LASTNAME);
        firstNameBox = new ParticipantFieldCheckBox(ParticipantField.FIRSTNAME);
        companyBox = new ParticipantFieldCheckBox(ParticipantField.CO);
        streetBox = new ParticipantFieldCheckBox(ParticipantField.STREET);
        houseNumberBox = new ParticipantFieldCheckBox(ParticipantField.HOUSENUMBER);
        zipCodeBox = new ParticipantFieldCheckBox(ParticipantField.ZIPCODE);
        cityBox = new ParticipantFieldCheckBox(ParticipantField.CITY);
        countryBox = new ParticipantFieldCheckBox(ParticipantField.COUNTRY);
        countryShortBox = new ParticipantFieldCheckBox(ParticipantField.COUNTRYSHORT);
        emailBox = new ParticipantFieldCheckBox(ParticipantField.EMAIL_ADDRESS);
        telephone1Box = new ParticipantFieldCheckBox(ParticipantField.TELEPHONE1);
        telephone2Box = new ParticipantFieldCheckBox(ParticipantField.TELEPHONE2);
        faxBox = new ParticipantFieldCheckBox(ParticipantField.FAXNUMBER);

        // With newLineCC ending a row, the boxes form rows of 4, 6 and 5; countryShortBox is
        // placed last although it is created right after countryBox. The shared size group gives
        // all boxes the same width.
        CC newLineCC = new CC()
            .sizeGroupX("checkbox")
            .wrap();
        CC defaultCC = new CC()
            .sizeGroupX("checkbox");
        columnPanel.add(salutationBox, defaultCC);
        columnPanel.add(titleBox, defaultCC);
        columnPanel.add(lastNameBox, defaultCC);
        columnPanel.add(firstNameBox, newLineCC);
        columnPanel.add(companyBox, defaultCC);
        columnPanel.add(streetBox, defaultCC);
        columnPanel.add(houseNumberBox, defaultCC);
        columnPanel.add(zipCodeBox, defaultCC);
        columnPanel.add(cityBox, defaultCC);
        columnPanel.add(countryBox, newLineCC);
        columnPanel.add(emailBox, defaultCC);
        columnPanel.add(telephone1Box, defaultCC);
        columnPanel.add(telephone2Box, defaultCC);
        columnPanel.add(faxBox, defaultCC);
        columnPanel.add(countryShortBox, newLineCC);

        content.add(columnPanel, new CC()
            .gap(new String[] { "0", "0", "0", "0" })
            .pad(0, 0, 0, 0)
            .spanX());

        // PSEUDONYMOUS picks the pseudonym texts, ANONYMOUS_GROUPS the group texts, and every
        // other type the known texts for the heading and help below.
        boolean isOptionalType = Application.getDatabase().getProjectType() == ParticipantType.PSEUDONYMOUS;
        boolean isGroupType = Application.getDatabase().getProjectType() == ParticipantType.ANONYMOUS_GROUPS;
        String title = isOptionalType ? "questorpro.participantfreecoleditview.title.pseudonym"
            : isGroupType ?
                "questorpro.participantfreecoleditview.title.group" :

                "questorpro.participantfreecoleditview.title.known";
        String helpKey = isOptionalType ? "questorpro.participantfreecoleditview.help.pseudonym"
            : isGroupType ?
                "questorpro.participantfreecoleditview.help.group" :

                "questorpro.participantfreecoleditview.help.known";

        SwingHelpers.addHeading(content, Messages.getString(title));
        JLabel help2 = GuiFactory
            .createLabel2(Stuff.wrapText(Messages.getString(helpKey), 150, true));

        content.add(help2, new CC()
            .spanX()
            .gapY("2", "10"));

        activeBoxes = new ListenedCheckBox[5];
        nameFields = new GenericTextField[5];
        descriptionFields = new GenericTextField[5];
        if (isKnownSuperType)
        {
            rawExportBoxes = new ListenedCheckBox[5];
        }

        // The header row skips the first cell, which in the data rows holds the column label, so
        // its captions sit above the checkbox, name and description cells.
        content.add(GuiFactory.createLabel2("Aktiv"), new CC().skip(1));
        content.add(GuiFactory.createLabel2("Name"));
        content.add(GuiFactory.createLabel2("Beschreibung"));

        if (isKnownSuperType)
        {
            content.add(GuiFactory.createLabel2("Im Rohdatenexport"));
        }

        // Each row adds a label, the active box, the name and description fields and, if present,
        // the export box: exactly the 4 or 5 cells after which the layout wraps.
        for (int i = 0; i < 5; i++)
        {
            content.add(GuiFactory.createLabel2("Spalte " + (i + 1)));
            nameFields[i] = new GenericTextField(30, 20, null);
            descriptionFields[i] = new GenericTextField(70, 100, null);
            activeBoxes[i] = new ListenedCheckBox(null);
            ListenedCheckBox exportBox = null;
            if (isKnownSuperType)
            {
                rawExportBoxes[i] = new ListenedCheckBox(null);
                exportBox = rawExportBoxes[i];
            }
            GenericTextField nameField = nameFields[i];
            GenericTextField descriptionField = descriptionFields[i];

            ListenedCheckBox box = activeBoxes[i];
            // The listener receives the same export box that goes into this row, or null, so
            // toggling the box only touches its own row.
            box.addActionListener(new ColumnToggleListener(this, box, nameField, descriptionField, exportBox));

            content.add(box);
            content.add(nameField);
            content.add(descriptionField);

            if (exportBox != null)
            {
                content.add(exportBox);
            }
        }
        return content;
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
        return "Befragten-Merkmale";
    }

    @Override
    public void refresh()
    {
        // Cleared before any value is written and set again as the last step, so
        // ColumnToggleListener ignores events fired while loading.
        updating = false;

        Evaluation evaluation = Application.getDatabase();
        boolean isProjectSubtypeKnown = evaluation.getProjectType().isKnownSubtype();
        // The fixed-field boxes are only loaded when shown; revalidate then redoes the layout for
        // the changed visibility.
        columnPanel.setVisible(isProjectSubtypeKnown);

        if (isProjectSubtypeKnown)
        {
            salutationBox.loadFromSettings();
            titleBox.loadFromSettings();
            lastNameBox.loadFromSettings();
            firstNameBox.loadFromSettings();
            companyBox.loadFromSettings();
            streetBox.loadFromSettings();
            houseNumberBox.loadFromSettings();
            zipCodeBox.loadFromSettings();
            cityBox.loadFromSettings();
            countryBox.loadFromSettings();
            countryShortBox.loadFromSettings();
            emailBox.loadFromSettings();
            telephone1Box.loadFromSettings();
            telephone2Box.loadFromSettings();
            faxBox.loadFromSettings();
        }
        revalidate();

        String freeColumnPrefix = evaluation.getFreeColumnPrefix();
        for (int i = 0; i < 5; i++)
        {
            // A null label means the free column is inactive: its box is unchecked, both text
            // fields are read-only, the description is emptied and any export box is disabled and
            // unchecked.
            String defaultName = Participant.getFreeLabel(i + 1, evaluation);
            nameFields[i].setText(defaultName);
            // A label equal to the free column prefix is locked: the name field is read-only and
            // the box disabled but still checked, and both show the disabled-column tooltip. Any
            // other non-null label leaves both editable and the tooltip cleared.
            boolean nameIsUsedForSurveyColumn = !Messages.equalsCollated(defaultName, freeColumnPrefix);

            nameFields[i].setEditable(defaultName != null && nameIsUsedForSurveyColumn);
            activeBoxes[i].setSelected(defaultName != null);
            boolean checkboxEnabled = defaultName == null || nameIsUsedForSurveyColumn;
            activeBoxes[i].setEnabled(checkboxEnabled);
            String errortip = null;
            if (!checkboxEnabled)
            {
                errortip = Messages.getString("questorpro.categories.er.freecol.disabled");
            }

            nameFields[i].setToolTipText(errortip);
            activeBoxes[i].setToolTipText(errortip);

            descriptionFields[i].setEditable(defaultName != null);

            String localDescription = Participant.getFreeLabelDefault(i + 1);
            descriptionFields[i].setText(defaultName != null ? localDescription : null);

            if (rawExportBoxes != null)
            {
                rawExportBoxes[i].setEnabled(defaultName != null);
                // Export is only shown as selected for an active column whose free name Evaluation
                // reports as exportable.
                rawExportBoxes[i].setSelected(defaultName != null && evaluation.isFreeNameExportable(i + 1, true));
            }
        }
        updating = true;
    }

    @Override
    public void reload()
    {
        Evaluation evaluation = Application.getDatabase();
        if (evaluation.getProjectType().isKnownSubtype())
        {
            // Mirrors refresh: the field boxes are saved under the same project-type condition
            // they were loaded under.
            salutationBox.saveToSettings();
            titleBox.saveToSettings();
            lastNameBox.saveToSettings();
            firstNameBox.saveToSettings();
            companyBox.saveToSettings();
            streetBox.saveToSettings();
            houseNumberBox.saveToSettings();
            zipCodeBox.saveToSettings();
            cityBox.saveToSettings();
            countryBox.saveToSettings();
            countryShortBox.saveToSettings();
            emailBox.saveToSettings();
            telephone1Box.saveToSettings();
            telephone2Box.saveToSettings();
            faxBox.saveToSettings();
        }
        for (int i = 0; i < 5; i++)
        {
            // A column is stored only when its box is checked and its trimmed name is non-empty;
            // otherwise name and description are both stored as null, so a checked column named
            // only with spaces is cleared together with its description.
            String name = nameFields[i].getText().trim();
            String description = descriptionFields[i].getText().trim();

            if (activeBoxes[i].isSelected() && !name.isEmpty())
            {
            }
            else
            {
                name = null;
                description = null;
            }
            Participant.setFreeLabel(i + 1, name);
            Participant.setFreeLabelDefault(i + 1, description);

            if (rawExportBoxes != null)
            {
                // Uses the final name, so a column cleared above never keeps an export flag even
                // if its export box is selected.
                evaluation.setFreeNameExport(i + 1, name != null && rawExportBoxes[i].isSelected());
            }
        }
        // All free labels and export flags are written before the single commit, and the
        // participant selection cache is cleared only after it.
        evaluation.commit();
        ParticipantSelection.clearCache();
    }

    @Override
    public String getErrorMessage()
    {
        // Asked before the view is first built too (ViewPerspective.activateView): no names yet.
        if (nameFields == null)
        {
            return null;
        }
        // Lowercased names of active columns already checked, to reject two columns with the same
        // name; the first failing check returns its message, so earlier columns win.
        List<String> usedNames = new ArrayList<>(5);

        Evaluation evaluation = Application.getDatabase();
        // The person, language and image keys from SettingSupport; a column name found in this
        // list is rejected as not unique.
        List<String> usedReplacementKeys =
            SettingSupport.personKeysWithDetails(evaluation, true, false);
        usedReplacementKeys.addAll(SettingSupport.languageKeysExpanded());
        usedReplacementKeys.addAll(SettingSupport.imageKeys());
        List<String> defaultPersonColumnNames = defaultColumnNames();
        for (int columnId = 0; columnId < 5; columnId++)
        {
            // Same rule as reload: unchecked columns and empty names are never stored, so they are
            // not validated.
            String name = nameFields[columnId].getText().trim();
            if (!activeBoxes[columnId].isSelected() || name.isEmpty())
            {
                continue;
            }

            String nameLowerCase = Messages.toLowerCaseLocale(name).trim();

            String surveyColumnPrefix = evaluation.getFreeColumnPrefix();
            // A name equal to the free column prefix, compared case-insensitively, only has to be
            // distinct from the other columns; any other name, or every name when the prefix is
            // null, also goes through the course, default-name and key checks.
            if (surveyColumnPrefix == null ||
                !Messages.equalsCollated(nameLowerCase, Messages.toLowerCaseLocale(surveyColumnPrefix).trim()))
            {
                for (Course course : evaluation.getCourses())
                {
                    String courseLowerCase = Messages.toLowerCaseLocale(course.getName15());
                    if (Messages.equalsCollated(nameLowerCase, courseLowerCase))
                    {
                        return Messages.getString("questorpro.surveyfreecoleditview.default.column.duplicate", name);
                    }
                    // Pattern.quote keeps characters of the course name literal; for a course
                    // named math the name math (2) matches and is rejected, while math 2 passes
                    // these two tests.
                    if (nameLowerCase.matches(Pattern.quote(courseLowerCase) + " \\([0-9]+\\)"))
                    {
                        return Messages.getString("questorpro.surveyfreecoleditview.default.column.duplicate", name);
                    }
                    if (nameLowerCase.contains("E-Mail-Status") || nameLowerCase.contains("Teilnahmestatus"))
                    {
                        return Messages.getString("questorpro.surveyfreecoleditview.default.column.duplicate", name);
                    }
                }

                // Built-in participant column names in every available locale, so a name cannot
                // collide with a field label in any display language.
                if (defaultPersonColumnNames.contains(nameLowerCase))
                {
                    return Messages.getString("questorpro.surveyfreecoleditview.default.column.duplicate", name);
                }
                if (usedReplacementKeys.contains(nameLowerCase))
                {
                    return Messages.getString("questorpro.surveyfreecoleditview.column.not.unique", name);
                }
                if (usedNames.contains(nameLowerCase))
                {
                    return Messages.getString("questorpro.surveyfreecoleditview.column.duplicate", name);
                }
                usedNames.add(nameLowerCase);
            }
            else
            {
                if (usedNames.contains(nameLowerCase))
                {
                    return Messages.getString("questorpro.surveyfreecoleditview.column.duplicate", name);
                }
                usedNames.add(nameLowerCase);
            }
        }
        return null;
    }

    /**
     * Collects the lowercased labels, in each locale Messages offers, of every ParticipantField
     * with a database id above zero plus three participant status and pseudonym column names; the
     * list is rebuilt on each getErrorMessage call.
     */
    private List<String> defaultColumnNames()
    {
        List<String> allAvailableLocaleColumnNames = new ArrayList<>();
        for (Locale locale : Messages.getAvailableLocales())
        {
            Language language = Language.getLanguage(locale);
            for (ParticipantField participantField : ParticipantField.values())
            {
                if (participantField.getDbId() > 0) {
                    allAvailableLocaleColumnNames.add(Messages.toLowerCaseLocale(Messages.getString(language, participantField.getResourceKey())));
                }
            }
            allAvailableLocaleColumnNames.add(Messages.toLowerCaseLocale(
                Messages.getString(language, "tablemodelparticipant.colname.linkedsurveystatus")));
            allAvailableLocaleColumnNames.add(Messages.toLowerCaseLocale(
                Messages.getString(language, "tablemodelparticipant.colname.linkedsurveystatus.email")));
            allAvailableLocaleColumnNames.add(Messages.toLowerCaseLocale(
                Messages.getString(language, "tablemodelparticipant.colname.pseudonym")));
        }
        return allAvailableLocaleColumnNames;
    }
}
