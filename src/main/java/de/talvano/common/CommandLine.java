/*
 * Parses program arguments into mode flags, a logging level and values of caller-supplied extra
 * options, and prints usage text. A caller passes the extra options with their usage descriptions
 * to the constructor, calls parseCommandLine, then reads the results through the getters and
 * getValue. Before that call the flags are false, the level is null and getValue gives its
 * default. Help, version and parse errors print their output and end the JVM. A static helper
 * reads a password from the first non-blank line of a file.
 */
package de.talvano.common;

import SourceFile.ProductInfo;

import com.sanityinc.jargs.CmdLineParser;
import com.sanityinc.jargs.CmdLineParser.Option;
import com.sanityinc.jargs.CmdLineParser.OptionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.logging.Level;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class CommandLine {
	private Level verbosityLevel;
	private boolean runInExpertMode;
	private String applicationName;
	private boolean updateMode;
	private boolean ipV6Mode;
	private boolean startAfterUpdateMode;
	/**
	 * Extra options in insertion order with their usage lines. A null map adds none, and a null
	 * description keeps an option out of the usage text while it is still parsed.
	 */
	private LinkedHashMap<Option<?>, String> customArguments;
	private HashMap<Option<?>, Object> customArgValues;

	public CommandLine(final LinkedHashMap<Option<?>, String> customArguments, final String applicationName) {
		this.customArguments = customArguments;
		this.applicationName = applicationName;
		this.customArgValues = new HashMap<Option<?>, Object>();
	}

	
	/**
	 * Leftover arguments are appended to remaining, which is not cleared first.
	 */
	public void parseCommandLine(final String[] args, final List<String> remaining) {
		final CmdLineParser parser = new CmdLineParser();

		final Option<String> debugOption = parser.addStringOption('d', "debug");
		final Option<Boolean> updateOption = parser.addBooleanOption('u', "update");
		final Option<Boolean> expertOption = parser.addBooleanOption('e', "expert");
		final Option<Boolean> helpOption = parser.addBooleanOption('h', "help");
		final Option<Boolean> versionOption = parser.addBooleanOption('v', "version");
		final Option<Boolean> ipV6Option = parser.addBooleanOption("ipv6");
		final Option<Boolean> startAfterUpdateOption = parser.addBooleanOption("start-after-update");

		// custom parameters will be added to argument parser
		if (customArguments != null) {
			for (final Option<?> o : customArguments.keySet()) {
				parser.addOption(o);
			}
		}

		// A bad option prints the parser message and the usage text, then exits with status 1.
		try {
			parser.parse(args);
		} catch (final OptionException e) {
			System.err.println(e.getMessage());
			printUsageAndExit(1);
			remaining.clear();
			return;
		}
		final String debug = parser.getOptionValue(debugOption);
		final Boolean help = parser.getOptionValue(helpOption);
		final Boolean update = parser.getOptionValue(updateOption);
		if (update != null && update) {
			updateMode = true;
		}

		final Boolean version = parser.getOptionValue(versionOption);

		// Help is checked before version, so when both are given only the usage text prints and
		// the exit status is 0.
		if (help != null && help) {
			printUsageAndExit(0);
			remaining.clear();
			return;
		}
		if (version != null && version) {
			System.out.println(applicationName + " (" + ProductInfo.getVersion() + ")");
			System.exit(0);
			remaining.clear();
			return;
		}
		final Boolean commandLine = parser.getOptionValue(expertOption);

		// Expert mode also turns on when the system property expertMode is "true" in any case; a
		// missing property gives false.
		final String expertMode = System.getProperty("expertMode");
		if ((commandLine != null && commandLine) || Boolean.valueOf(expertMode)) {
			runInExpertMode = true;
		}

		final Boolean ipV6 = parser.getOptionValue(ipV6Option);
		if (ipV6 != null && ipV6) {
			ipV6Mode = true;
		}

		final Boolean startAft = parser.getOptionValue(startAfterUpdateOption);
		if (startAft != null && startAft) {
			startAfterUpdateMode = true;
		}

		// Matching ignores case: VERBOSE maps to INFO, DEBUG to FINE, TRACE to FINER, WARN to
		// WARNING and OFF to OFF. Any other value, like no -d at all, leaves the level null.
		if (debug != null) {
			if (debug.equalsIgnoreCase("VERBOSE")) {
				System.out.print("verbosity level: -> VERBOSE <-");
				verbosityLevel = Level.INFO;
				System.out.print("\n");
			}
			if (debug.equalsIgnoreCase("DEBUG")) {
				System.out.print("verbosity level: -> DEBUG <-");
				verbosityLevel = Level.FINE;
				System.out.print("\n");
			}
			if (debug.equalsIgnoreCase("TRACE")) {
				System.out.print("verbosity level: -> TRACE <-");
				verbosityLevel = Level.FINER;
				System.out.print("\n");
			}
			if (debug.equalsIgnoreCase("WARN")) {
				System.out.print("verbosity level: -> WARN <-");
				verbosityLevel = Level.WARNING;
				System.out.print("\n");
			}
			if (debug.equalsIgnoreCase("OFF")) {
				System.out.print("verbosity level: -> OFF <-");
				verbosityLevel = Level.OFF;
				System.out.print("\n");
			}
		}

		// custom parameters will be added to the custom options list of the running
		// application
		if (customArguments != null) {
			for (final Option<?> o : customArguments.keySet()) {
				final Object value = parser.getOptionValue(o);
				// Options that were not given stay out of customArgValues, so getValue falls back
				// to its default for them.
				if (value != null) {
					customArgValues.put(o, value);
				}
			}
		}
		final String[] remainingArgs = parser.getRemainingArgs();
		if (remainingArgs != null) {
			Collections.addAll(remaining, remainingArgs);
		}
	}


	public <T> T getValue(final Option<T> option) {
		return getValue(option, null);
	}

	/**
	 * Only extra options ever hold values, so a built-in option always gives def. The cast holds
	 * because each value was stored under the Option that parsed it.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(final Option<T> option, final T def) {
		final Object value = customArgValues.get(option);
		if (value == null) {
			return def;
		}
		return (T) value;
	}

	/**
	 * Lists the fixed option lines, then each extra option that has a description in map order,
	 * and exits with exitCode, so it never returns.
	 */
	private void printUsageAndExit(final int exitCode) {
		System.out.println("Command line arguments:\n");
		System.out.println(formatOptionLine("h", "help", "Show this message"));
		System.out.println(formatOptionLine("v", "version", "Show version"));
		System.out.println(formatOptionLine("c", "conf", "Specify custom configuration file (default location: application root"));
		System.out.println(formatOptionLine("d", "debug", "Set debug level (OFF,WARN[default],VERBOSE,DEBUG)"));
		System.out.println(formatOptionLine("b", "basedir", "Set the basedir"));
		// Print usage for the custom command line arguments
		if (customArguments != null) {
			for (final Entry<Option<?>, String> entry : customArguments.entrySet()) {
				final String description = entry.getValue();
				if (description != null) {
					final Option<?> option = entry.getKey();
					System.out.println(formatOptionLine(option.shortForm(), option.longForm(), description));
				}
			}
		}
		System.out.print("\n");
		System.exit(exitCode);
	}

	/**
	 * Pads the prefix so descriptions start at column 17: "-h, --help" has 10 characters, so 7
	 * spaces follow. A prefix of 17 or more characters gets no padding, and a null shortOption
	 * leaves just "--long".
	 */
	private static String formatOptionLine(@NonNls final String shortOption, @NonNls final String option, @NonNls final String description) {
		final StringBuilder sb = new StringBuilder();
		if (shortOption != null) {
			sb.append("-");
			sb.append(shortOption);
			sb.append(", ");
		}
		sb.append("--");
		sb.append(option);
		final int logCol = 17;
		for (int i = 0, l = sb.length(); i < logCol - l; i++) {
			sb.append(" ");
		}
		sb.append(description);
		return sb.toString();
	}

	public Level getVerbosityLevel() {
		return verbosityLevel;
	}

	public boolean isRunInExpertMode() {
		return runInExpertMode;
	}
	
	public boolean isUpdateMode() {
		return updateMode;
	}

	public boolean isIpV6Mode() {
		return ipV6Mode;
	}

	public boolean isStartAfterUpdateMode() {
		return startAfterUpdateMode;
	}

	/**
	 * Returns the first line that Stuff.isBlank does not reject, untrimmed, after skipping the
	 * blank lines before it. An unreadable file, no such line or a read error prints a German
	 * message and exits with status 1, so the null returns are never reached.
	 */
	@Nullable
	public static String readImportPasswordFromFile(final String passwordFileString) {
		final File passwordFile = new File(passwordFileString);
		if (!passwordFile.canRead()) {
			System.err.println("Datei " + passwordFile.getAbsolutePath() + " kann nicht gelesen werden.");
			System.exit(1);
			return null;
		}
		try (final BufferedReader reader = new BufferedReader(new FileReader(passwordFile))) {
			String importPassword = reader.readLine();
			while (importPassword != null && Stuff.isBlank(importPassword)) {
				importPassword = reader.readLine();
			}
			if (!Stuff.isBlank(importPassword)) {
				return importPassword;
			} else {
				System.err.println("Konnte kein Importpasswort lesen.");
				System.exit(1);
				return null;
			}
		} catch (final IOException e) {
			System.err.println("Datei " + passwordFile.getAbsolutePath() + " kann nicht gelesen werden.");
			System.exit(1);
			return null;
		}
	}
}
