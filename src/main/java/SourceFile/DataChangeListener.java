package SourceFile;

/**
 * Empfängt Datenänderungen vom DataChangeDispatcher.
 *
 */
public interface DataChangeListener {

    /** Arbeite a_key ab. */
    public void dataChanged(DataChangeEvent a_key);

    public void keyChanged(CacheKey a_key);

    public void keysChanged(CacheKeys somethingWrong);

    public void flagsChanged(CacheKindFlags theFlags);

    /** Arbeite die Änderung von VisitableTwo ab; wie im Adapter ignoriert, wenn nicht überschrieben. */
    public default void handleO(VisitableTwo aConsumer) {
    }

    /** Arbeite die Änderung von SyncVisitableThree ab; wie im Adapter ignoriert, wenn nicht überschrieben. */
    public default void handleP(SyncVisitableThree aConsumer) {
    }

    /** Pro Instanz eindeutiger Wert; doppelte Werte werden bei der Registrierung abgelehnt. */
    public String getKey();

}
