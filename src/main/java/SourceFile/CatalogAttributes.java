package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Logger;

/**
 * Attribute store for a Catalog. It stores Attributes of the following types:
 * <br>
 * <ul>
 *  <li>String</li>
 *  <li>int</li>
 *  <li>double</li>
 *  <li>date</li>
 * </ul>
 *
 * There is a storage table for each type, these are filled upon a call of
 * {@link #saveData()}. {@link #loadData(Object)} fills the stores used internally.
 *
 */
public class CatalogAttributes extends LoadableEntity<FragenkatalogQuestionCatalog, Object> {
    /**
     * Shared logger, also used by AttributeMap to report over-long keys on insert.
     */
    static final Logger log = Logger.getLogger(CatalogAttributes.class.getName());

    /**
     * The codecs hold no per-instance state, so one instance of each serves every catalog.
     */
    private static final StringAttributeCodec stringCodec;
    private static final DateAttributeCodec dateCodec;
    private static final DoubleAttributeCodec doubleCodec;
    private static final IntAttributeCodec intCodec;

    /**
     * Cache and dirty map for string attributes.
     */
    private final AttributeMap<String> stringValues;

    /**
     * Cache and dirty map for date attributes.
     */
    private final AttributeMap<Date> dateValues;

    /**
     * Cache and dirty map for double attributes. NaN is mapped to null
     * and back to NaN.
     */
    private final AttributeMap<Double> doubleValues;

    /**
     * Cache and dirty map for int attributes.
     */
    private final AttributeMap<Integer> intValues;

    /**
     * Field types whose values live in the string table; SELECTION is stored as text.
     */
    private static final HashSet<FieldType> stringTypes = new HashSet<FieldType>(Arrays.asList(FieldType.STRING, FieldType.TEXT, FieldType.SELECTION));
    /**
     * MULTI_SELECTION is kept in the int table alongside INT.
     */
    private static final HashSet<FieldType> intTypes = new HashSet<FieldType>(Arrays.asList(FieldType.INT, FieldType.MULTI_SELECTION));

    static {
        stringCodec = new StringAttributeCodec();
        dateCodec = new DateAttributeCodec();
        doubleCodec = new DoubleAttributeCodec();
        intCodec = new IntAttributeCodec();
    }

    /**
     * Constructor, just sets up internal fields.
     * @param catalog the catalog this attributes as for.
     */
    CatalogAttributes(FragenkatalogQuestionCatalog catalog) {
        // Each map gets its own codec, so each type reads and writes only its own table.
        super(catalog);
        stringValues = new AttributeMap<String>(this, stringCodec);
        dateValues = new AttributeMap<Date>(this, dateCodec);
        doubleValues = new AttributeMap<Double>(this, doubleCodec);
        intValues = new AttributeMap<Integer>(this, intCodec);
    }

    /**
     * Loads all CatalogAttributes.
     */
    @Override
    protected boolean loadData(Object parameters) {
        // A catalog without an id has never been stored, so there is nothing to read and the empty
        // maps count as loaded.
        if (entity.getId() == null) {
            return true;
        }

        // Non-short-circuit & makes every map load even after one fails; the result is true only
        // if all four succeed.
        return stringValues.load(parameters)
                & dateValues.load(parameters)
                & intValues.load(parameters)
                & doubleValues.load(parameters);
    }

    @Override
    protected boolean saveData() {
        // Non-short-circuit & so a failure in one table does not skip saving the others.
        return stringValues.save()
                & dateValues.save()
                & doubleValues.save()
                & intValues.save();
    }

    /**
     * Sets the value for a string parameter.
     * @param field the field to set.
     * @param value the value to save. null will delete the value.
     */
    public void setStringValue(FieldDefinition field, String value) {
        // Loads first so the change is compared against stored values and the load cannot later
        // discard it.
        load();
        if (!stringTypes.contains(field.getType())) {
            throw new IllegalArgumentException(field.getKey()
                    + " is not a string type: " + field.getType());
        }

        // markModified is only called when the value actually differs, so repeated identical sets
        // leave the catalog clean.
        if (stringValues.setValue(field.getKey(), value)) {
            markModified();
        }
    }

    /**
     * Sets a integer value.
     * @param field the field to set.
     * @param value the value. null will delete the value.
     */
    public void setIntValue(FieldDefinition field, Integer value) {
        load();
        if (!intTypes.contains(field.getType())) {
            throw new IllegalArgumentException(field.getKey()
                    + " is not an int type: " + field.getType());
        }

        if (intValues.setValue(field.getKey(), value)) {
            markModified();
        }
    }

    /**
     * Sets a double value. {@link Double#NaN} is stored as SQL NULL.
     * @param field the field to set.
     * @param value the value. null will delete the value.
     */
    public void setDoubleValue(FieldDefinition field, Double value) {
        load();
        // Only DOUBLE fields are accepted here; NaN passes through and is bound as SQL NULL on
        // save.
        if (field.getType() != FieldType.DOUBLE) {
            throw new IllegalArgumentException(field.getKey()
                    + " is not a double type: " + field.getType());
        }

        if (doubleValues.setValue(field.getKey(), value)) {
            markModified();
        }
    }

    /**
     * Sets a Date Attribute.
     * @param field the field to set.
     * @param value the value. null will delete the value.
     */
    public void setDateValue(FieldDefinition field, Date value) {
        load();
        if (field.getType() != FieldType.DATE) {
            throw new IllegalArgumentException(field.getKey()
                    + " is not a date type: " + field.getType());
        }

        if (dateValues.setValue(field.getKey(), value)) {
            markModified();
        }
    }

    /**
     * Deletes all stored attributes of this catalog.
     */
    @Override
    protected void deleteRows(Connection connection) throws SQLException {
        // not stored yet, nothing to delete
        if (entity.getId() == null) {
            // This override deletes every stored attribute row of the catalog in
            // all four tables.
            return;
        }

        stringValues.deleteAll(connection);
        dateValues.deleteAll(connection);
        intValues.deleteAll(connection);
        doubleValues.deleteAll(connection);
    }
}
