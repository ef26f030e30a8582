package SourceFile;

import de.talvano.common.Stuff;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prueft ab ob es eine neuere Version auf dem Server gibt
 */
public class UpdateChecker extends UpdateHandler {

	private static final Logger LOG = Logger.getLogger(UpdateChecker.class.getName());
	private static final Pattern VERSION_PATTERN = Pattern.compile("version=([^&]*)");

	private String[] urls;
	private List<String> infoLines = new ArrayList<>();
    private String downloadUrl;
    private String latestVersion;

	public UpdateChecker(String[] urlsParam) {
		this.urls = urlsParam;
	}

    @Override
    public void execute() {
		enabled = false;
		description = null;
		infoLines.clear();

		fireProgress(15, getName(), Messages.getString("checkupdatedia.in.searching.update.service"));
		boolean wait = false;

		Calendar current = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
		String activeProduct = ProductInfo.getProduct();
		String showTechnicalInstance = ProductInfo.getInstallation();
		String version = ProductInfo.getIncarnation();
		String tt = Stuff.formatTimestamp(current.getTime());
		String key = getInstallationKey();
		String mac = Hmac.hmac("", MessageFormat.format("{0}#{1}#{2}#{3}#{4}", key, activeProduct, showTechnicalInstance, version, tt));
		String log = MessageFormat.format("?product={0}&version={1}&installation={2}&incarnation={3}&time={4}&hash={5}",
				activeProduct, key, showTechnicalInstance, version, tt, mac);

		// Die URLs werden der Reihe nach versucht, bis eine davon antwortet
		for (int index = 0; (!wait) && (index < urls.length); index++) {
			int progress = 15 + (int) ((double) (index + 1) / (double) urls.length);
			String url = urls[index] + "check" + log;

			try {

				List<String> lines = Stuff.readLines(new URL(url));
				if (lines.isEmpty()) {
					enabled = true;
					wait = true;
				} else if (lines.get(0).startsWith("error ")) {
					description = lines.get(0).substring("error ".length());
				} else {
					int size = lines.size() - 1;
					for (int infoIndex = 0; infoIndex < size; infoIndex++)
						infoLines.add(lines.get(infoIndex));
					// die letzte zeile hat die URL fuer den download
					final String string = lines.get(size);

                    latestVersion = extractVersion(string);
                    if (latestVersion==null)
                        throw new MalformedURLException("no version parameter");

                    if (isUpdateAvailable(latestVersion)) {
						if (string.startsWith("MANUAL_DOWNLOAD:")) {
							this.downloadUrl = "MANUAL_DOWNLOAD:";
						} else {
							this.downloadUrl = urls[index] + "download?" + string;
						}
					}
					else {
						enabled = true;
					}
					wait = true;
				}
				fireProgress(progress, getName(), Messages.getString("checkupdatedia.checking.version"));

			} catch (MalformedURLException ex) {
				LOG.log(Level.SEVERE, "Invalid update location URL", ex);
				description = Messages.getString("checkupdatedia.er.invalid.url", urls[index] + log);
			} catch (FileNotFoundException fnf) {
				LOG.log(Level.SEVERE, "file not found:" + fnf.getMessage());
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "Error on reading from URL " + url, e);

				skippable = true;
				String proxyHint = "";
				if (TlsConnectionHelper.hasProxy()) {
					proxyHint = "\n\n" + Messages.getString("checkupdatedia.er.network.error.proxy");

				}

				description = Messages.getString("checkupdatedia.er.network.error", e.getMessage() + proxyHint);
			}
		}
    }

    /**
     * @return true once the check found no newer version; false before the check, after an error
     *         and when an update is available
     */
    public boolean isUpToDate() {
        return isEnabled();
    }

    /**
     * @return why the check failed, or null if it did not
     */
    public String getError() {
        return getDescription();
    }

    public String getErrorMessage() {
        return getDescription();
    }

    /**
     * Returns whether the given version counts as an update. If so, the download URL is set;
     * otherwise the check is marked as passed.
     */
    protected boolean isUpdateAvailable(@NotNull String version) {
        return true;
    }

    @Nullable
    private String extractVersion(String string) {
        Matcher matcher = VERSION_PATTERN.matcher(string);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    @Override
	public List<String> getWarnings() {
		return infoLines;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	@Override
	public String getDetails() {
		return downloadUrl;
	}

	/**
	 * Hook to allow derived classes for introduction of extra version field in
	 * update check.
	 */
	protected String getInstallationKey() {
		return ProductInfo.getVersion();
	}
}
