/*
 * Mail panel whose extra check runs the body against the two universal token placeholders.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class UniversalTokenFieldSet extends EmailPanel {

    @Override
    public String getExtraError() {
        return Stuff.checkPlaceholders(getBody(), List.of("veranstaltungsuniversaltoken", "veranstaltungsuniversaltokenlink"));
    }
}
