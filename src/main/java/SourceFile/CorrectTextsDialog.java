/*
 * Dialog that edits the texts of one answer range, with an optional second scale when the
 * double-scale box is ticked. validateInput commits the panels and collects their errors. Only
 * when no panel reports an error does it write the selections back and reload the range editor and
 * combo box.
 */
package SourceFile;

class CorrectTextsDialog extends DoubleScaleDialog {

    private DAnswerRange answerRange;

    final CorrectTextsAction owner;

    CorrectTextsDialog(CorrectTextsAction parent, DAnswerRange item) {
        super("Texte korrigieren", true, false, item.getRangeType());
        this.owner = parent;
        answerRange = item;
    }

    @Override
    public String createTitle() {
        return "Texte korrigieren";
    }

    @Override
    public String getHint() {
        return Messages.getString("correct.texts.text");
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean validateInput() {
        // Committing first makes getError reflect what is typed now.
        singleScalePanel.commit();
        String err1 = singleScalePanel.getError();
        String err2 = null;
        if (useDoubleScale && doubleScaleCheckBox.isSelected()) {
            doubleScalePanel.commit();
            err2 = doubleScalePanel.getError();
        }
        if (err1 == null && err2 == null) {
            // Nothing is written to the range unless both panels are free of errors.
            singleScalePanel.setSelection(answerRange);
            if (useDoubleScale && doubleScaleCheckBox.isSelected()) {
                DAnswerRange secondary = answerRange.getSecondary();
                // Without a secondary range, the second panel's input is discarded.
                if (secondary != null) {
                    doubleScalePanel.setSelection(secondary);
                }
            }
            AnswerRangeEditor.reloadCurrent();
            AnswerRangeComboBox.reload();
            return true;
        }
        // Both messages are shown together, the first on its own line.
        StringBuilder txt = new StringBuilder();
        if (err1 != null)
            txt.append(err1 + "\n");
        if (err2 != null)
            txt.append(err2);
        GuiFactory.showErrorDialog(txt.toString());
        return false;
    }
}
