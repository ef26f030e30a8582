/*
 * Builds two maps of mail-log entries for one evaluation, keyed by e-mail address joined with
 * token: tokens used in a course go into the attended map, the rest into the unattended map.
 * getMailLogs calls load(), which runs loadData. The maps are only filled in the pro edition with
 * the token mail log feature and for anonymous participants without groups. Rows come ordered by
 * mail date, so each entry's note ends up describing the latest mail. Nothing is written back:
 * saveData and deleteRows do nothing.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.util.HashMap;

class AnonymousParticipantMailLog extends LoadableEntity<Evaluation, Object> {
	private HashMap<String, MailLogEntry> attendedLogs = new HashMap<>();
	private HashMap<String, MailLogEntry> unattendedLogs = new HashMap<>();

	AnonymousParticipantMailLog(Evaluation evaluation) {
		super(evaluation);
	}

	/**
	 * Returns the live map object, which each loadData run refills in place.
	 */
	HashMap<String, MailLogEntry> getMailLogs(boolean attended) {
		load();

		if (attended) {
			return attendedLogs;
		}
		else {
			return unattendedLogs;
		}
	}

	@Override
	protected boolean loadData(Object config) {
		// Returning true without touching the maps leaves them empty, or as last filled, instead
		// of reporting a failure.
		if (!Initializer.isProEdition() || !Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
			return true;
		}

		if (entity.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) {
			return true;
		}

		// Cleared so that a reload keeps no entries from an earlier run.
		attendedLogs.clear();
		unattendedLogs.clear();

		// Compared below. At or above the minimum count of online responses, attended entries get
		// the attended message. Below it they get no message in the first branch and the too-few
		// message in the second.
		int minOnlineCount = TokenMailLog.getMinMailCount2(entity);
		int onlineCount = entity.countByResponseType(ResponseCountType.ONLINE);

		// Two query strategies: a single LEFT JOIN that sorts rows by course id, or two queries
		// split by whether the token was used in this evaluation's courses.
		if (Initializer.getDbmsSettings().isEnabled()) {
			// Mailadressen-Definition angereichert mit Mailproto-Einträgen
			try (AbstractQuery statement = loaderCache.createStatement(
					"SELECT emailaddress, token.textrep, logparameter, maildate, " +
							" veranstaltungid " +
							"FROM eval2domain " +
							"  JOIN token ON token.authdomainid=eval2domain.authdomainid " +
							"  JOIN tokenmaillog ON tokenmaillog.token=token.textrep " +
							"  LEFT JOIN wurdebenutzt ON wurdebenutzt.token=token.textrep " +
							"WHERE evalid=? " +
							"ORDER BY maildate")
			) {
				statement.setIntParam(1, entity.getId());

				final ResultSetWrapper set = statement.executeQuery();
				// On a query error the maps stay cleared or partly filled, and loadData returns
				// false.
				if (statement.hasError()) {
					return false;
				}

				while (set.next()) {
					String adr = Stuff.getInstance().convert(set.getString(1));
					String token = set.getString(2);
					int status = set.getInt(3);
					String maildate = TokenMailLog.DATE_FORMAT.format(set.getTimestamp(4));
					Integer courseid = set.getNullableInt(5);

					MailLogEntry entry;
					// A null course id (no wurdebenutzt row) or 0 puts the entry into the
					// unattended map.
					if ((courseid != null) && (courseid != 0)) {
						// The address+token key merges repeated log rows for one token into one
						// entry; a token used in several courses gets one message per course.
						entry = attendedLogs.get(adr + token);

						final Course course = Course.loadFromDB2(courseid);

						if (entry == null) {
							entry = new MailLogEntry(adr, token);
							attendedLogs.put(adr + token, entry);
						}

						if (onlineCount >= minOnlineCount) {
							entry.putMessage(
									course, Messages.getString("anonymousparticipantemaillog.info.attended"));
						}
					}
					else {
						entry = unattendedLogs.get(adr + token);
						if (entry == null) {
							entry = new MailLogEntry(adr, token);
							unattendedLogs.put(adr + token, entry);
						}
					}

					// logparameter 0 picks the sent-time note and any other value the
					// reminding-time note; since rows come by ascending maildate, the last setNote
					// wins.
					if (status == 0) {
						entry.setNote(Messages.getString("anonymousparticipantemaillog.status.senttime", maildate));
					}
					else {
						entry.setNote(Messages.getString("anonymousparticipantemaillog.status.remindingtime", maildate));
					}
				}

				return true;
			}
		}
		else {
			// Mailadressen-Definition angereichert mit Mailproto-Einträgen
			try (AbstractQuery statement = loaderCache.createStatement(
					"SELECT emailaddress, token.textrep, logparameter, maildate, " +
							" veranstaltungid " +
							"FROM eval2domain, token, tokenmaillog, wurdebenutzt " +
							"WHERE eval2domain.evalid=? " +
							"AND token.authdomainid=eval2domain.authdomainid " +
							"AND tokenmaillog.token=token.textrep " +
							"AND token.textrep=wurdebenutzt.token " +
							"AND tokenmaillog.token " +
							"IN (SELECT token FROM wurdebenutzt WHERE veranstaltungid " +
							" IN (SELECT id FROM veranstaltung WHERE evalid=?)) " +
							"ORDER BY maildate")
			) {
				statement.setIntParam(1, entity.getId());
				// Both placeholders take the evaluation id: one for eval2domain, one for the
				// course subquery.
				statement.setIntParam(2, entity.getId());

				final ResultSetWrapper set = statement.executeQuery();
				if (statement.hasError()) {
					return false;
				}

				while (set.next()) {
					String adr = Stuff.getInstance().convert(set.getString(1));
					String token = set.getString(2);
					int status = set.getInt(3);
					String maildate = TokenMailLog.DATE_FORMAT.format(set.getTimestamp(4));

					final Integer vid = set.getInt(5);

					final Course course = Course.loadFromDB2(vid);

					MailLogEntry entry = attendedLogs.get(adr + token);
					if (entry == null) {
						entry = new MailLogEntry(adr, token);
						attendedLogs.put(adr + token, entry);
					}

					if (onlineCount < minOnlineCount) {
						entry.putMessage(
								course, Messages.getString("anonymousparticipantemaillog.info.toofewparticipations"));
					}
					else {
						entry.putMessage(
								course, Messages.getString("anonymousparticipantemaillog.info.attended"));
					}


					if (status == 0) {
						entry.setNote(Messages.getString("anonymousparticipantemaillog.status.senttime", maildate));
					}
					else {
						entry.setNote(Messages.getString("anonymousparticipantemaillog.status.remindingtime", maildate));
					}
				}
			}

			// Mailadressen-Definition angereichert mit Mailproto-Einträgen
			try (AbstractQuery statement = loaderCache.createStatement(
					"SELECT emailaddress, token.textrep, logparameter, maildate FROM eval2domain, token, tokenmaillog " +
							"WHERE eval2domain.evalid=? " +
							"AND token.authdomainid=eval2domain.authdomainid " +
							"AND tokenmaillog.token=token.textrep " +
							"AND tokenmaillog.token " +
							"NOT IN (SELECT token FROM wurdebenutzt WHERE veranstaltungid " +
							" IN (SELECT id FROM veranstaltung WHERE evalid=?)) " +
							"ORDER BY maildate"
			)) {
				statement.setIntParam(1, entity.getId());
				statement.setIntParam(2, entity.getId());

				final ResultSetWrapper set = statement.executeQuery();
				if (statement.hasError()) {
					return false;
				}

				while (set.next()) {
					String adr = Stuff.getInstance().convert(set.getString(1));
					String token = set.getString(2);
					int status = set.getInt(3);
					String maildate = TokenMailLog.DATE_FORMAT.format(set.getTimestamp(4));

					MailLogEntry entry = unattendedLogs.get(adr + token);
					if (entry == null) {
						entry = new MailLogEntry(adr, token);
						unattendedLogs.put(adr + token, entry);
					}


					if (status == 0) {
						entry.setNote(Messages.getString("anonymousparticipantemaillog.status.senttime", maildate));
					}
					else {
						entry.setNote(Messages.getString("anonymousparticipantemaillog.status.remindingtime", maildate));
					}
				}
			}
		}


		return true;
	}


	/**
	 * Nothing to persist; the maps are rebuilt from the database on each load.
	 */
	@Override
	public boolean saveData() {
		return true;
	}

	/**
	 * No rows belong to this log, so deletion does nothing.
	 */
	@Override
	protected void deleteRows(Connection con) {
	}
}
