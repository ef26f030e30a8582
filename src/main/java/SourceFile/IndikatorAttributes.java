/*
 * Loads and saves the key/value attribute rows of one indicator in the indikatoratt table.
 * getAttribute calls load() first, and loadData replaces the whole map with the rows read.
 * saveData only updates rows whose key is in the map; deleteRows removes every row of the
 * indicator.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

class IndikatorAttributes extends LoadableEntity<Indicator,Object> {

    private HashMap<String,String> attributes = new HashMap<String,String>();

    public IndikatorAttributes(Indicator entity) {
        super(entity);
    }

    @Override
    protected boolean loadData(Object data) {

        // Cleared first so a reload drops keys that are no longer in the table.
        attributes.clear();

        try (AbstractQuery query = loaderCache.prepareQuery("SELECT keyrep, value FROM indikatoratt WHERE indikatorid=?")){
            query.setIntParam(1,entity.getId());
            ResultSetWrapper result = query.executeQuery();
            // On a query error the load reports failure and leaves the map empty.
            if (query.hasError()) return false;

            while (result.next()){
                String key = result.getString("keyrep");
                String value = result.getString("value");
                attributes.put(key,value);
            }
        }
        return true;
    }

    @Override
    protected boolean saveData() {

        try (AbstractQuery updateQuery = loaderCache.prepareQuery("UPDATE indikatoratt SET value=?  WHERE indikatorid=? AND keyrep=?")){
            // The indicator id is the same for every key, so it is bound once before the loop.
            updateQuery.setIntParam(2,entity.getId());

            for (String key : attributes.keySet()){
                updateQuery.setString(3,key);
                updateQuery.setString(1,attributes.get(key));
                updateQuery.executeUpdate();
                // Stops at the first failing update; updates for earlier keys have already run.
                if (updateQuery.hasError()) return false;
            }
        }
        return true;
    }

    public String getAttribute(String key){
        load();
        // An absent key yields an empty string rather than null.
        return attributes.containsKey(key) ? attributes.get(key) : "";
    }

    @Override
    protected void deleteRows(Connection con) throws SQLException {

        // This deletes all attribute rows of the indicator.
        try (PreparedStatement st = con.prepareStatement("DELETE FROM indikatoratt WHERE indikatorid=?")){
            st.setInt(1,entity.getId());
            st.executeUpdate();
        }
    }
}
