package de.talvano.zensus.db.migrations;

import SourceFile.Migration;
import SourceFile.MigrationContext;
import SourceFile.SqlDialect;
import SourceFile.TransportSecurity;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;
import com.esotericsoftware.jsonbeans.OutputType;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Uebernimmt die Portal-E-Mail-Einstellungen aus Zensus 6.1 als neuen Eintrag in der Tabelle mailsetting.
 */
public class DbMigratePortalMailSettings2 extends Migration
{
	@Override
	public String getName()
	{
		return "migrate_portalmail_settings_2";
	}

	@Override
	public Date getDate()
	{
		// The date orders this migration among the others.
		return new GregorianCalendar(2021, Calendar.JUNE, 4, 16, 0).getTime();
	}

	@SuppressWarnings("SpellCheckingInspection")
	@Override
	@SneakyThrows
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext mc)
	{
		// ist dies eine Connection auf eine Zensus-DB?
		if (!Initializer.isUnizensusConnection(connection))
		{
			return;
		}

		// wird schon von unizensus verwendet?
		int existingMailSettingId = -1;
		// A non-empty value here is parsed as an int, so a non-numeric entry ends the migration
		// with a NumberFormatException before anything is deleted.
		try (final ResultSet rs = super.executeQuery3(
				connection,
				dialect,
				"SELECT value FROM resultparam WHERE keyrep='webMailSettingId' AND lang='de'"))
		{
			if (rs.next())
			{
				final String value = rs.getString(1);
				// kein Wert bzw. leer ist hier dasselbe
				if (!Stuff.isEmpty(value, true))
				{
					existingMailSettingId = Integer.parseInt(value);
				}
			}
		}

		// Any early return or exception below still runs the finally block, so the old properties
		// entry is removed even when nothing is copied.
		try
		{
			// ist schon was drin?
			if (existingMailSettingId > 0)
			{
				// dann haben wir wohl schon was übernommen
				return;
			}

			// wo sind die E-Mail-Einstellungen?
			final PortalMailSettings portalMailSettings;
			try (final ResultSet rs = super.executeQuery3(
					connection,
					dialect,
					"SELECT value FROM properties WHERE fachid=1 AND keyrep='z61.portalmail.settings'"))
			{
				// No properties row means nothing to copy; the finally block still issues the
				// delete, which then matches no row.
				if (!rs.next())
				{
					portalMailSettings = null;
				}
				else
				{
					final Json json = new Json(OutputType.json);
					final String jsonString = rs.getString(1);
					portalMailSettings = json.fromJson(PortalMailSettings.class, jsonString);
				}
			}

			if (portalMailSettings != null)
			{
				// es ist was drin -> wir müssen werten

				// neuen Primary Key errechnen lassen
				final int primKey = dialect.nextSequenceValueOn(connection, "mailsettingseq");

				// Map aus Konfigurationseinstellungen fuellen
				final Map<String, String> configProperties = new HashMap<>();
				configProperties.put("uz.betreuer.senderaddress", portalMailSettings.senderAddr);
				configProperties.put("uz.betreuer.sendername", null);
				configProperties.put("uz.betreuer.signature", null);
				configProperties.put("mail_use_smtp_auth", portalMailSettings.useAuth ? "true" : "false");
				// Throws NullPointerException if the stored JSON has no encryption field; the
				// properties row is deleted anyway.
				configProperties.put("trans_sec", portalMailSettings.encryption.getKey());
				configProperties.put("mail_user_name", portalMailSettings.userName);
				configProperties.put("mailserver", portalMailSettings.smtpServer);
				// A missing port becomes the string "null", because String.valueOf on a null
				// Integer yields that text.
				configProperties.put("mailserver.port", String.valueOf(portalMailSettings.smtpPort));
				configProperties.put("mail_smtp_pass", portalMailSettings.smtpPass);
				configProperties.put("mail.smtp.connectiontimeout", portalMailSettings.connTimeout);
				configProperties.put("mail.smtp.timeout", portalMailSettings.smtpTimeout);
				final String configString = Stuff.mapToString(configProperties);

				try (
						final PreparedStatement insertStmt = super.prepare(
								connection,
								dialect,
								"INSERT INTO mailsetting (id,fachid,name,lastsuccessful,lastchanged,config,note,benutzerid) VALUES (?,1,?,?,?,?,?,?)");
						final PreparedStatement insertParamStmt = super.prepare(
								connection,
								dialect,
								"INSERT INTO resultparam (keyrep,lang,idx,value,evalid,lastmodified) VALUES ('webMailSettingId','de',0,?,?,?)"))
				{
					// neuen E-Mail Accounteintrag einfuegen
					insertStmt.setInt(1, primKey); // id
					insertStmt.setString(2, "Portal E-Mail Einstellungen"); // name

					insertStmt.setNull(3, Types.TIMESTAMP); // keine lastsuccessful, weil noch nicht gemailt wurde
					insertStmt.setTimestamp(4, Timestamp.from(Instant.now())); // lastchanged
					insertStmt.setString(5, configString); // konfiguration zu der eben aufgebauten Map

					// Beschreibungsnotiz, dass wir diese E-Mail Settings als Portal E-Mail Einstellungen gefunden haben
					insertStmt.setString(6, "E-Mail Einstellungen, die für das Portal benutzt werden. " +
							"Übernommen aus Zensus 6.1");
					insertStmt.setNull(7, Types.INTEGER); // kein Ersteller (DB Migration)
					insertStmt.executeUpdate();

					// passende Evaluation mit name=storage, fachid=1 und globalEvalId is null suchen und prim key holen
					final int storageEvalId;
					try (final ResultSet rs = super.executeQuery3(
							connection,
							dialect,
							"SELECT id FROM evaluation WHERE name='storage' AND fachid=1 " +
									"AND globalevalid IS NULL " +
									"ORDER BY id"))
					{
						// The result of next() is ignored, so without a storage evaluation getInt
						// fails and the mailsetting row stays inserted without its resultparam
						// link. With several matches, ORDER BY id picks the lowest id.
						rs.next();
						storageEvalId = rs.getInt(1);
					}

					// das ist lastchanged auf DB-Seite
					final Timestamp now;
					// The resultparam timestamp comes from the database clock, while
					// mailsetting.lastchanged above uses the JVM clock.
					try (final ResultSet rs = super.executeQuery3(connection, dialect, dialect.currentTimestampSql()))
					{
						rs.next();
						now = rs.getTimestamp(1);
					}

					// mailsetting als resultparam inserten
					insertParamStmt.setInt(1, primKey);
					insertParamStmt.setInt(2, storageEvalId);
					insertParamStmt.setTimestamp(3, now);
					insertParamStmt.executeUpdate();
				}
			}
		}
		finally
		{
			// auf jeden fall die Einstellungen aus den Properties loeschen
			super.executeUpdate3(
					connection,
					dialect,
					"DELETE FROM properties WHERE fachid=1 AND keyrep='z61.portalmail.settings'");
		}
	}

	/**
	 * Sie wird verwendet, um Mailsettings aus Zensus 6.1 lesen zu können.
	 */
	@SuppressWarnings("unused")
	static class PortalMailSettings implements JsonSerializable
	{
		boolean useAuth;
		TransportSecurity encryption;
		String userName;
		String smtpServer;
		Integer smtpPort;
		String smtpPass;
		String connTimeout;
		String smtpTimeout;
		String senderAddr;

		/**
		 * Kept private so that only the JSON library creates instances, through reflection.
		 */
		private PortalMailSettings()
		{
		}

		@Override
		public void write(Json json)
		{
			json.writeFields(this);
		}

		@Override
		public void read(Json json, JsonValue jsonValue)
		{
			json.readFields(this, jsonValue);
		}
	}
}
