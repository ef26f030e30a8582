package de.talvano.common.actions;

/**
 * Has a single method, so a lambda can serve as the listener.
 */
@FunctionalInterface
public interface CancelListener {
    /**
     * tells that an action has been canceled.
     */
    void actionCanceled(String cause);
}
