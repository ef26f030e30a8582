/*
 * Callback that DataChangeDispatcher.dispatch applies to each live registered listener.
 */
package SourceFile;

public interface DataChangeConsumer {

    void accept(DataChangeListener aListener);

}
