package SourceFile;

import de.talvano.common.Stuff;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that run garbage collection and report memory figures.
 */
public class MemoryUtil
{

	private static final Logger LOGGER = Logger.getLogger(MemoryUtil.class.getName());

	/**
	 * Running sum of time spent in explicit gc calls; it is never reset.
	 */
	private static double totalGcMillis = 0.0d;

	public static void collectGarbage()
	{
		Runtime runtime = Runtime.getRuntime();
		long beforeFreeMemory = runtime.freeMemory();
		double gcStart = System.currentTimeMillis();
		runtime.gc();
		// Time is taken from wall-clock milliseconds, so it includes any delay, not just
		// collection.
		totalGcMillis+= (System.currentTimeMillis() - gcStart);
		// The difference can be negative if other threads allocate during the call.
		String message = "Freed ~" + Stuff.formatGrouped(runtime.freeMemory() - beforeFreeMemory) + " bytes of memory.";
		logMessage(message);
	}

	/**
	 * Used to log GC statistics.
	 * 
	 * @param message
	 *            The message to write to the logger or standard error.
	 */
	private static void logMessage(final String message)
	{
		if (LOGGER.getHandlers().length > 0)
		{
			// If a handler already exists, use the logger directly
			LOGGER.log(Level.INFO, message);
		}
		else
		{
			// Otherwise, log to standard error
			System.err.println(message);
		}


		// The message goes to the message bus whether it was logged or printed.
		MessageBus.info(message);
	}

	/** Convenience methods for looking at memory. */

	public static float getMaxMemoryMb()
	{
		return bytesToMb(Runtime.getRuntime().maxMemory());
	}





	private static float bytesToMb(final long bytes)
	{
		// For example 536870912 bytes give 512.0 MB.
		return bytes / (1024 * 1024f);
	}
}
