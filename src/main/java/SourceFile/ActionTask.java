package SourceFile;

import de.talvano.common.actions.CancelListener;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/**
 * Base for executable actions; progress, cancel, error and finish events go to single listeners,
 * an optional ActionDialog and one-shot finished listeners.
 */
public abstract class ActionTask implements ProgressReporter2 {

    private final static Logger logger = Logger.getLogger(ActionTask.class.getName());

    /**
     * Hier melden eigene und geerbte Klassen neuen Fortschritt
     */
    protected ProgressListener progressListener;

    private ActionFinishedListener finishedListener;

    /**
     * Kann für eine temporäre Vereinigung mehrer Listeners genutzt werden, die nach dem finished Event wieder entfernt werden.
     */
    private final List<ActionFinishedListener> volatileFinishedListeners = new LinkedList<>();
    private ActionDialog actionDia;
    private ErrorListener errorListener;
    private String succeededMsg;
    private String failedMsg;
    private CancelListener canceledListener;

    /**
     * Verbrauchte Zeit für die letzte Ausführung
     */
    private long lastExecutionTime;
    private boolean canceled;
    private LazyItemHolder result = new LazyItemHolder(this);

    /**
     * Hier wird der Fortschritt an alle Listener gemeldet
     * Diese Variante bildet step von total auf den Bereich 0 bis 100 ab
     *
     * @param step    Anzahl der abgeschlossenen Einheiten total
     * @param total   Anzahl der Einheiten insgesamt
     * @param message Nachricht, die Nutzern in der GUI angezeigt wird
     * @param details Details für Fehlersuche und Logs. Nutzer bekommen diese nur auf Anfrage mit.
     */
    @Override
    public void fireProgress(final double step, final double total, final String message, final String details) {
        fireProgress(step, total, 0, 100, message, details);
    }

    /**
     * Hier wird der Fortschritt an alle Listener gemeldet.
     * Diese Varainte gibt an, welcher Fortschrit von step n in einem Bereich von min bis max entspricht.
     *
     * @param step    Anteil am Gesamtfortschritt
     * @param min     Minimum für ActionTask in einer Gruppe, für Einzelobjekte normalerweise 0.
     * @param max     entsprechender Wert für step=100.
     * @param message Nachricht, die Nutzern in der GUI angezeigt wird
     * @param details Details für Fehlersuche und Logs. Nutzer bekommen diese nur auf Anfrage mit.
     */
    @Override
    public void fireProgress(final double step, final int min, final int max, final String message, final String details) {
        // Step is read as a percentage of 100; e.g. step 50 with range 0..40 reports 20.
        fireProgress(step, 100.0, min, max, message, details);
    }

    @Override
    public void fireProgress(double step, double total, int minV, int maxV, String message, String details) {
        fireProgress(step, total, (double) minV, (double) maxV, message, details);
    }

    /**
     * Hier wird der Fortschritt an alle Listener gemeldet.
     * Diese Variante bildet step von total auf den Bereich minV bis maxV ab.
     *
     * @param step    Abgeschlossener Teil des Gesamtfortschritts
     * @param total   Wert des Gesamtfortschritts
     * @param minV    Wert für den Anfang des Bereichs für diese ActionTask in der Ausführungsgruppe
     * @param maxV    Wert für das Ende des Bereichs für diese ActionTask in der Ausführungsgruppe
     * @param message Nachricht, die Nutzern in der GUI angezeigt wird
     * @param details Details für Fehlersuche und Logs. Nutzer bekommen diese nur auf Anfrage mit.
     */
    @Override
    public void fireProgress(final double step, final double total, final double minV, final double maxV, final String message, final String details) {
        // Maps step/total linearly into minV..maxV and truncates toward zero; e.g. step 3, total
        // 4, range 20..60 gives 20 + 40*3/4 = 50. A total of 0 yields an infinite or NaN double,
        // which the int cast turns into Integer.MAX_VALUE or 0.
        final int diff = (int) (minV + (maxV - minV) * step / total);
        fireProgress(diff, message, details);
    }

    @Override
    public void fireProgress(int step, int total, int minV, int maxV, String message, String details) {
        fireProgress((double) step, (double) total, minV, maxV, message, details);
    }

    /**
     * Hier wird der Fortschritt an alle Listener gemeldet.
     * Der Wert wird auf den Bereich -1 bis 99 begrenzt.
     *
     * @param percent Fortschritt in Prozent
     * @param message Nachricht, die Nutzern in der GUI angezeigt wird
     * @param details Details für Fehlersuche und Logs. Nutzer bekommen diese nur auf Anfrage mit.
     */
    @Override
    public void fireProgress(final int percent, final String message, final String details) {
        // Clamped to -1..99 so a plain progress report never reaches 100; completion is signalled
        // only through fireProgress() without arguments. Values below -1 become -1.
        final ProgressMessage pm = ProgressMessage.create(Math.max(Math.min(percent, 99), -1), message, details);

        if (progressListener != null) {
            progressListener.progress(pm);
        }
    }

    /**
     * Löst ein Progress Ereignis mit complete aus
     */
    public void fireProgress() {
        // Completion goes through onComplete instead of a percentage, because the percent path is
        // capped at 99.
        if (progressListener != null)
            progressListener.onComplete();
    }

    @Override
    public void setProgressListener(final ProgressListener list) {
        progressListener = list;
    }

    @Override
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Diese Methode führt die Aktion aus
     *
     * @throws DataException Fehler bei der Ausführung
     */
    public abstract void execute() throws DataException;

    /**
     * Liefert den Namen dieser Aktion
     *
     * @return Name der Aktion
     */
    public abstract String getName();

    /**
     * Liefert den Namen des bevorzugten Bildes für diese Aktion
     *
     * @return Name des Bildes oder null bei keinem Bild
     */
    public String getImageIconName() {
        return null;
    }

    /**
     * Diese Methode setzt eine Bezeichnung für das Resultat dieser Aktion.
     * Die Bezeichnung kann von GUI abgerufen werden.
     *
     * @param resultLabel Bezeichnung des Resultats
     */
    protected void setResultData(final String resultLabel) {
        result.label = resultLabel;
    }

    /**
     * Diese Methode setzt eine Liste von Dateien als Resultat dieser Aktion
     *
     * @param filesResult Liste von Dateien, die von der ActionTask erzeugt wurden.
     */
    protected void setResultFiles(final List<ResultFile> filesResult) {
        // The list is wrapped, not copied; later changes to the caller's list still show through
        // the result.
        result.items = Collections.unmodifiableList(filesResult);
    }

    /**
     * Definiert, welche Detailstufe der Fortschrittsanzeige für diese Aktion gilt.
     *
     * @return Detailstufe der Fortschrittsanzeige
     */
    public abstract DuplexMode progressDialogLevel();

    /**
     * Liefert die Folgeaktion dieser Aktion.
     *
     * @return Folgeaktion
     */
    public ActionTask getSecondaryAction() {
        return null;
    }

    /**
     * Liefert den Status, ob diese ActionTask abbrechbar ist.
     *
     * @return Wahr, wenn die Aktion abgebrochen werden kann.
     */
    public boolean cancelable() {
        return false;
    }

    /**
     * Versucht die Aktion abzubrechen.
     * Der Aufrufer sollte durch die Methode cancelable prüfen, ob die Aktion abgebrochen werden kann.
     * Andernfalls wird eine UnsupportedOperationException geworfen.
     */
    public void cancel() {
        // The flag is only set here; running code sees it only where it calls checkCanceled().
        if (!cancelable()) throw new UnsupportedOperationException();
        canceled = true;
    }

    /**
     * Diese Methode löscht das Flag canceled.
     * Ab diesem Zeitpunkt gilt die Aktion wieder als nicht abgebrochen.
     * Beim Ausführung der Aktion sollte, wo immer sinnvoll, die Methode checkCanceled() aufgerufen werden,
     * um auf das Abbruch Event zu reagieren.
     */
    public void preExecute() {
        // Must run before each execution, otherwise a cancel from a previous run aborts the next
        // one at its first checkCanceled().
        canceled = false;
    }

    /**
     * Es muss immer ein Event an alle CancelListeners gesendet werden, wenn true von {@link #cancelable()} gemeldet wird.
     *
     * @param cause Beschreibt die Ursache für den Abbruch. Z. b. Abbruch durch Benutzer. Ein null-Wert ist zulässig.
     */
    public void fireCancelEvent(final String cause) {
        if (canceledListener != null) canceledListener.actionCanceled(cause);
        if (actionDia != null) actionDia.notifyActionCanceled(cause);

        // One-shot finished listeners are dropped on cancel, so they never fire for this run or
        // any later one.
        volatileFinishedListeners.clear();
    }

    /**
     * Feuert ein Errorevent ohne Ursache oder Beschreibung.
     */
    public void fireErrorEvent() {
        fireErrorEvent(null, null);
    }

    /**
     * Hiermit werden alle ErrorListener informiert,
     * dass bei diesem Actiontask ein Fehler aufgetreten ist.
     *
     * @param cause       Beschreibung des Fehlers
     * @param description Ursache des Fehlers
     */
    public void fireErrorEvent(final String cause, final Throwable description) {
        if (errorListener != null) errorListener.actionError(cause, description);
        if (actionDia != null) actionDia.notifyActionError(cause, description);

        // As with cancel, an error discards the pending one-shot finished listeners without
        // calling them.
        volatileFinishedListeners.clear();
    }

    /**
     * Hiermit wird eine Meldung über eine erfolgreiche Ausführung der ActionTask erzeugt.
     * Diese Meldung kann dann in einem Info Bereich angezeigt werden.
     * Ist keine eigene Meldung gesetzt, wird eine Standard Meldung mit dem Namen der Aktion erzeugt.
     *
     * @return Meldung über eine erfolgrecihe ausführung oder null, wenn keine erzeugt wurde.
     */
    public String succeededMessage() {
        if (succeededMsg != null) return succeededMsg;

        final String actionName = getName();
        // Without a name no default message can be built, so null is returned; failedMessage has
        // no such check and passes a null name on.
        if (actionName == null) {
            return null;
        }
        return Messages.getString("action.in.executed", new Object[]{actionName});
    }

    /**
     * Dieser Callback wird ausgeführt, sobald die ActionTask abgeschlossen wurde.
     */
    public void fireFinishedEvent() {
        // The permanent listener runs first, then the one-shot listeners in insertion order, then
        // the dialog.
        if (finishedListener != null) finishedListener.actionFinished();
        // Each listener is removed before it is called, so a listener that registers a new
        // one-shot listener gets it run in this same loop.
        while (!volatileFinishedListeners.isEmpty()) {
            volatileFinishedListeners.remove(0).actionFinished();
        }
        if (actionDia != null) actionDia.notifyActionFinished();
    }

    /**
     * Hiermit wird eine Fehlermeldung für den Fall zurückgeliefert, dass diese ActionTask nicht erfolgreich ausgeführt wurde.
     *
     * @return Fehlermeldung, die bei fehlerhafter Ausführung gemeldet wurde
     */
    public String failedMessage() {
        if (failedMsg != null) return failedMsg;

        return Messages.getString("action.in.failed", new Object[]{getName()});
    }

    /**
     * Hiermit wird ein ErrorListener gesetzt,
     * der dann informiert wird, wenn ein Fehler bei dieser Aktion aufgetreten ist.
     *
     * @param listener ErrorListener, der beim Auftreten eines Fehlers informiert wird
     */
    public void setErrorListener(final ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Hiermit wird ein CancelListener gesetzt,
     * der dann informiert wird, wenn diese Aktion abgebrochen wurde.
     *
     * @param list CancelListener, der informiert wird
     */
    public void setCanceledListener(final CancelListener list) {
        canceledListener = list;
    }

    /**
     * Hiermit wird eine Finishedlistener hinzugefügt, der nach dem finished Event wieder entfernt wird.
     *
     * @param list Listener, der einmalig informiert wird
     */
    public void addVolatileFinishedListener(final ActionFinishedListener list) {
        volatileFinishedListeners.add(list);
    }

    public void setFinishedListener(final ActionFinishedListener list) {
        finishedListener = list;
    }

    protected ActionFinishedListener getFinishedListener() {
        return finishedListener;
    }

    /**
     * Setzt eine eigene Erfolgsnachricht.
     * Die Erfolgsnachricht kann zeitlich später an anderer Stelle mit succeedMessage abgerufen werden.
     *
     * @param succeededMessage Erfolgsnachricht nach Ausführung der ActionTask
     */
    public void setSucceededMessage(final String succeededMessage) {
        succeededMsg = succeededMessage;
    }

    /**
     * Setzt eine eigene Fehlermeldung für den Fall, dass die ActionTask Probleme hatte.
     * Die Fehlermeldung kann dann durch {@link #failedMessage()} abgerufen werden.
     * Diese Meldung müssen nicht zwangsläufig mit der Meldung übereinstimmen, die beim FireErrorEvent gemeldet wird.
     *
     * @param failedMessage Meldung bei Fehlern im Ablauf
     */
    public void setFailedMessage(final String failedMessage) {
        failedMsg = failedMessage;
    }

    public void setActionDia(ActionDialog actionDia) {
        this.actionDia = actionDia;
    }

    /**
     * Liefert den Titel des übergeordneten ActionDialogs für spätere Meldungsausgabe.
     * Der Dialog muss vorher durch setActionDia gesetzt werden.
     *
     * @return Titel des übergeordneten Dialogs, null wenn kein Dialog gesetzt
     */
    public String getActionDialogTitle() {
        if (actionDia != null) return actionDia.getTitle();
        return null;
    }

    /**
     * Mit dieser Methode muss überprüft werden, ob die Ausführung dieser Aktion abgebrochen wurde.
     * Falls ja, wird eine exception geworfen.
     *
     * @param cause Ursache des Abbruchs
     * @throws AbortException Wenn das Flag canceled gesetzt ist.
     */
    @Override
    @SneakyThrows
    public void checkCanceled(String cause) {
        // SneakyThrows lets the checked AbortException escape although the interface signature
        // does not declare it; callers must still expect it.
        if (canceled) throw new AbortException(cause);
    }

    /**
     * Mit dieser Methode muss überprüft werden, ob die Ausführung dieser Aktion abgebrochen wurde.
     * Falls ja, wird eine exception geworfen.
     *
     * @throws AbortException Wenn das Flag canceled gesetzt ist.
     */
    @Override
    @SneakyThrows
    public void checkCanceled() {
        if (canceled) throw new AbortException();
    }

    /**
     * Hiermit kann die verbrauchte Zeit der letzten Ausführung nachgetragen werden
     *
     * @param execTime Startzeitpunkt der Ausführung in Millisekunden
     */
    public void setExecutionTime(final long execTime) // Verbrauchte Zeit für die letzte Ausführung
    {
        // Expects the start timestamp, not a duration; the elapsed time is measured from now, so
        // it must be called right after execution ends.
        lastExecutionTime = System.currentTimeMillis() - execTime;
    }

    /**
     * Hiermit kann die verbrauchte Zeit für die letzte Ausführung in Millisekunden abgerufen werden.
     *
     * @return Verbrauchte Zeit für die letzte Ausführung. Wert von 0, falls nicht gesetzt.
     */
    public long getLastExecutionTime() {
        return lastExecutionTime;
    }

    public LazyItemHolder getResult() {
        return result;
    }

    /**
     * Liste der Dateien, die als Ergebnis nach der Ausführung der ActionTask vorliegen.
     *
     * @return Liste von Dateipfaden
     */
    public List<ResultFile> getResultFilesProduced() {
        return getResult().getItems();
    }

    /**
     * Liefert einen Wert, ob diese ActionTask eine eigenständige ActionTask ist.
     * Defaultimplementierung liefert false.
     *
     * @return true, wenn Task eigenständig, ansonsten false.
     */
    public boolean isRealShutdownAction() {
        return false;
    }
}
