package SourceFile;

/**
 * A mail dialog that sends tokens of one auth domain; the mail editor asks it for that domain to
 * check for addresses that already got a token of it.
 */
public interface ValuationMailCallback {

	/**
	 * @return the auth domain whose tokens the dialog mails
	 */
	AuthDomain getValuationSource();
}
