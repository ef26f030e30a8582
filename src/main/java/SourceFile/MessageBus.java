/*
 * Sends status messages to every registered listener through static methods. Null texts are
 * ignored, and errors are also logged at SEVERE before dispatch. Listeners run on the caller's
 * thread in registration order, and addListener ignores a listener that is already registered.
 */
package SourceFile;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageBus {

	private static final Logger LOGGER = Logger.getLogger(MessageBus.class.getName());

	private static Vector<Listener> listeners = new Vector<Listener>();

	public static void error(String s) {
		if (s == null) {
			return;
		}

		LOGGER.log(Level.SEVERE, s);
		dispatch(new StatusMessage(MessageKind.ERROR, s));
	}

	public static void info(String s) {
		if (s == null) {
			return;
		}

		dispatch(new StatusMessage(s));
	}

	public static void dispatch(StatusMessage msg) {
		for (Listener listener : listeners) {
			listener.handle(msg);
		}
	}

	public static void addListener(Listener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

}
