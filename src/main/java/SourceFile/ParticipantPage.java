package SourceFile;

/**
 * Interface für das Formular zum Bearbeiten von Probanden
 */
public interface ParticipantPage {

    /**
     * Liest die Daten aus dem Formular als Objekt aus
     *
     * @return Daten
     */
    ImportParticipant getParticipantData();

    /**
     * Returns the editor that shows this form.
     */
    AbstractModelEditor<Participant> getPage();
}
