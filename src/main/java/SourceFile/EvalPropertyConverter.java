package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.function.Function;

import lombok.Lombok;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Eval-level counterpart of PropertyConverter, reading evalproperties and writing the evalid
 * unchanged into resultparam.
 */
public class EvalPropertyConverter {
    private final Connection con;
    private final SqlDialect dialect;

    EvalPropertyConverter(Connection con, SqlDialect dialect){
        this.con=con;
        this.dialect=dialect;
    }


    /**
     * migrates properties with same key as value from evals.
     *
     *
     * @param key        the old property key
     * @param resultKey  the new resultparam key
     * @param options    optional values
     */
    void convert(@NotNull String key, @NotNull String resultKey, @NotNull Function<String,String> valueConverter, ConvertOption... options) {
        convertProperty(key, resultKey, valueConverter, EvalResourceMigration.language, null, options);
    }



    /**
     * migrates properties with same key as value from evals into the default language
     *
     *
     * @param key        the old property key
     * @param resultKey  the new resultparam key
     * @param options    optional values
     */
    void convert(@NotNull String key, @NotNull String resultKey, ConvertOption... options) {
        convertProperty(key, resultKey, Function.identity(), EvalResourceMigration.language, null, options);
    }

    /**
     * migrates boolean properties with same key as value from evals into the default language
     *
     *
     * @param key        the old property key
     * @param resultKey  the new resultparam key
     * @param options    optional values
     */
    void convertBoolean(@NotNull String key, @NotNull String resultKey, ConvertOption... options) {
        // Unlike PropertyConverter.toGermanBoolean, this is case-insensitive and maps every value
        // other than "true" to "nein" instead of failing.
        convertProperty(key, resultKey, v -> v.equalsIgnoreCase("true") ? "ja" : "nein", EvalResourceMigration.language, null, options);
    }


    /**
     * Converts single property values to resultparam entries.
     *
     * @param sourceKey     the source key
     * @param resultKey     the target key
     * @param valueConverter used to modify values before writing
     * @param language      the (translation) language
     * @param idx           the index or null for default index
     * @param options       additional options
     */
    void convertProperty(@NotNull String sourceKey, @NotNull String resultKey, @NotNull Function<String,String> valueConverter, @NotNull Language language, @Nullable Integer idx, ConvertOption... options) {
        try {
            PreparedStatement selectStatement = Migration.prepare(con, dialect, "SELECT evalid,value FROM evalproperties WHERE keyrep=?");
            PreparedStatement deleteStatement = Migration.prepare(con, dialect, "DELETE FROM evalproperties WHERE keyrep=? and evalid=?");
            PreparedStatement insertStatement = Migration.prepare(con, dialect, "INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified) VALUES (?,?,?,?,?,?)");
            // Shared by all rows of this call, so they get the same lastmodified.
            Timestamp ts = new Timestamp(System.currentTimeMillis());

            // With an index the key gets it appended, e.g. "foo" and 3 give "foo3".
            selectStatement.setString(1, idx == null ? sourceKey : sourceKey + idx);
            try (ResultSet rs = selectStatement.executeQuery()) {
                while (rs.next()) { // für jeden wert, ob einer oder viele in properties
                    int evalid = rs.getInt(1);
                    String val = rs.getString(2);
                    // Null values are skipped for insert but their rows are still deleted unless
                    // NO_DELETE is given.
                    if (val != null) {
                        insertStatement.setString(1, resultKey);
                        insertStatement.setString(2, language.getTwoLetterCode());
                        insertStatement.setInt(3, idx == null ? 0 : idx);
                        insertStatement.setString(4, valueConverter.apply(val));
                        insertStatement.setInt(5, evalid);
                        insertStatement.setTimestamp(6, ts);
                        // A row count other than one aborts the remaining conversion.
                        if (insertStatement.executeUpdate() != 1) {
                            throw conversionError(sourceKey, "insert failed");
                        }
                    }
                    // Only NO_DELETE is honored here; the global-fach options have no effect on
                    // evalproperties.
                    if (!ArrayUtils.contains(options, ConvertOption.NO_DELETE)) {
                        deleteStatement.setString(1, idx == null ? sourceKey : sourceKey + idx);
                        deleteStatement.setInt(2, evalid);
                        deleteStatement.executeUpdate();
                    }
                }
            }
        } catch (SQLException e) {
            // Propagates the SQLException undeclared.
            throw Lombok.sneakyThrow(e);
        }
    }


    @NotNull
    private IllegalStateException conversionError(@NotNull String key, String message) {
        return new IllegalStateException ("could not convert evalproperty '%s' to resultparam: %s".formatted(key, message));
    }
}
