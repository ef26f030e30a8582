/*
 * Static logging setup on java.util.logging. initLogging makes sure a log folder exists under the
 * config base directory and attaches a rotating, appending file handler to the root logger,
 * recording the folder for getLogDirectory. applyLoggingProperties feeds the logging-prefixed
 * entries of a property set to the LogManager and sets the SimpleFormatter format. logList and
 * logArray dump a list's entries at FINE, lowering the logger's level for the duration.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.jetbrains.annotations.NotNull;

public class LogUtil {
	private static File logDirectory;

	public static File getLogDirectory() {
		return logDirectory;
	}

	public synchronized static void initLogging() throws IOException {
		String loggingPattern = ProductInfo.getInstallation() + "-" + ProductInfo.getIncarnation() + "-%g.log";
		// 50 * 1024 * 1000 is 51,200,000 bytes per file, with 5 files kept in rotation.
		int loggingLimit = 50 * 1024 * 1000;

		File logFileDirectory = new File(Config.getBaseDirectory(), "log");

		if (!logFileDirectory.isDirectory()) {
			// this fails if there is a file called "log"...
			logFileDirectory.mkdir();
		}
		addFileHandler(loggingPattern, logFileDirectory, loggingLimit, 5);
	}

	private synchronized static void addFileHandler(String loggingPattern, File logFileDirectory, int loggingLimit, int count) throws IOException {
		Logger l = Logger.getLogger("");
		logDirectory = logFileDirectory;

		String messageFormat = "%1$tF %1$tT [%4$1.6s] %3$s %5$s %6$s %n";

		// A format already set as a system property wins. Otherwise this default prints date,
		// time, the level cut to 6 characters, the logger name, the message and any throwable.
		if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
			System.setProperty("java.util.logging.SimpleFormatter.format", messageFormat);
		}

		String pattern = new File(logFileDirectory, loggingPattern).getAbsolutePath();

		// The %g in the pattern becomes the rotation generation number, and append true keeps
		// existing file content across restarts.
		FileHandler fileHandler = new FileHandler(pattern, loggingLimit, count, true);
		fileHandler.setFormatter(new SimpleFormatter());
		l.addHandler(fileHandler);
	}

	@NotNull
	public static Properties applyLoggingProperties(final Properties prop) throws IOException {
		Properties neu = new Properties();

		for (String name : prop.stringPropertyNames()) {
			if (name.startsWith("logging")) {
				// A name such as logging.handlers is stored as handlers: the prefix and the one
				// character after it are cut.
				neu.put(name.substring("logging".length() + 1), prop.getProperty(name));
			}
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// Storing to a byte buffer turns the filtered entries into the stream form that
			// readConfiguration reads.
			neu.store(baos, null);
		} catch (IOException e) {
			System.err.println("Could not init logging...");
			e.printStackTrace();
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

		// readConfiguration resets the LogManager first, which removes handlers already on the
		// root logger, such as one added by addFileHandler.
		LogManager.getLogManager().readConfiguration(bais);

		String messageFomat = neu.getProperty("java.util.logging.SimpleFormatter.format");

		if (Stuff.isEmpty(messageFomat)) {
			messageFomat = "%1$tF %1$tT [%4$1.6s] %3$s %5$s %6$s %n";
		}

		// Unlike addFileHandler, this overwrites any format already set, falling back to the same
		// default.
		System.setProperty("java.util.logging.SimpleFormatter.format", messageFomat);

		return neu;
	}

	public static void logArray(Object[] array, Logger l, String name) {
		logList(Arrays.asList(array), l, name);
	}

	public static void logList(List<?> list, Logger l, String name) {
		Level temp = l.getLevel();
		// Raised to FINE so this logger's own level does not drop these records; the saved level,
		// which may be null, is restored on every exit path.
		l.setLevel(Level.FINE);

		if (list == null) {
			l.log(Level.FINE, name + " is NULL");
			l.setLevel(temp);
			return;
		}

		if (list.isEmpty()) {
			l.log(Level.FINE, name + " is empty");
			l.setLevel(temp);
			return;
		}

		l.log(Level.FINE, name + " contains:");
		int cnt = 0;
		for (Object e : list) {
			// Each non-null entry logs its text, hash code and indexOf. indexOf gives the first
			// equal position, so for two equal entries the second shows #1 with index 0.
			l.log(Level.FINE, "#" + cnt++ + ": " + (e == null ? "NULL" : e + " (" + e.hashCode() + ") index: " + list.indexOf(e)));
		}

		l.setLevel(temp);
	}

	public static void setRootLevel(Level level) {
		Logger rootLogger = Logger.getLogger("");

		rootLogger.setLevel(level);
	}
}
