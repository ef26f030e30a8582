package SourceFile;

/**
 * Result for a run that found nothing to report; no mail is sent.
 */
public class NoErrorResult extends MailJobResult {

    @Override
    public JobState getReport() {
        return JobState.OK;
    }

    @Override
    public String getMessage() {
        // Empty message rather than null.
        return "";
    }

    /**
     * Liefert den Text, der anzeigt, dass ohne Fehler gearbeitet wurde.
     */
    public String getNoErrorText() {
        return "es sind keine Fehler aufgetreten";
    }
}
