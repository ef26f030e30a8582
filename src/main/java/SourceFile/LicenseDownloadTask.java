/*
 * Sends a code and extra name/value parameters to a configured URL and keeps the plain-text reply,
 * reporting progress as an action task. The setters for URL, code and parameters must all be
 * called before execute. Execute builds the query string, reads the whole response and stores it
 * for getResult2. A reply beginning with "ERROR" is thrown as a DetailedException instead.
 * Encoding, URL and I/O failures are each wrapped in a DetailedException with their own message
 * key.
 */
package SourceFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

public class LicenseDownloadTask extends ActionTask {

	private String result;

	private String code;

	private String url;

	/**
	 * Each entry is a name/value pair: index 0 is the name and index 1 the value, so every array
	 * needs at least two elements.
	 */
	private Vector<String[]> params;
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setParams(Vector<String[]> params) {
		this.params = params;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void execute() throws DetailedException {

		try {
			fireProgress(60.0, 100.0, Messages.getString("licdiaonlineact.wt"), Messages.getString("licdiaonlineact.in"));

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(url);
			stringBuilder.append("?plain=true&code=");
			// URLEncoder.encode throws NullPointerException on a null code, and a null params
			// vector fails in the loop below; neither case becomes a DetailedException.
			stringBuilder.append(URLEncoder.encode(code, "UTF-8"));

			for (String[] param : params) {
				stringBuilder.append("&");
				stringBuilder.append(URLEncoder.encode(param[0], "UTF-8"));
				stringBuilder.append("=");
				stringBuilder.append(URLEncoder.encode(param[1], "UTF-8"));
			}

			HttpURLConnection conn = (HttpURLConnection) TlsConnectionHelper.openConnection(new URL(stringBuilder.toString()), false);

			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			StringBuilder sb = new StringBuilder();
			String line = reader.readLine();

			while (line != null) {
				sb.append(line);
				// Every line, the last included, gets a trailing newline, so a non-empty reply
				// always ends with "\n".
				sb.append("\n");
				line = reader.readLine();
			}

			// This local shadows the field; the field is set only on success.
			String result = sb.toString();

			if (result.startsWith("ERROR")) {
				// Skips "ERROR" plus one separator character, e.g. "ERROR bad code\n" yields "bad
				// code\n"; the trailing newline keeps the reply at least six characters long.
				throw new DetailedException(result.substring("ERROR".length() + 1));
			} else {
				this.result = result;
			}
		} catch (UnsupportedEncodingException e) {
			throw new DetailedException(Messages.getString("licdiaonline.er.encoding", e.getMessage()), e);
		} catch (MalformedURLException e) {
			throw new DetailedException(Messages.getString("licdiaonline.er.url", e.getMessage()), e);
		} catch (IOException e) {
			throw new DetailedException(Messages.getString("licdiaonline.er.network", e.getMessage()), e);
		}
	}

	@Override
	public String getName() {
		return Messages.getString("licdiaonline.ti");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * Null until execute has completed without an error reply.
	 */
	public String getResult2() {
		return result;
	}

}
