package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"CallToDriverManagerGetConnection", "ConstantConditions", "RedundantSuppression"})
public abstract class Migration implements Comparable{
    private static final @NonNls String CATID_TO_QUESTIONBLOCK = "catid_to_questionblock";

    /**
     * returns the (canonical) name of the migration - this is stored in the db after the migration is executed
     *
     * @return the name of this migration
     */
    @NonNls
    public abstract String getName();

    /**
     * returns the date used for sorting migrations.
     *
     * @return date value used for sorting
     */
    @SuppressWarnings("BoundedWildcard")
    public abstract Date getDate();

    /**
     * actual migration to execute.
     *
     * @param con database connection used for migration
     * @param dialect dialect to use
     * @param migrationContext context values for migrations (see {@link MigrationContext})
     * @throws SQLException may be thrown
     */
    public abstract void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException;

    /**
     * Returns {@code true} if this migration has already been applied.
     *
     * @return {@code true} if migration has already been applied
     */
    public boolean isApplied() {
        // Applied migrations are recorded as property "dbschema.mig.<name>" on the root fach.
        try (AbstractQuery stmt = Initializer.getDbmsConfig().prepareStatement("SELECT keyrep FROM properties WHERE keyrep=? AND fachid=" + Area2.ROOT_ID)) {
            stmt.setString(1, "dbschema.mig." + getName());
            return stmt.executeQuery().next();
        }
    }

    /**
     * Compares migrations against another by looking at date and name.
     *
     * @param other the migration to comapre to
     * @return int that is negative if this migrations is less than a date or one with the same date that is alphabetically first.
     */
    public int compareMigration(@NotNull Migration other) {
        // Orders by date first; the collated name only breaks ties between migrations of the same
        // date.
        int res = getDate().compareTo(other.getDate());
        if (res == 0) {
            return Messages.compareCollated(getName(), other.getName());
        } else {
            return res;
        }
    }

    protected static PreparedStatement prepare(Connection con, SqlDialect dialect, @NonNls String sql) throws SQLException {
        // Every SQL string passes through the dialect rules before it is prepared.
        return con.prepareStatement(dialect.applyRules(sql));
    }

    protected static int executeUpdate3(Connection con, SqlDialect dialect, @NonNls String sql) throws SQLException {
        try (Statement statement = con.createStatement()) {
            return statement.executeUpdate(dialect.applyRules(sql));
        }
    }

    protected static ResultSet executeQuery3(Connection con, SqlDialect dialect, @NonNls String sql) throws SQLException {
        // The Statement is not closed here; it stays open as long as the returned ResultSet is in
        // use.
        return con.createStatement().executeQuery(dialect.applyRules(sql));
    }


    public String getDisplayName() {
        return getName();
    }


    protected static boolean isRecorded(Connection con, SqlDialect dialect, @NonNls String migrationName) throws SQLException {
        try (
                var statement = prepare(con, dialect, "SELECT * FROM properties WHERE keyrep=?")
        ) {
            // Unlike isApplied, this matches the record under any fachid.
            statement.setString(1, "dbschema.mig." + migrationName);
            try (var rs = statement.executeQuery()) {
                return rs.next();
            }
        }
    }


    /**
     * Kann die catid zu einer questionblock id finden.
     *
     * @param con         die verbindung
     * @param dialect     der dialekt
     * @param questionblockId die blockid
     * @return die catid oder 0 wenn keine gefunden
     * @throws SQLException bei datenbankfehlern
     */
    protected static int findCatalogId(Connection con, SqlDialect dialect, int questionblockId) throws SQLException {
        //Hatten wir questionblock migration schon durch (dann gibts nämlich questionblock.catid)
        if (isRecorded(con, dialect, CATID_TO_QUESTIONBLOCK)) {
            // After that migration has been recorded, the catalog id is read directly from the
            // block.
            try (PreparedStatement statement = prepare(con, dialect, "SELECT catid FROM questionblock WHERE id=?")) {
                statement.setInt(1, questionblockId);
                try (ResultSet rs = statement.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    } else {
                        return 0;
                    }
                }
            }
        } else {
            // Otherwise walk up the parentid chain until a block without a parent is reached,
            // which is then looked up as a catalog's top block.
            int curid = questionblockId;
            // entweder hat questionblockId einen blocktyp oder wir müssen nach oben
            // gucken bis wir einen blocktyp finden
            try (PreparedStatement statement = prepare(con, dialect, "SELECT parentid FROM questionblock WHERE id=? AND parentid IS NOT NULL")) {
                // Terminates only if the parent chain ends; a cycle in parentid would loop
                // forever.
                for (; ; ) {
                    statement.setInt(1, curid);
                    try (ResultSet rs = statement.executeQuery()) {
                        if (rs.next()) {
                            curid = rs.getInt(1);
                        } else {
                            //curid ist blocktyp
                            break;
                        }
                    }
                }
            }

            //hier wären wir, wenn wir einen blocktyp curid haben
            // testew evtl. noch auf nicht 0/null?
            try (PreparedStatement statement = prepare(con, dialect, "SELECT id FROM fragenkatalog WHERE topblockid=?")) {
                statement.setInt(1, curid);
                try (ResultSet rs = statement.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    } else {
                        // 0 means no catalog has this top block.
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * get additional migration description.
     *
     * @return additional migration descriptions or null if no more details are provided
     */
    @Nullable
    public String getDescription(Connection con, SqlDialect dialect) {
        return null;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Throws ClassCastException if the argument is not a Migration.
        return compareMigration((Migration)o);
    }
}
