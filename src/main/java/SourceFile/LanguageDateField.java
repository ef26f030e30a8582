/*
 * A single-line language row for a date format whose warning state also includes its owner's
 * format check for this row.
 */
package SourceFile;

import de.talvano.common.Language;

class LanguageDateField extends SingleLineLanguageTextRow {

    private int index;
    final MultiLanguageDateEditor owner;

    public LanguageDateField(MultiLanguageDateEditor owner, int maxLetters, ValueChangeListener p, int index) {
        super(maxLetters, p, Language.getColor(index));

        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean isWarning() {
        // Row 0 holds the default format that every other row is checked against, so a check on
        // row 0 makes all language rows re-run theirs.
        if (index == 0) {
            // check all fields as default format has changed
            owner.notifyFormatChanged();
        }

        return super.isWarning() || owner.hasFormatError(index);
    }
}
