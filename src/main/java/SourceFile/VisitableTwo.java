/*
 * Single shared change consumer; accept routes the listener to its handleO method, passing this
 * instance, and getInstance creates the instance on its first call.
 */
package SourceFile;

public class VisitableTwo implements DataChangeConsumer {

    private static VisitableTwo instance;

    private VisitableTwo() {
        // Private constructor to prevent instantiation
    }

    @Override
    public void accept(DataChangeListener visitor) {
        visitor.handleO(this);
    }

    public static VisitableTwo getInstance() {
        if (instance == null) {
            instance = new VisitableTwo();
        }
        return instance;
    }
}
