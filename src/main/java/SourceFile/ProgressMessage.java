package SourceFile;

/**
 * A progress message consisting of a percentage, a title and a message text
 */
public class ProgressMessage {

	/**
	 * When this is set, every message creation blocks the calling thread for 500 ms. An interrupt
	 * during that wait is swallowed.
	 */
	private static boolean delayEnabled = false;

	/**
	 * Type values: 0 start, 1 in progress, 2 done, 4 finished. create() derives the type from p,
	 * so that 0 gives start and 100 or above gives done.
	 */
	private int type;

	private int percent;

	private String title;

	private String message;

	private LazyItemHolder holder = null;

	private ProgressMessage() {
		if (delayEnabled) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void setDebugging(boolean delayEnabled) {
		ProgressMessage.delayEnabled = delayEnabled;
	}

	/**
	 * Creates a progress message
	 * 
	 * @param p
	 *            percent
	 * @param title
	 *            title of message
	 * @param message
	 *            message
	 */
	public static ProgressMessage create(int p, String title, String message) {
		ProgressMessage pm = new ProgressMessage();
		pm.percent = p;
		pm.title = title;
		pm.message = message;
		pm.type = 1;
		// start op
		if (p == 0) {
			pm.type = 0;
		}
		// done
		if (p >= 100) {
			pm.type = 2;
		}
		return pm;
	}

	/**
	 * Creates a progress message without a title
	 * 
	 * @param p
	 *            percent
	 * @param message
	 *            message
	 */
	public static ProgressMessage of(int p, String message) {
		ProgressMessage pm = new ProgressMessage();
		pm.percent = p;
		pm.message = message;
		pm.type = 1;
		// start op
		if (p == 0) {
			pm.type = 0;
		}
		// done
		if (p >= 100) {
			pm.type = 2;
		}
		return pm;
	}

	/**
	 * Creates a progress message containing a &quot;finished&quot; message
	 * 
	 * @param message
	 *            the finished message
	 */
	public static ProgressMessage aborted(String message) {
		ProgressMessage pm = new ProgressMessage();
		// When message is null, the message stays null and toString prints it as "null".
		if (message != null) {
			pm.message = message;
		}
		pm.percent = 100;
		pm.type = 4;
		return pm;
	}

	/**
	 * Creates a progress message containing a &quot;done&quot; message
	 */
	public static ProgressMessage done() {
		ProgressMessage pm = new ProgressMessage();
		pm.message = Messages.getString("actionrunner.in.done", new Object[0]);
		pm.percent = 100;
		pm.type = 2;
		return pm;
	}

	/**
	 * Creates an empty message, which clears the shown progress text
	 */
	public static ProgressMessage empty() {
		return of(0, "");
	}

	public String getMessage() {
		return message;
	}

	public int getPercent() {
		return percent;
	}

	public int getStatus() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		// A message made by of or aborted prints "null" as its title.
		return percent + "% " + title + ": " + message;
	}
}
