/*
 * Turns a stream of update ticks into percentage messages for the registered progress listeners,
 * mapping the counted work onto the range from 30 to 99. The expected total comes from
 * Initializer.getTrashItemLimit, and reset writes the actual count back there for the next run.
 * All state is static.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.HashSet;

public class ProgressReporter implements ProgressTicker {

    private static HashSet<ProgressListener> listeners = new HashSet<>();
    private static int totalCount;
    private static String[] nonProgressMessages;

    private static int currentCount = 0;
    private static int interval;

    public static void addListener(ProgressListener a_listener) {
        totalCount = Initializer.getTrashItemLimit();

        // The total is split into 69 steps of at least one tick each: a limit of 1000 gives an
        // interval of 14.
        interval = (int) (totalCount / 69.0);
        if (interval == 0) {
            interval = 1;
        }

        listeners.add(a_listener);
    }

    /**
     * Meldet den Fortschritt an die Listener.
     *
     */
    @Override
    public void update() {
        if (listeners.isEmpty()) {
            return;
        }

        // Ticks are counted only while listeners exist. With an interval of 14, reports go out on
        // the 1st, 15th and 29th tick, and the fraction is capped at 1.
        if (currentCount++ % interval == 0) {
            double percent = currentCount / (double) totalCount;

            if (percent > 1) {
                percent = 1;
            }

            int msgIdx = (int) Math.floor(percent * (nonProgressMessages.length - 1));

            // Wir wollen bei 30% anfangen, und nur die folgenden 69%.
            int progress = (int) (30 + 0.69 * (percent * 100.0));

            for (ProgressListener pl : listeners) {
                pl.progress(ProgressMessage.of(progress, nonProgressMessages[msgIdx]));
            }
        }
    }

    public static void reset() {
        listeners.clear();
        // Die gezählte Anzahl dient beim nächsten Mal als Maximalsumme.
        Initializer.setTrashItemLimit(currentCount);
        currentCount = 0;
    }

    public static void setMessages(String[] a_messages) {
        nonProgressMessages = a_messages;
    }
}
