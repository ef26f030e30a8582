/*
 * Mail tab for reminders whose extra check runs Stuff.checkPlaceholders on the body with the token
 * and tokenlink keys.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class TokenPlaceholderPanel extends EmailPanel {

        @Override
        public String getExtraError() {
            return Stuff.checkPlaceholders(getBody(), List.of("token", "tokenlink"));
        }

}
