/*
 * The event carries no data. The private constructor leaves create as the only way to get an
 * instance, and accept hands the event itself to the listener.
 */
package SourceFile;

/**
 * Tells every listener of the DataChangeDispatcher that data has changed; accept passes it to the
 * listener's dataChanged.
 */
public class DataChangeEvent implements DataChangeConsumer {

    private DataChangeEvent() {
    }

    public static DataChangeEvent create() {
        return new DataChangeEvent();
    }

    @Override
    public void accept(DataChangeListener listener) {
        listener.dataChanged(this);
    }
}
