/*
 * Keeps a process-wide list of weakly referenced data change listeners and hands each live one to
 * a consumer on dispatch. New listeners go into a pending set and join the main list only at the
 * start of the next dispatch, so registering from inside a callback never changes the list being
 * iterated. All state is static and guarded by the pendingListeners monitor. registeredKeys
 * enforces unique listener keys and is pruned whenever collected listeners are found.
 */
package SourceFile;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

/**
 * Mittelsmann, um Listeners zu benachrichtigen.
 *
 */
public class DataChangeDispatcher {

    private static final Logger logger = Logger.getLogger(DataChangeDispatcher.class.getName());

    /**
     * Weak references, so registration does not keep a listener alive; entries whose referent was
     * collected are removed after the loop.
     */
    private static final LinkedList<WeakReference<DataChangeListener>> listeners = new LinkedList<>();
    private static final HashSet<WeakReference<DataChangeListener>> pendingListeners = new HashSet<>();
    private static final HashSet<WeakReference<DataChangeListener>> staleReferences = new HashSet<>();
    private static final HashSet<String> registeredKeys = new HashSet<>();

    /** Der gerade laufende Dispatch; verhindert verschachtelte Aufrufe. */
    private static DataChangeConsumer activeDispatch;

    /** Übergibt jeden noch lebenden Listener an aConsumer. */
    public static void dispatch(DataChangeConsumer aConsumer) {
        synchronized (pendingListeners) {
            // The monitor is reentrant, so a consumer that dispatches again on the same thread
            // reaches this point; that nested call is logged and dropped instead of iterating the
            // list a second time.
            if (activeDispatch != null) {
                logger.log(Level.SEVERE, "cannot dispatch: " + aConsumer + ", already handling " + activeDispatch, new Throwable());
                return;
            }
            activeDispatch = aConsumer;

            listeners.addAll(pendingListeners);
            pendingListeners.clear();

            for (WeakReference<DataChangeListener> ref : listeners) {

                DataChangeListener dcl = ref.get();
                if (dcl == null) {
                    staleReferences.add(ref);
                    continue;
                }

                try {
                    aConsumer.accept(dcl);
                } catch (RuntimeException | Error e) {
                    // Clearing the marker before rethrowing keeps later dispatches possible; the
                    // remaining listeners miss this event.
                    activeDispatch = null;
                    throw e;
                }
            }

            int bad = staleReferences.size();
            if (bad > 0) {
                logger.log(Level.FINE, "Removing " + bad + " of " + listeners.size() + " weak references.");
                listeners.removeAll(staleReferences);
                staleReferences.clear();

                // Keys of collected listeners are dropped from registeredKeys.
                {
                    // Keys are gathered from live listeners in both the main list and the pending
                    // set, so a listener added by a callback during this dispatch keeps its key.
                    HashSet<String> currentKeys = new HashSet<>();
                    for (WeakReference<DataChangeListener> ref : StreamEx.of(listeners).append(pendingListeners).toList()) {
                        DataChangeListener dcl = ref.get();
                        if (dcl != null) {
                            currentKeys.add(dcl.getKey());
                        }
                    }

                    // Dropping a collected listener's key lets a new listener register with that
                    // key again.
                    for (Iterator<String> it = registeredKeys.iterator(); it.hasNext(); ) {
                        String key = it.next();
                        if (!currentKeys.contains(key)) {
                            logger.log(Level.FINE, "Missing: " + key);
                            it.remove();
                        }
                    }

                }
            }

            activeDispatch = null;
        }
    }

    public static void addListener(DataChangeListener aListener) {
        synchronized (pendingListeners) {
            WeakReference<DataChangeListener> ref = new WeakReference<>(aListener);
            pendingListeners.add(ref);

            // A key already in registeredKeys makes this call throw IllegalArgumentException.
            String key = aListener.getKey();
            if (registeredKeys.contains(key)) {
                throw new IllegalArgumentException("Already there " + key);
            }

            logger.log(Level.FINE, "Adding DataChangeListener " + key);
            registeredKeys.add(key);
        }
    }

}
