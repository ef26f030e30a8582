/*
 * Dialog for choosing a catalog's main language and its additional languages. loadCatalog must run
 * before the dialog is used: it stores the catalog, selects its main language and fills the
 * additional list. Changing the main language rebuilds the list of offered additional languages
 * while keeping the earlier choices. validateInput writes both choices back to the catalog after
 * the user confirms any removals.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LanguageSettingsDialog extends ZensusDialog {

    private static final Logger LOGGER = Logger.getLogger(LanguageSettingsDialog.class.getName());

    private MigPanel mainPanel;
    private LanguageComboBox mainLanguageBox;
    private AssignmentPanel2<Language> additionalLanguages;
    /**
     * Package-visible so LanguageFilter can read it; until loadCatalog runs it is null and the
     * filter matches nothing.
     */
    Survey catalog;
    /**
     * The last main language acted on, so selecting the same language again in the combo box does
     * not rebuild the list.
     */
    private Language previousMainLanguage;


    public LanguageSettingsDialog() {
        build();
    }

    @Override
    public String createTitle() {
        return "Spracheinstellungen";
    }

    @Override
    public boolean validateInput() {
        // The removed languages are the catalog's current additional languages minus the selected
        // ones. For example, with {en, fr} stored and {fr, it} selected, only en is removed and
        // triggers the question, which uses plural wording when more than one language is removed.
        Set<Language> removedLanguages = new HashSet<>(catalog.getAdditionalLanguages());
        Language mainLang = mainLanguageBox.getSelectedLanguage();
        List<Language> additional = additionalLanguages.getSelectedItems();
        removedLanguages.removeAll(additional);
        if (!removedLanguages.isEmpty()) {
            StringBuilder question = new StringBuilder("<html>Wenn Sie fortsetzen, "); //NON-NLS
            if (removedLanguages.size() > 1) {
                question.append("werden die Sprachen ");
            } else {
                question.append("wird die Sprache ");
            }
            question.append(Stuff.joinFormatted(removedLanguages, 0, "<i>{0}</i>", ", ", " und ", false));

            question.append(" entfernt.<p>Dabei gehen bereits eingetragene \u00dcbersetzungen ebenfalls verloren.<p><p>Wollen Sie trotzdem fortsetzen?");
            if (!SwingHelpers.showConfirmDialog("Best\u00e4tigung", question.toString())) {
                return false;
            }
        }
        // Reached only when nothing is removed or the user confirmed, so declining the question
        // leaves the catalog unchanged.
        catalog.setMainLanguage(mainLang);
        catalog.setAdditionalLanguages(additional, true);
        return true;
    }

    @Override
    public JComponent createContent() {
        // The content is built once; later calls return the same panel.
        if (mainPanel == null) {
            mainLanguageBox = new LanguageComboBox();
            mainLanguageBox.addActionListener(e -> {
                Language mainLang = mainLanguageBox.getSelectedLanguage();
                if (mainLang != null && !mainLang.equals(previousMainLanguage)) {
                    updateAdditionalLanguages(mainLang, null);
                    previousMainLanguage = mainLang;
                }
            });
            additionalLanguages = AssignmentPanels.createLanguagePanel();
            additionalLanguages.setRemovalChecker(new LanguageFilter(this));
            mainPanel = new MigPanel(new LC().fill().wrapAfter(1));
            SwingHelpers.addHeading(mainPanel, "Hauptsprache");
            mainPanel.add(mainLanguageBox);
            SwingHelpers.addHeading(mainPanel, "Zusatzsprache(n)");
            mainPanel.add(additionalLanguages, new CC().grow().push().minHeight("300").minWidth("300")); //NON-NLS
        }
        return mainPanel;
    }

    private void updateAdditionalLanguages(Language main, List<Language> oldLanguages) {
        if (oldLanguages == null) {
            oldLanguages = new ArrayList<Language>(additionalLanguages.getSelectedItems());
            // The new main language is dropped from the kept choices so it is not re-assigned as
            // an additional language.
            oldLanguages.remove(main);
        }
        // The offered items are recomputed for the main language, the selection is cleared and the
        // previous choices are assigned again.
        additionalLanguages.setAvailableItems(Language.getAllAvailable(main));
        additionalLanguages.clearSelection();
        additionalLanguages.assignItems(oldLanguages);
        additionalLanguages.repaint();
    }

    @Override
    public void onShow() {
    }

    public void loadCatalog(Survey data) {
        catalog = data;
        Language main = catalog.getMainLanguage();
        List<Language> otherLanguages = catalog.getAdditionalLanguages();
        mainLanguageBox.setSelectedItem(main);
        // The main language can be changed only when the catalog is not locked by anyone.
        mainLanguageBox.setEnabled(catalog.getLockedBy() == null);
        // Passing the catalog's own list skips deriving it from the current selection, so the
        // stored additional languages are shown.
        updateAdditionalLanguages(main, otherLanguages);
    }
}
