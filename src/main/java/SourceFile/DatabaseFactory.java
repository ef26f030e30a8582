/*
 * Builds DatabaseConfig objects from configuration properties and caches the client and server
 * configurations in static fields. Each getter reads a property that holds a database name, and
 * createDatabase turns that name into db.<name>.* keys for URL, user, password, description, SSL
 * flag and TLS version. The getters are synchronized on the class, so concurrent first calls load
 * each field only once.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class DatabaseFactory {
    private static DatabaseConfig database;
    private static DatabaseConfig serverDatabase;

    /**
     * Each getter caches its own configuration in a separate field.
     */
    public static synchronized DatabaseConfig getClientDatabase() {
        if (database == null)
            database = loadDatabase("client.database");
        return database;
    }

    public static synchronized DatabaseConfig getServerDatabase() {
        if (serverDatabase == null)
            serverDatabase = loadDatabase("server.tellclient.database");
        return serverDatabase;
    }

    /**
     * The database the server tells its clients about, see {@link #getServerDatabase()}.
     */
    public static DatabaseConfig getConfig() {
        return getServerDatabase();
    }

    private static DatabaseConfig loadDatabase(String propertyName) {
        return createDatabase(Config.getValue(propertyName).trim());
    }

    public static DatabaseConfig createDatabase(String name) {
        String url = Config.getValue("db." + name + ".url");
        SqlDialect dialect = SqlDialect.forUrl(url);
        String lo = Config.getValue("db." + name + ".user");
        String pw = Config.getValue("db." + name + ".pass");
        // A blank password becomes the empty string; any other value is passed through Stuff's
        // decode before use.
        if (Stuff.isBlank(pw, true))
            pw = "";
        else
            pw = Stuff.getInstance().decode(pw);
        Config.getValue("db." + name + "results.url");
        String description = Config.getValue("db." + name + ".description");
        // Boolean.parseBoolean yields false for a missing key or for any text other than "true" in
        // any letter case.
        boolean ssl = Boolean.parseBoolean(Config.getValue("db." + name + ".ssl"));
        String tlsVersion = Config.getValue("db." + name + ".tlsversion");
        return new DatabaseConfig(name, description, lo, pw, url, dialect, ssl, tlsVersion);
    }
}
