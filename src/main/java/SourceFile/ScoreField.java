/*
 * Points spinner for the scoring panel: on a parse error it shows an error dialog and flags the
 * panel so that the next submit is skipped.
 */
package SourceFile;

import java.text.ParseException;

class ScoreField extends SpinnerField
{
    final FreeTextScoringPanel panel;

    ScoreField(FreeTextScoringPanel panel, double min, double max, double steps, double initial, ValueChangeListener chl) {
        super(min, max, steps, initial, chl);
        this.panel = panel;
    }

    @Override
    protected void onParseError(ParseException e) {
        panel.invalidInput = true;
        GuiFactory.showErrorDialog("Ung\u00FCltige Punktzahl");
    }
}
