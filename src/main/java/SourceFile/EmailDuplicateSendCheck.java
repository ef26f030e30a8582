/*
 * Finds addresses that already received a token for the given event and lets the user decide
 * whether to send to them again. checkAddresses replaces the per-address check: on one connection
 * it asks TokenMailLog about each address while reporting progress. It then lists the hits in a
 * confirmation dialog and drops them from goodAddresses if the user declines. The dialog wording
 * depends on an Initializer edition flag.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

public class EmailDuplicateSendCheck extends EmailCheck {
	
	private static final Logger LOGGER = Logger.getLogger(EmailDuplicateSendCheck.class.getName());
	
	private static final Database database = Initializer.getDbmsConfig();
	private Integer eventId;

	public EmailDuplicateSendCheck(Integer eventId) {
		super();
		this.eventId = eventId;
	}
	
	/** Not used, since checkAddresses is overridden. */
	@Override
	protected boolean checkAddress(String address, Set<String> invalidAddresses) {
		return false;
	}

	
	@Override
	protected String getCheckName() {
		return null;
	}

	@Override
	public void checkAddresses(final String[] addresses, final Set<String> goodAddresses,
			final ProgressReporter2 progress, final int from, final int to) throws DataException {
		
		// A fresh, collator-sorted set is made on each run, so hits from an earlier run are not
		// mixed in.
		invalidAddresses = new TreeSet<>(Messages.getCollator());
		// The counter starts at from and rises by one per address against the total to; for
		// example, from 10 with 5 addresses reports 10 to 14.
		int i = from;
		Connection connection = null;
		SQLException caught = null;
		try {			
			connection = database.connect(getClass());		
			
			for (String address : addresses) {
				progress.checkCanceled();
				progress.fireProgress(i++, to, "E-Mail-Adressen prüfen", "Prüfe " + address);
				if(TokenMailLog.hasTokenForEmail(connection, address, eventId))
					invalidAddresses.add(address);
			}
			
			if (!invalidAddresses.isEmpty()) {
				final StringBuilder addressBuilder = new StringBuilder();
				appendErrors(addressBuilder);
				final String event, token, tokens;
				if(Initializer.isQuestorPro()) {
					event = "Befragung(en)";
					token = "Kennwort";
					tokens = "Kennwörter";
				} else {
					event = "Veranstaltung(en)";
					token = "Token";
					tokens = token + "s";
				}
				// If the user does not confirm, all already-served addresses are removed from
				// goodAddresses; confirming keeps them.
				if(!SwingHelpers.showConfirmDialog(tokens + " wirklich doppelt versenden?", ("Folgenden E-Mail-Adressen wurde bereits ein für genau diese " + event + " gültiges " + token + " zugesendet.\n"+
						"Wollen Sie auch diesen E-Mail-Adressen wirklich neue " + tokens + " senden?\n" + addressBuilder)))
					goodAddresses.removeAll(invalidAddresses);
				// Emptied after the decision in both cases.
				invalidAddresses.clear();
			} 
			connection.commit();
		}
		catch (SQLException e) {
			caught = e;
			throw new DataException(e.getCause());
		}
		finally {
			database.releaseConnection(connection, caught);
		}
	}

}
