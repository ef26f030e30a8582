/*
 * Holds one legal notice web box text with its evaluation and language.
 */
package SourceFile;

import de.talvano.common.Stuff;

class LegalNoticeEntry {
    int evalId, webBoxId;
    String lang, title, content;

    public boolean isContentBlank() {
        return Stuff.isEmpty(this.content, true);
    }
}
