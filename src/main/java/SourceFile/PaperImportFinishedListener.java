/*
 * Runs when a paper questionnaire settings import ends. It warns if the imported settings are of a
 * different kind than the one the target list shows. It then settles name clashes with existing
 * settings before adding the import and reloading the list. The clash loop asks for a new name
 * until the name is free, toXml returns null for the clashing settings, or no name is given.
 */
package SourceFile;

/**
 * Wertet das Ergebnis des Imports von Papierfragebogeneinstellungen aus
 * und aktualisiert die Auswahlliste. 
 */
class PaperImportFinishedListener implements ActionFinishedListener {
    final PaperQuestionnaireImportDialog dialog;
    
    PaperImportFinishedListener(PaperQuestionnaireImportDialog paperQuestionnaireImportDialog) {
        dialog = paperQuestionnaireImportDialog;
    }

    @Override
    public void actionFinished() {
        QuestionnaireKind resultKind = dialog.importAction.getSettings();
        // The kind is compared by identity with the list's setting type; a mismatch only informs,
        // and the import still continues.
        if (resultKind != dialog.targetList.getSettingType()) {
            if (resultKind == QuestionnaireKind.GENERIC) {
                GuiFactory.showTitledDialog("Hinweis", "Die importierte Einstellung ist für generische Fragebögen gedacht und wird zwar importiert, aber an dieser Stelle nicht in der Liste auftauchen.");
            } else {
                GuiFactory.showTitledDialog("Hinweis", "Die importierte Einstellung ist für nicht-generische Fragebögen gedacht und wird zwar importiert, aber an dieser Stelle nicht in der Liste auftauchen.");
            }
        }
        String name = dialog.importAction.getDescription();
        // Looked up with the kind's default and the kind itself; null means the name is free.
        PaperSettings2 conflictingSettings = PaperSettings2.findByName(resultKind.resolveDefault(), name, resultKind);
        // Example: name X clashes and the user enters Y, which is free, so conflictingSettings
        // becomes null and the loop ends with name Y. If no name is given, name becomes null and
        // the loop also ends.
        while (conflictingSettings != null && dialog.importAction.toXml(conflictingSettings) != null) {
            NameInputDialog nameInput = new NameInputDialog("Neuen Namen wählen", "Es gibt bereits eine Einstellung mit diesem Namen, die sich inhaltlich von der importierten unterscheidet.", "Bitte wählen Sie einen neuen Namen. Wenn Sie diesen Dialog abbrechen, wird die Einstellung nicht importiert.", "Neuer Name:", 100);
            nameInput.setInputText(name);
            nameInput.setVisible(true);
            name = nameInput.getInputText();
            if (name != null) {
                conflictingSettings = PaperSettings2.findByName(resultKind.resolveDefault(), name, resultKind);
            }  else {
                conflictingSettings = null;
            }
        }
        // Three outcomes: a free non-null name imports under that name, a null name aborts with an
        // error, and a remaining clash skips the import.
        if (conflictingSettings == null) {
            if (name == null) {
                GuiFactory.showErrorDialog("Da Sie keinen neuen Namen gewählt haben, wird der Import abgebrochen");
                return;
            }
            // Called with the final name; the list then reloads for its current setting type.
            dialog.importAction.findQuestionnaire(name);
            dialog.targetList.reloadSettings(dialog.targetList.getSettingType());
        } else {
            GuiFactory.showTitledDialog("Bereits vorhanden", "Da bereits Papierfragebogeneinstellungen gleichen Namens und Inhalts vorhanden sind, werden diese nicht erneut importiert.");
        }
    }

}
