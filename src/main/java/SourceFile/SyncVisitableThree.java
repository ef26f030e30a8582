/*
 * Single shared change consumer whose accept calls the listener's handleP with itself; getInstance
 * is synchronized, so concurrent first calls still create one instance.
 */
package SourceFile;

public class SyncVisitableThree implements DataChangeConsumer {

    private static SyncVisitableThree instance;

    private SyncVisitableThree() {
        // Private constructor to prevent instantiation
    }

    public static synchronized SyncVisitableThree getInstance() {
        if (instance == null) {
            instance = new SyncVisitableThree(); // Create the instance only once
        }
        return instance;
    }

    @Override
    public void accept(DataChangeListener visitor) {
        visitor.handleP(this);
    }
}
