/*
 * Holds one rawdata row read by column name. It compares two rows field by field and binds its six
 * values in the column order id, frageid, personid, antwort, layer, anzahl.
 */
package SourceFile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class RawDataRow
{
    int rowId;
    int frageId;
    int personId;
    int layer;
    String answer;
    int count;

    public RawDataRow(AddImpexConstraints migration, final ResultSet data) throws SQLException
    {
        rowId = data.getInt("id");
        frageId = data.getInt("frageid");
        personId = data.getInt("personid");
        count = data.getInt("anzahl");
        layer = data.getInt("layer");
        answer = data.getString("antwort");

        // A null antwort becomes an empty string, so equals never meets a null answer. Null and
        // empty answers therefore compare equal.
        if (answer == null)
        {
            answer = "";
        }
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        final RawDataRow o = (RawDataRow) obj;
        return this.rowId == o.rowId &&
                this.frageId == o.frageId &&
                this.personId == o.personId &&
                this.layer == o.layer &&
                this.count == o.count &&
                this.answer.equals(o.answer);
    }

    /**
     * The parameter positions match the column list of both INSERTs in AddImpexConstraints, so
     * reordering them here would put values into the wrong columns there.
     */
    public void bind(final PreparedStatement st) throws SQLException
    {
        st.setInt(1, rowId);
        st.setInt(2, frageId);
        st.setInt(3, personId);
        st.setString(4, answer);
        st.setInt(5, layer);
        st.setInt(6, count);
    }
}
