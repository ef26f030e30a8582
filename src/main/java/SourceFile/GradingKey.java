/*
 * Holds a catalog's grading key as a list of levels, each with an upper point bound and a grade,
 * kept sorted. Loading reads the gradingkey rows. Saving deletes all of the catalog's rows and
 * inserts the current list again before one commit. Every public accessor loads first, and
 * findLevel maps a score to the level that covers it.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class GradingKey extends LoadableEntity<FragenkatalogQuestionCatalog, Object> {

    private ArrayList<GradeRow> gradingLevels = new ArrayList<>();

    public GradingKey(FragenkatalogQuestionCatalog entity) {
        super(entity);
    }

    @Override
    protected boolean loadData(Object o) {
        gradingLevels.clear();
        // The rows are ordered by uptopoints in SQL, but sortLevels still applies GradeRow's own
        // ordering afterwards.
        try (AbstractQuery query = loaderCache.prepare("SELECT uptopoints, grade FROM gradingkey WHERE catalogid=? ORDER BY uptopoints")) {
            query.setInt(1, entity.getId().intValue());
            ResultSetWrapper res = query.executeQuery();
            if (query.hasError())
                return false;
            while (res.next())
                gradingLevels.add(new GradeRow(res.getInt("uptopoints"), res.getString("grade"), this));
            // If GradeRow's ordering differs from the database order, the freshly loaded key is
            // marked modified.
            sortLevels();
        }
        return true;
    }

    /**
     * Sorts a copy and swaps it in only when the order changed, so an already sorted list is not
     * marked modified.
     */
    protected void sortLevels() {
        ArrayList<GradeRow> tmp = new ArrayList<>(gradingLevels);
        Collections.sort(tmp);
        if (!tmp.equals(gradingLevels)) {
            gradingLevels = tmp;
            markModified();
        }
    }

    @Override
    protected boolean saveData() {
        final Integer catalog_id = entity.getId();
        Connection conn = null;
        SQLException error = null;

        try {
            conn = loaderCache.getConnection(getClass());
            // The whole key is rewritten: the old rows are removed before the current levels are
            // inserted.
            conn.createStatement().executeUpdate("DELETE FROM gradingkey WHERE catalogid=" + catalog_id);
            try (PreparedStatement prepareStatement = conn.prepareStatement("INSERT INTO gradingkey (grade,uptopoints,catalogid) VALUES(?,?,?)")) {
                // The catalog id is bound once and stays set for every executeUpdate in the loop.
                prepareStatement.setInt(3, catalog_id);
                for (GradeRow level : gradingLevels) {
                    prepareStatement.setInt(2, level.getUptoPoints());
                    prepareStatement.setString(1, level.getGrade());
                    prepareStatement.executeUpdate();
                }
            }
            conn.commit();
            return true;
        } catch (SQLException e) {
            // The failure is kept so that release in the finally block receives it.
            error = e;
            return false;
        } finally {
            loaderCache.release(conn, error);
        }
    }


    public void removeLevel(GradeRow level) {
        load();
        gradingLevels.remove(level);
        sortLevels();
        markModified();
    }

    public int getLevelCount() {
        load();
        return gradingLevels.size();
    }

    /**
     * An index outside 0 to getLevelCount()-1 throws IndexOutOfBoundsException.
     */
    public GradeRow getLevel(int i) {
        load();
        return gradingLevels.get(i);
    }

    /**
     * Because the list is re-sorted, the new level's index is not necessarily the last; use
     * indexOfLevel to find it.
     */
    public GradeRow addLevel(int uptoPoints, String grade) {
        load();
        final GradeRow newLevel = new GradeRow(uptoPoints, grade, this);
        gradingLevels.add(newLevel);
        sortLevels();
        markModified();
        return newLevel;
    }

    /**
     * Finds the appropriate level from the gradingkey for the given points.
     */
    public GradeRow findLevel(Integer points) {
        load();
        // An empty key yields GradeRow.EMPTY, not null.
        if (gradingLevels.isEmpty()) {
            return GradeRow.EMPTY;
        }
        // the schema's top level takes precedence within its point range
        if (GradingSchema.getTopLevel() != null) {
            // The points are unboxed here and below, so null points throw NullPointerException.
            int topNottedLevel = KlausApplication.getStandardGradingSchema().getTopLevelIndex();
            if (points < gradingLevels.get(topNottedLevel).getLowerBound() && points >= GradingSchema.getTopLevel().getLowerBound())
                return GradingSchema.getTopLevel();
        }

        // Finds the first level whose upper bound reaches the points: with bounds 10, 20 and 30,
        // 15 points gives the level up to 20.
        int i = 0;
        while (i < gradingLevels.size() && gradingLevels.get(i).getUptoPoints() < points) {
            i++;
        }
        // Points above every bound fall into the last level, so 35 points gives the level up to
        // 30.
        if (i == gradingLevels.size())
            i--;
        return gradingLevels.get(i);
    }

    public int indexOfLevel(GradeRow level) {
        load();
        // Returns -1 when the level is not in this key.
        return gradingLevels.indexOf(level);
    }

    @Override
    protected void deleteRows(Connection conn) throws SQLException {
        // A missing entity or an unsaved catalog has no rows to delete.
        if (entity == null) return;
        final Integer id = entity.getId();
        if (id == null) return;
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM gradingkey WHERE catalogid=?")) {
            ps.setInt(1, entity.getId());
            ps.executeUpdate();
        }
    }

}
