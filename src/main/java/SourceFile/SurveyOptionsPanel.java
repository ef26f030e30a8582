/*
 * Assembles an options form from optional rows that a caller chains through the add*Row methods,
 * then reads, writes and validates the values through accessors. The layout has three columns
 * (label, growing value, trailing button) and wraps after three components, so each row either
 * fills the three cells or ends early with wrap(). A row's fields stay null until it is built;
 * getValidationError uses those nulls to check only the rows present, while the other accessors
 * need their row. The text and selection rows share one lazily created VasSelectionPanel.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.collections4.ListUtils;
import org.jetbrains.annotations.Nullable;

public class SurveyOptionsPanel extends ScrollablePanel
{

    private VasSelectionPanel extraOptions;
    private MigPanel selectionPanel;
    private JScrollPane textScroll;
    private GenericTextField filenamePattern;
    private JLabel countLabel;
    private JLabel selectedCountLabel;
    private SetSelectionDialog blacklistEditor;
    private ObjectListDialog respondentPicker;
    private List<Course> blacklistItems = new ArrayList<>();
    private List<Participant> respondents = new ArrayList<>();
    private ListenedCheckBox partitionCheck;
    private ListenedCheckBox ldapCheck;
    private AutoSizeComboBox sortCombo;
    private ListenedCheckBox autoUnlockCheck;
    private JRadioButton allRespondentsRadio;

    public SurveyOptionsPanel()
    {
        // hideMode(3) makes hidden components take no space; the AC defines preferred-size,
        // growing and preferred-size columns separated by related gaps.
        super(new LC().insetsAll("5").hideMode(3).wrapAfter(3), new AC().size("pref").gap("rel").grow().gap("rel").size("pref"));
    }

    /**
     * Adds the row to choose the default sort order.
     */
    public SurveyOptionsPanel addSortRow()
    {
        add(GuiFactory.createLabel2("Sortierung der " + Course.getTermNamePlural(Application.getDatabase())));
        sortCombo = new AutoSizeComboBox(EventListSortOrder.availableValues());
        add(sortCombo);
        return this;
    }

    public SurveyOptionsPanel addTextRow()
    {
        // Created on first use by either addTextRow or addSelectedRow, so when both rows are added
        // they read and write the same VasSelectionPanel.
        if (extraOptions == null)
        {
            extraOptions = new VasSelectionPanel();
        }
        // textScroll marks that this row exists; getValidationError checks the text only when it
        // is set.
        textScroll = extraOptions.getScrollPane();
        JButton button = extraOptions.getTextButton();
        add(GuiFactory.createLabel2("Text pro " + Course.getTermName(Application.getDatabase())));
        add(textScroll, new CC().growX().pushX());
        add(button);
        return this;
    }

    public SurveyOptionsPanel addSelectedRow()
    {
        if (extraOptions == null)
        {
            extraOptions = new VasSelectionPanel();
        }
        JLabel selectionLabel = GuiFactory.createLabel2("Ausgewählte " + Course.getTermNamePlural(Application.getDatabase()));
        MigPanel panel = extraOptions.buildPanel();
        // selectionPanel likewise marks the selection row for getValidationError.
        selectionPanel = panel;
        add(selectionLabel);
        add(panel, new CC().wrap());
        return this;
    }

    public SurveyOptionsPanel addExcludedRow()
    {
        return addListRow("Ausgenommene " + Course.getTermNamePlural(Application.getDatabase()), "Ausnahmen bearbeiten");
    }

    public SurveyOptionsPanel addListRow(String label, String dialogTitle)
    {
        // Starts empty and is filled only by refreshBlacklistCount, which the submit listener
        // calls; setBlacklistItems does not refresh it, so a caller presetting items should call
        // refreshBlacklistCount afterwards.
        countLabel = GuiFactory.createLabel2("");
        ScrollablePanel excludedPanel = new ScrollablePanel();
        excludedPanel.add(countLabel);
        blacklistEditor = new SetSelectionDialog(dialogTitle, "BlacklistedVasTableModel");
        blacklistEditor.setSubmitListener((SubmitListener3) () -> {
            // Replaces the list with a fresh copy of the dialog's selection instead of editing the
            // list the dialog was opened with.
            blacklistItems = new ArrayList<>();
            blacklistItems.addAll(blacklistEditor.getSelectedItems());
            refreshBlacklistCount();
        });
        excludedPanel.add(GuiFactory.createButton("bearbeiten", (e) -> {
            // Opens the dialog with the current list as its starting value.
            ActionRunner.showDialogWithValue(blacklistEditor, blacklistItems);
        }));
        add(GuiFactory.createLabel2(label));
        add(excludedPanel, new CC().wrap());
        return this;
    }

    public SurveyOptionsPanel addRespondentRow()
    {
        JLabel selectedRespondentLabel = GuiFactory.createLabel2("Ausgewählte Befragte: ");
        selectedCountLabel = GuiFactory.createLabel2("");
        ButtonGroup respondentButtonGroup = new ButtonGroup();
        allRespondentsRadio = new JRadioButton("An alle Befragten versenden");
        allRespondentsRadio.setSelected(true);
        JRadioButton selectRespondentsRadio = new JRadioButton("An ausgewählte Befragte versenden");
        // disable radio button if there were no respondents yet
        if (Participant.getAll(Application.getDatabase()).isEmpty())
        {
            selectRespondentsRadio.setEnabled(false);
            selectRespondentsRadio.setToolTipText("Es existieren noch keine Befragten.");
        }
        respondentButtonGroup.add(allRespondentsRadio);
        respondentButtonGroup.add(selectRespondentsRadio);
        ActionButton selectRespondentsButton = new ActionButton("Wählen");
        // Disabled until the select radio is chosen; the shared listener re-evaluates this on
        // every click of either radio and refreshes the count.
        selectRespondentsButton.setEnabled(false);
        ActionListener radioListener = e -> {
            selectRespondentsButton.setEnabled(selectRespondentsRadio.isSelected());
            refreshRespondentCount();
        };
        allRespondentsRadio.addActionListener(radioListener);
        selectRespondentsRadio.addActionListener(radioListener);
        respondentPicker = new ObjectListDialog("Befragte auswählen");
        respondentPicker.setSubmitListener((SubmitListener3) () -> {
            respondents = new ArrayList<>();
            respondents.addAll(respondentPicker.getSelectedItems());
            refreshRespondentCount();
        });
        selectRespondentsButton.addActionListener(e -> {
            ActionRunner.showDialogWithValue(respondentPicker, respondents);
        });
        // Runs once here while "all" is selected, so respondents becomes null from the start and
        // the count shows "keine".
        refreshRespondentCount();
        add(allRespondentsRadio, new CC().gapTop("10px").wrap());
        add(selectRespondentsRadio, new CC().wrap());
        // spanX().split(3) puts the button, caption and count into one cell spanning the whole
        // row.
        add(selectRespondentsButton, new CC().spanX().split(3));
        add(selectedRespondentLabel);
        add(selectedCountLabel, new CC().growX());
        return this;
    }

    public SurveyOptionsPanel addFilenamePatternRow(@Nullable List<String> variables)
    {
        JLabel filenamePatternLabel = GuiFactory.createLabel2("Dateinamensmuster");
        filenamePattern = GuiFactory.createSizedField(100);
        // A null list becomes empty, and the help button is hidden when there are no variables to
        // describe.
        List<String> filteredVariables = ListUtils.emptyIfNull(variables);

        JButton showVars = GuiFactory.createButton("Hilfe zum Dateinamensmuster", FileNameBuilder.buildListHelp(filteredVariables));

        showVars.setVisible(!filteredVariables.isEmpty());

        add(filenamePatternLabel, new CC().sizeGroupX("labels"));
        add(filenamePattern, new CC().pushX().growX());
        add(showVars, new CC().wrap());

        return this;
    }

    public SurveyOptionsPanel addLdapRow()
    {
        ldapCheck = new ListenedCheckBox(null);
        add(GuiFactory.createLabel2("LDAP-Gültigkeit prüfen"));
        add(ldapCheck);
        add(GuiFactory
                .createButton("LDAP-Gültigkeit prüfen",
                        "Diese Option muss aktiviert sein, damit bei der Verwendung der" + " Variablen \"$$kontonameldap$$\" die nicht mehr vorhandenen "
                                + "LDAP-Konten angezeigt werden können. Andernfalls wird \"LDAP-Konten wurden nicht geprüft\" zurückgegeben."),
                new CC().wrap());
        return this;
    }

    public SurveyOptionsPanel addPartitionRow()
    {
        partitionCheck = new ListenedCheckBox(null);
        add(GuiFactory.createLabel2("Konten im Teilbereich informieren"));
        add(partitionCheck, new CC().wrap());
        return this;
    }

    public void refreshBlacklistCount()
    {
        // Picks singular or plural by count: 1 gives "1 " plus the singular term, 3 gives "3 "
        // plus the plural; null or empty shows italic "keine".
        if (blacklistItems != null && !blacklistItems.isEmpty())
        {
            int size = blacklistItems.size();
            if (size == 1)
            {
                countLabel.setText("1 " + Course.getTermName(Application.getDatabase()));
            }
            else
            {
                countLabel.setText(size + " " + Course.getTermNamePlural(Application.getDatabase()));
            }
        }
        else
        {
            countLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapItalic("keine")));
        }
    }

    public void refreshRespondentCount()
    {
        // Choosing "all" discards any earlier pick by nulling respondents, so getRespondents
        // returns null in that mode and switching back to "select" starts with no one chosen until
        // the dialog is submitted again.
        if (allRespondentsRadio.isSelected())
        {
            respondents = null;
        }
        if (respondents != null && !respondents.isEmpty())
        {
            selectedCountLabel.setText("" + respondents.size());
        }
        else
        {
            selectedCountLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapItalic("keine")));
        }
    }

    public List<Integer> getSelectedIds()
    {
        return extraOptions.getSelectedIds();
    }

    public List<Participant> getRespondents()
    {
        return respondents;
    }

    public void setSelectedIds(List<Integer> selectedIds)
    {
        extraOptions.setSelectedIds(selectedIds);
    }

    @Nullable
    public Integer getSortValue()
    {
        // Returns the sort order's own index, or null with nothing selected; setSortIndex instead
        // selects by position in the combo.
        EventListSortOrder item = (EventListSortOrder) sortCombo.getSelectedItem();
        if (item == null)
        {
            return null;
        }
        return item.getIndex();
    }

    public void setSortIndex(int index)
    {
        sortCombo.setSelectedIndex(index);
    }

    public String getExtraText()
    {
        return extraOptions.getText();
    }

    public void setExtraText(String text)
    {
        extraOptions.setText(text);
    }

    public String getFilenamePattern()
    {
        return filenamePattern.getText();
    }

    public void setFilenamePattern(String filenamePattern)
    {
        this.filenamePattern.setText(filenamePattern);
    }

    public List<Course> getBlacklistItems()
    {
        return blacklistItems;
    }

    public void setBlacklistItems(List<Course> blacklistItems)
    {
        this.blacklistItems = blacklistItems;
    }

    public boolean isPartitionSelected()
    {
        return partitionCheck.isSelected();
    }

    public void setPartitionSelected(boolean selected)
    {
        partitionCheck.setSelected(selected);
    }

    public boolean isLdapCheckSelected()
    {
        return ldapCheck.isSelected();
    }

    public void setLdapCheckSelected(boolean selected)
    {
        ldapCheck.setSelected(selected);
    }

    @Nullable
    public String getValidationError()
    {
        // Checks run in this order and only the first failure is reported, each only for a row
        // that was built; with the text row present and blank, the text message is returned even
        // if the filename pattern is blank too.
        if (textScroll != null && Stuff.isBlank(getExtraText(), true))
        {
            return "Bitte geben Sie unter \"Erweitert\" einen \"Text pro " + Course.getTermName(Application.getDatabase()) + "\" an.";
        }
        else if (selectionPanel != null && extraOptions.getSelectedIds().isEmpty())
        {
            return "Bitte wählen Sie unter \"Erweitert\" " + Course.getTermNamePlural(Application.getDatabase()) + " aus, die einbezogen werden.";
        }
        else if (allRespondentsRadio != null && !allRespondentsRadio.isSelected() && (getRespondents() == null || getRespondents().isEmpty()))
        {
            return "Bitte wählen Sie unter \"Erweitert\" " + Participant.getPluralName() + " aus, die einbezogen werden.";
        }
        else if (filenamePattern != null && Stuff.isBlank(getFilenamePattern(), true))
        {
            return "Bitte geben Sie unter \"Erweitert\" ein Dateinamensmuster an.";
        }

        // Null means every built row passed.
        return null;
    }

    public SurveyOptionsPanel addAutoUnlockRow()
    {
        autoUnlockCheck = new ListenedCheckBox(null);
        add(GuiFactory.createLabel2("Updates automatisch freischalten"));
        add(autoUnlockCheck, new CC().wrap());
        return this;
    }

    public boolean isAutoUnlockSelected()
    {
        // Needs addAutoUnlockRow; autoUnlockCheck is null otherwise.
        return autoUnlockCheck.isSelected();
    }

    public void setAutoUnlockSelected(boolean selected)
    {
        autoUnlockCheck.setSelected(selected);
    }
}
