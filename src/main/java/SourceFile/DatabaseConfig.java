package SourceFile;

import com.zaxxer.hikari.HikariConfig;

import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Database user, password, host, db, and tls parameters.
 */
public class DatabaseConfig {
	private final String name;
	private final String host;
	private final String user;
	private final String password;
	private final String database;
	private final SqlDialect settings;
	private final boolean extraEnabled;
	private final String options;

	/**
	 * Ctor.
	 * @param host Host.
	 * @param user User.
	 * @param database Database.
	 * @param password Password.
	 * @param name Name of the DB.
	 * @param settings Vendor specific adjustments.
	 * @param options Connect options.
	 */
	public DatabaseConfig(@NonNls String name, String host, @NonNls String user, String password, String database, SqlDialect settings, boolean extraEnabled,
			@NonNls @Nullable String options) {
		this.host = host;
		this.user = user;
		this.database = database;
		this.password = password;
		this.name = name;
		this.extraEnabled = extraEnabled;
		this.settings = settings;
		// The stored options are the result of the TLS resolution, not the raw options passed in.
		this.options = TlsContextFactory.resolveTlsVersion(options);
	}

	public boolean isExtraEnabled() {
		return extraEnabled;
	}

	/**
	 * Whether the connection is encrypted; the same flag as {@link #isExtraEnabled()}.
	 */
	public boolean isSsl() {
		return extraEnabled;
	}

	public String getOptions() {
		return options;
	}

	public String getHost() {
		return host;
	}

	/** The password is stored in plain text and should not be displayed anywhere for security reasons. */
	public String getPassword() {
		return password;
	}

	public String getDatabase() {
		return database;
	}


	public String getUser() {
		return user;
	}

	public Properties toProperties() {
		Properties p = new Properties();
		p.put("user", user);
		p.put("password", password);
		// charSet and the credentials are set before the dialect extras; tcpKeepAlive is set
		// afterwards, so an extra with the same key cannot override it.
		p.put("charSet", "UNICODE");
		if (extraEnabled)
			p.putAll(settings.dataSourceProperties());
		p.put("tcpKeepAlive", "true");
		return p;
	}

	public SqlDialect getSettings() {
		return settings;
	}

	/**
	 * Same as {@link #getSettings()}.
	 */
	public SqlDialect getDialect() {
		return settings;
	}

	/**
	 * Same as {@link #getSettings()}: the dialect of the database's kind, by which its schema is
	 * created.
	 */
	public SqlDialect getDatabaseType() {
		return settings;
	}

	/**
	 * Same as {@link #getSettings()}: the dialect through which the database's sequences are set.
	 */
	public SqlDialect getSequences() {
		return settings;
	}

	/**
	 * @return the JDBC URL, the same as {@link #getDatabase()}
	 */
	public String getUrl() {
		return database;
	}

	/**
	 * @return the name of the database
	 */
	public String getDatabaseName() {
		return name;
	}

	public String getDriverName() {
		return settings.driverClassName();
	}

	/**
	 * Applies the specific connection details to the hikari configuration.
	 * @param connectOptions Advanced connect options.
	 * @param conf Hikari configuration.
	 */
	void applyConfig(Map<String, String> connectOptions, HikariConfig conf) {
		// The caller's connect options go in first, and when extras are enabled the dialect
		// defaults are applied after them, so on a shared key the dialect value is the one kept.
		settings.applyDataSourceProperties(connectOptions, conf);
		if (extraEnabled)
			settings.applyDataSourceProperties(settings.dataSourceProperties(), conf);
	}
}
