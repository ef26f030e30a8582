/*
 * Lists the question kinds that the export skips or converts, each tied to a message key.
 * getMessage looks the text up through Messages.getString on every call and passes no format
 * arguments.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Warnungen, die vom Export auf bestimmte Fragetypen gemacht werden.
 */
public enum ExportWarning {
    DATE_QUESTION_NOT_EXPORTED("oqfexporter.msg.datequestion"),
    WILDCARD_QUESTION_NOT_EXPORTED("oqfexporter.msg.wildcard"),
    DUAL_SCALE_EXPORTED_AS_TWO_SCALED_QUESTIONS("oqfexporter.msg.dualscale"),
    POLARITY_PROFILE_EXPORTED_AS_SCALED("oqfexporter.msg.polarityprofile"),
    RANKING_QUESTION_NOT_EXPORTED("oqfexporter.msg.rankingquestion");

    @NonNls
    private String messageKey;

    ExportWarning(@NonNls final String messageKey) {
        this.messageKey = messageKey;
    }

    public String getMessage() {
        return Messages.getString(messageKey, new Object[0]);
    }
}
