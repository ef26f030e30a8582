/*
 * Carries the details of an offered update as an exception, so the registration call can end by
 * throwing it; the caller then reads the build number, download location, version and change log
 * through the getters.
 */
package SourceFile;

/**
 * Thrown when the server answers the client registration with an offered update: the build number
 * the server requires, where to download it, the version name and the change log lines.
 */
public class UpdateAvailableException extends Exception {

	private final int requiredBuildNumber;

	private final String downloadUrl;

	private final String version;

	private final String[] changelog;

	public UpdateAvailableException(int requiredBuildNumber, String downloadUrl, String version, String[] changelog) {
		// The message names only the version; the other details stay in the fields.
		super("Update available: " + version);
		this.requiredBuildNumber = requiredBuildNumber;
		this.downloadUrl = downloadUrl;
		this.version = version;
		// The array is stored and returned as passed, without a copy.
		this.changelog = changelog;
	}

	public int getRequiredBuildNumber() {
		return requiredBuildNumber;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public String[] getChangelog() {
		return changelog;
	}
}
