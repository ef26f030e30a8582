/*
 * URL parameter whose value type is Language, in mandatory or optional form.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.logging.Logger;

public class LanguageParam extends Param<Language> {
    private static final Logger logger = Logger.getLogger(LanguageParam.class.getName());

    LanguageParam(String name, ParamMode mode) {
        super(name, mode);
    }

}
