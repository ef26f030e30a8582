/*
 * Background task that fills the translation dialog: it collects every language used by
 * internationalized, non-multiple, non-skipped parameters, sets up the source and target boxes,
 * then builds or reuses one ValueRow per such parameter. Both passes apply the same filter, so
 * rows match the collected languages. Progress runs over twice the parameter count because each
 * parameter is visited once per pass.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

class LoadValuesTask extends ActionTask {

    final TranslateSettingsDialog dialog;

    LoadValuesTask(TranslateSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        // Progress-Berechnung
        int cnt = 0;
        // Counts parameters only to scale the progress bar.
        for (ParamGroup2 section : dialog.sections) {
            cnt += section.getParams().length;
        }
        // Example: sections with 4, 5 and 1 parameters give cnt 10 and total 20; the language pass
        // reports indices 0 to 9, the value pass 10 to 19.
        int total = cnt * 2; //2 Durchläufe -> Sprachen und Werte
        int index = 0;

        // Clears the panel so that only rows re-added below are displayed.
        dialog.valuesPanel.removeAll();

        // Sprachboxen zuerst befüllen.

        // Alle Sprachen der internationalisierten Parameter sammeln

        SortedSet<Language> languages = new TreeSet<>();
        for (ParamGroup2 section : dialog.sections) {
            String progMsg = "Lade Sprachen für " + section.shortTitle();
            for (Setting2 param : section.getParams()) {
                fireProgress(index++, total, "Lade Sprachen", progMsg);
                // The same filter decides which parameters get a row in the second pass.
                if (param.isInternationalized() && !param.isMultiple()
                        && !dialog.settingsView.isSkipped(param, dialog.sourceEvaluation)) {
                    languages.addAll(param.getLanguages((TextStore) dialog.sourceEvaluation));
                }
            }
        }

        // Ausgewählte Sprachen nie rausnehmen
        Language sourceLanguage = dialog.sourceLanguageBox.getSelectedLanguage();
        Language targetLanguage = dialog.targetLanguageBox.getSelectedLanguage();
        // Already selected languages stay in the list even if no parameter uses them.
        if (sourceLanguage != null) {
            languages.add(sourceLanguage);
        }
        if (targetLanguage != null) {
            languages.add(targetLanguage);
        }

        // Während des Befüllens lösen die Sprachboxen keine Events aus.
        dialog.sourceLanguageBox.setFireActionEvents(false);
        // Events are off so filling and selecting below do not trigger the target box's listener.
        dialog.targetLanguageBox.setFireActionEvents(false);

        // The source box gets no listener; the target box gets sourceChangeListener, which copies
        // the list into the source box.
        dialog.sourceLanguageBox.setLanguages(new ArrayList<>(languages), null);

        // Ohne Auswahl die Defaultsprache als Quellsprache vorgeben

        if (sourceLanguage == null && languages.contains(Language.getDefaultLanguage())) {
            // The default language becomes the source only if it appears in the collected set.
            sourceLanguage = Language.getDefaultLanguage();
        }
        dialog.targetLanguageBox.setLanguages(new ArrayList<>(languages), dialog.sourceChangeListener);

        // Zielsprache: erste von der Quellsprache verschiedene Sprache, sonst die Quellsprache
        if (targetLanguage == null || targetLanguage.equals(sourceLanguage)) {
            targetLanguage = null;
            // Takes the first language in sorted order that differs from the source. Example:
            // languages [a, b, c] with source a give target b; with only [a], the loop ends empty
            // and the target falls back to the source.
            for (Iterator<Language> it = languages.iterator(); it.hasNext() && targetLanguage == null; ) {
                targetLanguage = it.next();
                if (targetLanguage.equals(sourceLanguage)) {
                    targetLanguage = null;
                }
            }

            if (targetLanguage == null) {
                targetLanguage = sourceLanguage;
            }
        }

        // Wert-Editoren deaktivieren, bis wir alle Zeilen gebaut haben
        for (ValueRow valueRow : dialog.valueRows) {
            // Existing rows are disabled while they are rebound; each reused row is enabled again
            // below.
            valueRow.setEnabled(false);
        }

        // The target is selected before the source, both while events are still off.
        dialog.targetLanguageBox.setSelectedItem(targetLanguage);
        dialog.sourceLanguageBox.setSelectedItem(sourceLanguage);

        // Events der Sprachboxen wieder einschalten
        dialog.sourceLanguageBox.setFireActionEvents(true);
        dialog.targetLanguageBox.setFireActionEvents(true);

        int displayIndex = 0;

        for (ParamGroup2 section : dialog.sections) {
            String progMsg = "Lade Werte für " + section.shortTitle();

            for (Setting2 param : section.getParams()) {
                fireProgress(index++, total, "Lade Werte", progMsg);
                if (param.isInternationalized() && !param.isMultiple()
                        && !dialog.settingsView.isSkipped(param, dialog.sourceEvaluation)) {
                    ValueRow row;
                    // Zeile wiederverwenden.
                    if (displayIndex < dialog.valueRows.size()) {
                        row = dialog.valueRows.get(displayIndex);
                    } else {
                        row = new ValueRow(dialog.sourceLanguageBox, dialog.targetLanguageBox);
                        dialog.valueRows.add(row);
                    }

                    // Zeile konfigurieren
                    row.setParam(param, dialog.sourceEvaluation, dialog.targetEvaluation);
                    // erste Zeile ohne Abstand nach oben
                    row.addTo(dialog.valuesPanel, displayIndex == 0);

                    // Active marks the row for saving in validateInput.
                    row.setActive(true);
                    row.setEnabled(true);

                    // The primary editor's component is created after the row is configured and
                    // placed.
                    row.primaryEditor.createComponent();

                    displayIndex++;
                }
            }
        }

        // restliche Zeilen deaktivieren
        for (int i = displayIndex; i < dialog.valueRows.size(); i++) {
            // Leftover rows from an earlier, larger load become inactive, so saveValues skips
            // them; they are not displayed because the panel was cleared.
            dialog.valueRows.get(i).setActive(false);
        }
    }

    @Override
    public String getName() {
        return "Werte laden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        // Reports a single-level progress dialog.
        return DuplexMode.SINGLE;
    }
}
