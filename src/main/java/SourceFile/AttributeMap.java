package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Represents the map behind attributes of a given type. Owned by a {@link CatalogAttributes}
 * instance and with a given type, the getters are just type safe.
 *
 */
class AttributeMap<T> {
    /**
     * The map for values currently saved in the database.
     */
    private Map<String, T> savedValues;

    /**
     * Values changed since the last load or save.
     * <p/>
     * On save an entry with a saved counterpart in {@link #savedValues} is updated,
     * an entry without one is inserted, and a null entry is moved to {@link #deletedKeys}.
     */
    private Map<String, T> dirtyValues;

    /**
     * The keys to delete from the database. Keys without a value in
     * {@link #savedValues} are just dropped.
     */
    private Set<String> deletedKeys;

    /**
     * The codec to use for this area.
     */
    private AttributeCodec<T> codec;

    /**
     * The owner of this area.
     */
    final CatalogAttributes owner;

    /**
     * Creates a new empty map instance. The map will not be filled until {@link #load(Object)}
     * is called.
     *
     * @param owner the owning instance.
     * @param codec the codec to use.
     */
    AttributeMap(CatalogAttributes owner, AttributeCodec codec) {
        // The raw AttributeCodec parameter is used unchecked as AttributeCodec<T>; a codec of the
        // wrong type only fails at cast time in bindValue.
        this.owner = owner;

        // HashMap permits null values
        savedValues = Collections.synchronizedMap(new HashMap<String, T>(128));
        // Synchronized wrappers guard single calls only; save() iterates over copies so concurrent
        // removals do not throw.
        dirtyValues = Collections.synchronizedMap(new HashMap<String, T>(32));
        deletedKeys = Collections.synchronizedSet(new HashSet<String>(32));
        this.codec = codec;
    }

    /**
     * Saves all changes made to the database.
     *
     * @return true if everything was successfully saved.
     */
    boolean save() {
        // prepare queries
        AbstractQuery updateStatement = null, insertStatement = null, deleteStatement = null;

        // One prepared statement per kind is created lazily and reused for all keys; finally
        // closes whichever were opened.
        try {
            // update and insert new values
            for (String name : new LinkedList<String>(dirtyValues.keySet())) {
                T value = dirtyValues.get(name);
                T savedValue = savedValues.get(name);

                // a null value marks the key for deletion
                if (value == null) {
                    // Null in dirtyValues is turned into a deletion, processed in the delete loop
                    // below.
                    deletedKeys.add(name);
                    dirtyValues.remove(name);
                } else {
                    // Values equal to the stored one (per codec, collated for strings) are dropped
                    // without any database write.
                    if (!codec.valuesEqual(value, savedValue)) {
                        // if it has a value, it is dirty, so it needs to be updated.
                        if (savedValue != null) {
                            if (updateStatement == null) {
                                updateStatement = LoadableEntity.loaderCache.createQuery("UPDATE "
                                        + codec.getTableName() + " SET att=? WHERE id=? AND attid=?");
                            }
                            codec.bindValue(updateStatement, 1, value);
                            updateStatement.setIntParam(2, owner.entity.getId());
                            updateStatement.setString(3, name);

                            updateStatement.executeUpdate();
                            if (updateStatement.hasError()) {
                                // Returning early leaves this and all later dirty keys and
                                // deletions pending, so a later save retries them.
                                return false;
                            }
                        } else { // value was not saved.
                            if (insertStatement == null) {
                                insertStatement = LoadableEntity.loaderCache.createQuery("INSERT INTO "
                                        + codec.getTableName() + " (id, attid, att) VALUES (?,?,?)");
                            }
                            insertStatement.setIntParam(1, owner.entity.getId());
                            insertStatement.setString(2, name);
                            // Only logs; the insert is still attempted with the over-long key.
                            if (name.length() > 200) {
                                CatalogAttributes.log.log(Level.SEVERE, "key too long: " + name);
                            }
                            codec.bindValue(insertStatement, 3, value);

                            insertStatement.executeUpdate();
                            if (insertStatement.hasError()) {
                                // error
                                return false;
                            }
                        }

                        dirtyValues.remove(name);
                        // Recorded as saved only after a successful write, keeping savedValues in
                        // line with the table.
                        savedValues.put(name, value);
                    } else {
                        dirtyValues.remove(name);
                    }
                }
            }

            for (String name : new LinkedList<String>(deletedKeys)) {
                // A key never stored (or stored as null) has no row, so the deletion is just
                // dropped.
                if (savedValues.get(name) == null) {//nothing to delete
                    deletedKeys.remove(name);
                } else {
                    if (deleteStatement == null) {
                        deleteStatement = LoadableEntity.loaderCache.createQuery("DELETE FROM "
                                + codec.getTableName() + " WHERE id=? AND attid=?");
                    }
                    deleteStatement.setIntParam(1, owner.entity.getId());
                    deleteStatement.setString(2, name);

                    deleteStatement.executeUpdate();
                    if (deleteStatement.hasError()) {
                        return false;
                    } else { // delete was successfull
                        savedValues.remove(name);
                        deletedKeys.remove(name);
                    }
                }
            }

            return true;
        } finally {
            if (updateStatement != null) {
                updateStatement.close();
            }

            if (insertStatement != null) {
                insertStatement.close();
            }

            if (deleteStatement != null) {
                deleteStatement.close();
            }
        }
    }

    /**
     * Gets the value for a given key.
     *
     * @param key the key value.
     * @return the value for the key or null if there is no entry.
     */
    public T getValue(String key) {
        // Pending deletions take precedence over both dirty and stored values.
        if (deletedKeys.contains(key)) {
            return null;
        } else if (dirtyValues.containsKey(key)) {
            return dirtyValues.get(key);
        } else if (!savedValues.containsKey(key)) {
            //it is possible to store a null value, but it is not defined what has to be returned
            // so checking is just an optimisation
            return null;
        } else {
            return savedValues.get(key);
        }
    }

    /**
     * Sets the value for a given key. A null value marks the key for deletion.
     *
     * @param key   the key to set.
     * @param value the value for the key
     * @return true if the value changed.
     */
    public boolean setValue(String key, T value) {
        // Setting the current effective value is a no-op and reports false; e.g. setting null on
        // an absent key changes nothing.
        if (codec.valuesEqual(value, getValue(key))) {
            return false;
        } else {
            if (value == null) {
                //delete
                dirtyValues.remove(key);
                deletedKeys.add(key);
            } else {
                //set
                deletedKeys.remove(key);
                dirtyValues.put(key, value);
            }

            return true;
        }
    }

    /**
     * Loads all keys and values. The parameter must be null.
     *
     * @param parameter unsupported parameter, must be null.
     * @return true if the load operation was successful.
     */
    public boolean load(Object parameter) {
        // Clearing first discards every unsaved change, even when the load then fails.
        savedValues.clear();
        dirtyValues.clear();
        deletedKeys.clear();

        if (parameter != null) {
            // Any non-null parameter is rejected, after the maps have already been emptied.
            throw new UnsupportedOperationException("not yet ...");
        }

        try (AbstractQuery query = LoadableEntity.loaderCache.createQuery("SELECT * FROM "
                + codec.getTableName() + " WHERE id=? ")) {
            query.setIntParam(1, owner.entity.getId());
            ResultSetWrapper rs = query.executeQuery();
            if (query.hasError()) {
                return false; // there was an error getting the resultset
            } else { // store all elements in the local stores
                while (rs.next()) {
                    final String key = rs.getString("attid");
                    T value = codec.readValue(rs, "att");
                    // A NULL att column is kept as a null value, or NaN via the double codec.
                    savedValues.put(key, value);
                }

                return true; // sucess!
            }
        }
    }

    public void deleteAll(Connection connection) throws SQLException {
        // No id means no rows; the catalog was never stored.
        if (owner.entity.getId() == null) {
            return;
        }
        // The id is concatenated into the SQL rather than bound; it is an Integer, so only digits
        // can appear.
        connection.createStatement().executeUpdate("DELETE FROM " + codec.getTableName()
                + " WHERE id=" + owner.entity.getId());
    }


}
