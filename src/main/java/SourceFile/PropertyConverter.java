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
 * Base for migrating fach-level rows of the properties table into resultparam; subclasses decide
 * how a fachid maps to the evalid column via findCatalogId.
 */
public abstract class PropertyConverter {
    private final Connection con;
    private final SqlDialect dialect;

    PropertyConverter(Connection con, SqlDialect dialect){
        this.con=con;
        this.dialect=dialect;
    }

    /**
     * migrates properties with exact same key and values from fachs.
     * 
     * @param key the old property key
     * @param resultKey the new resultparam key
     * @param options options
     */
    void convert(String key, String resultKey ,ConvertOption... options){
        // Uses the canonical language, while every other overload here writes into the default
        // language.
        convertProperty(key,resultKey, Function.identity(), Language.CANONICAL_LANGUAGE,null,options);
    }

    /**
     * migrates boolean properties with exact same key and values from fachs.
     * 
     * @param key the old property key
     * @param resultKey the new resultparam key
     */
    void convert(String key, String resultKey){
        // This two-argument overload takes no options, so it always deletes the source rows, and
        // it converts values like convertBoolean.
        convertProperty(key,resultKey, this::toGermanBoolean, EvalResourceMigration.language ,null);
    }

    /**
     * convert form db true/false to ja/nein
     * @param key the old property key
     * @param resultKey the new resultparam key
     * @param options options
     */
    void convertBoolean(String key, String resultKey ,ConvertOption... options){
        convert(key,resultKey, this::toGermanBoolean,options);
    }

    /**
     * Accepts only the exact lowercase strings; any other value, such as "TRUE", aborts the whole
     * conversion with an exception.
     */
    private String toGermanBoolean(String val){
        if (val.equals("true")){
            return "ja";
        }else if (val.equals("false")){
            return "nein";
        }else{
            throw new IllegalArgumentException("bad boolean default property value: "+ val);
        }
    }


    /**
     * migrates properties with same key as value from fachs.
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
     * migrates properties with same key as value from fachs into the default language
     *
     *
     * @param key        the old property key
     * @param resultKey  the new resultparam key
     * @param options    optional values
     */
    void convertInDefaultLanguage(@NotNull String key, @NotNull String resultKey, ConvertOption... options) {
        convertProperty(key, resultKey, s -> s, EvalResourceMigration.language, null, options);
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
            // Statements are prepared once per call and reused for every selected row.
            PreparedStatement selectStatement = Migration.prepare(con, dialect, "SELECT fachid,value FROM properties " + "WHERE keyrep=?");
            PreparedStatement deleteStatement = Migration.prepare(con, dialect, "DELETE FROM properties " + "WHERE keyrep=? and fachid=?");
            PreparedStatement insertStatement = Migration.prepare(con, dialect, "INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified) VALUES (?,?,?,?,?,?)");
            // One timestamp per call, so all rows written by a single conversion share the same
            // lastmodified value.
            Timestamp ts = new Timestamp(System.currentTimeMillis());

            // An index is appended directly to the key, e.g. key "foo" with idx 2 selects keyrep
            // "foo2"; without an index the key is used as is.
            selectStatement.setString(1, idx == null ? sourceKey : sourceKey + idx);
            try (ResultSet rs = selectStatement.executeQuery()) {
                while (rs.next()) { // für jeden wert, ob eineR oder viele in properties
                    int fachid = rs.getInt(1);
                    // fachid 1 is treated as the global fach; with CONVERT_ONLY_FROM_GLOBAL_FACH
                    // all other rows are skipped for insert but may still be deleted below.
                    if (fachid == 1 || !ArrayUtils.contains(options, ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH)) { // tatsächlich von globalem fach ziehen?
                        String val = rs.getString(2);
                        // Null values are not copied, but the source row is still deleted unless
                        // an option prevents it.
                        if (val != null) {
                            // The catalog id looked up for the fach is what ends up in the evalid
                            // column.
                            int catId = findCatalogId(con, dialect, fachid);
                            insertStatement.setString(1, resultKey);
                            insertStatement.setString(2, language.getTwoLetterCode());
                            insertStatement.setInt(3, idx == null ? 0 : idx);
                            insertStatement.setString(4, valueConverter.apply(val));
                            insertStatement.setInt(5, catId);
                            insertStatement.setTimestamp(6, ts);
                            // Any insert not affecting exactly one row aborts the conversion; rows
                            // already written stay as they are unless the connection rolls back.
                            if (insertStatement.executeUpdate() != 1) {
                                throw conversionError(sourceKey, "insert failed");
                            }
                        }
                    }
                    // NO_DELETE keeps every row; NO_DELETE_FROM_GLOBAL_FACH keeps only the row
                    // with fachid 1.
                    if (!ArrayUtils.contains(options, ConvertOption.NO_DELETE) && (!ArrayUtils.contains(options, ConvertOption.NO_DELETE_FROM_GLOBAL_FACH) || fachid != 1)) {
                        deleteStatement.setString(1, idx == null ? sourceKey : sourceKey + idx);
                        deleteStatement.setInt(2, fachid);
                        deleteStatement.executeUpdate();
                    }
                }

            }
        } catch (SQLException e) {
            // Rethrows the checked SQLException unchanged without declaring it.
            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * Deletes the key for all fachs at once.
     */
    public static void deleteProperty(Connection con ,SqlDialect dialect ,@NotNull String key) throws SQLException {
        PreparedStatement deleteStatement = Migration.prepare(con, dialect, "DELETE FROM properties WHERE keyrep=?");
        deleteStatement.setString(1, key);
        deleteStatement.executeUpdate();
    }

    void deleteProperty(@NotNull String key) throws SQLException {
        deleteProperty(con ,dialect ,key);
    }

    @NotNull
    private IllegalStateException conversionError(@NotNull String key, String message) {
        return new IllegalStateException ("could not convert property '%s' to resultparam: %s".formatted(key, message));
    }

    /**
     * Maps a fachid to the id stored in resultparam.evalid.
     */
    protected abstract int findCatalogId(Connection con, SqlDialect dialect, int fachid) throws SQLException;
}
