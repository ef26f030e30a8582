/*
 * Keeps the update state in a one-line file, updates/status.txt, under the base directory. The
 * line holds a status word and optional detail, such as "UPDATE_AVAILABLE message" or "UPDATE
 * from->to". Every write replaces the whole file. Every read parses it through StatusLine.
 * statusPath creates the file with NORMAL on first use, so reads before any write still see a
 * status. Helper predicates and describeStatus map the known status words to checks and German
 * texts.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Buchhaltung für Release-Informationen
 */
public class UpdateStatus {

	public static void setUpdateAvailable(final String logMessage) throws IOException {
		writeStatusDetail("UPDATE_AVAILABLE", logMessage);
	}

   /**
    * Overwrites the file with the status alone and no detail.
    */
   private static void writeStatus(String msg) throws IOException {
		Files.writeString(statusPath(), msg + "\n"); 
	}
   private static void writeStatusDetail(String s, String logMessage) throws IOException {
		Files.writeString(statusPath(), s + " " + logMessage + "\n");
   }

   /**
    * Fails with an IOException when the updates folder cannot be made writable. The seed line is
    * "NORMAL " with a trailing space.
    */
   private static Path statusPath() throws IOException {
   	final File updatesFolder = new File(Stuff.getBaseDir(), "updates");
   	if (!Stuff.ensureWritableDir(updatesFolder)) throw new IOException("Updates-Ordner ist nicht schreibbar: " + updatesFolder.getAbsolutePath());
		final File file = new File(updatesFolder, "status.txt");
		if (!file.exists()) {
			file.createNewFile();
			Files.writeString(file.toPath(), "NORMAL \n");
		}
		return file.toPath();
   }

	public static String getUpdateAvailable() throws IOException {
		return detailIfStatus("UPDATE_AVAILABLE");
	}

	private static String statusValue() throws IOException {
		return readStatus().status;
	}
	/**
	 * Returns the detail only while the file holds status s, otherwise null.
	 */
	private static String detailIfStatus(final String s) throws IOException {
		final StatusLine statusLine = readStatus();
		if (statusLine.hasStatus(s)) {
			return statusLine.argument;
		}
		return null;
	}

	@NotNull
	private static StatusLine readStatus() throws IOException {
		return parseStatus(Files.readString(statusPath()));
	}

	public static StatusLine parseStatus(final String string) {
		return new StatusLine(string);
    }

	/**
	 * Records the move from the running version to updatePath as "UPDATE V->P".
	 */
	public static void startUpdate(final String updatePath) throws IOException {
		writeStatusDetail("UPDATE", joinTransition(ProductInfo.getVersion(), updatePath));
	}

	private static String joinTransition(String from, String to) {
		return from + "->" + to;
	}

	public static String currentStatus() throws IOException {
		return statusValue();
    }

	public static boolean isNormal(final String status) {
		return "NORMAL".equals(status);
    }

	/**
	 * Unknown or null statuses map to "--".
	 */
	public static String describeStatus(final String status) {
		if ("UPDATE_AVAILABLE".equals(status)) return "Ein neues Update ist verfügbar und bereit zur Freigabe.";
		if ("UPDATEFAILED".equals(status)) return "Das Einspielen des Updates ist fehlgeschlagen.";
		if ("UPDATESUCCESS".equals(status)) return "Update erfolgreich eingespielt.";
		if ("UPDATE".equals(status)) return "Ein Update wird gerade eingespielt.";
		if ("NORMAL".equals(status)) return "Das System ist aktuell.";
		return "--";
    }

	public static boolean isUpdateSuccess(final String status) {
		return "UPDATESUCCESS".equals(status);
	}

	public static boolean isUpdateFailed(final String status) {
		return "UPDATEFAILED".equals(status);
	}

	public static void setNormal() throws IOException {
		writeStatus("NORMAL");
	}

	/**
	 * Resolves "updates" against the working directory, not Stuff.getBaseDir(). It takes the first
	 * n "log-" files in Files.list order, which that method leaves undefined.
	 */
	public static String readRecentLogs(final int n) throws IOException {
		final StringBuilder sb = new StringBuilder();
		final File logsFolder = new File("updates");
		final List<Path> paths = Files.list(logsFolder.toPath()).filter(f -> f.getFileName().toString().startsWith("log-")).limit(n).toList();
      for (final Path path : paths) {
			final String content = Files.readString(path);
			sb.append(path.getFileName()).append(":\n");
			sb.append(content).append("\n");
      }
		return sb.toString();
    }

	public static String statusDetail() throws IOException {
		return readStatus().argument;
	}

	/**
	 * An empty candidate returns true. Otherwise the result is true only when the version parsed
	 * from the stored detail is greater than the candidate's.
	 */
	public static boolean isUpdateNewer(final String candidateUpdate) throws IOException {
		if (Stuff.isEmpty(candidateUpdate)) return true;
		final String lastUpdate = statusDetail();
		return Stuff.parseVersion(lastUpdate) > Stuff.parseVersion(candidateUpdate);
   }
}
