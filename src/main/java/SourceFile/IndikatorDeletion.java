/*
 * A QuestionTask that deletes one indicator row, then its dependent rows in cleanUp, and
 * afterwards marks the in-memory indicator as gone and fires a change.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class IndikatorDeletion implements QuestionTask {

    final Indicator indikator;

    IndikatorDeletion(Indicator indikator){
        this.indikator = indikator;
    }

    @Override
    public boolean isUnsaved() {
        // A null id means the indicator was never saved, so no row exists to delete.
        return indikator.getId() == null;
    }

    @Override
    public boolean hasNoReferences(Connection con) {
        // Always true, so no reference check blocks this deletion.
        return true;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection c) throws SQLException {

        PreparedStatement st = c.prepareStatement("DELETE FROM indikator WHERE id=?");
        // Relies on isUnsaved having filtered out a null id, since unboxing null here would throw.
        st.setInt(1,indikator.getId());

        return new PreparedStatement[] {st};
    }

    @Override
    public void cleanUp(Connection c) throws SQLException {
        indikator.deleteDependencies(c);
    }

    @Override
    public void afterDelete() {
        indikator.onNotFound();
        indikator.fireChanged();
    }
}
