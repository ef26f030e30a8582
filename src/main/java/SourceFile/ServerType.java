/*
 * Two server kinds, HTTPS and SMTP, each of which returns its display label from toString.
 */
package SourceFile;

public enum ServerType {
	HTTPS("Webserver (https)"),
	SMTP("Mailserver (smtp)");

	private String label;

	private ServerType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

}
