/*
 * Mail panel whose extra check runs the body against the placeholders token and tokenlink.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class ParticipantTokenFieldSet extends EmailPanel {

    @Override
    public String getExtraError() {
        return Stuff.checkPlaceholders(getBody(), List.of("token", "tokenlink"));
    }
}
