/*
 * Deletes the token mail log entries of one evaluation: first for tokens in the auth domains
 * linked to the evaluation, then course by course for tokens in each course's domains, all over
 * one connection committed at the end. Progress runs to 20 after the first part, and the remaining
 * 80 are shared out over the courses. After the commit the evaluation is marked, and SQL errors
 * are wrapped into a DataException.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DeleteTokenMailLogAction extends ParameterizedAction {

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public String getName() {
        // The label key depends on Initializer.isQuestorPro().
        if (Initializer.isQuestorPro())
            return Messages.getString("qp.tokenemail.delete.log");
        else
            return Messages.getString("tokenemail.delete.log.evaluation");
    }

    @Override
    public String getImageIconName() {
        return "tb_clear_token_dispatch_log";
    }

    @Override
    public void execute() throws DataException {
        // Progress split: 20 points for the evaluation's own domains, the other 80 for the
        // courses.
        final int EAMFN_TOTAL = 20;
        final int CAMFN_TOTAL = 100 - EAMFN_TOTAL;
        if (((List) value).size() != 1) {
            throw new IllegalStateException("Es darf nur genau eine Evaluation ausgewählt sein");
        }
        Evaluation evaluation = (Evaluation) ((List) value).get(0);
        final Database dbms = Initializer.getDbmsConfig();
        Connection conn = null;
        // Handed to closeConnection in the finally block, so it learns whether the work failed.
        SQLException except = null;
        try {
            conn = dbms.openConnection(getClass());
            // One statement serves every domain id, with only its parameter changed between runs.
            try (PreparedStatement st
                         = conn.prepareStatement("DELETE FROM tokenmaillog WHERE token IN ( SELECT textrep FROM token WHERE authdomainid=? )")) {
                // The evaluation's own domains from eval2domain.
                try (ResultSet global = conn.createStatement().executeQuery("SELECT authdomainid FROM eval2domain WHERE evalid=" + evaluation.getId())) {
                    while (global.next()) {
                        st.setInt(1, global.getInt(1));
                        st.executeUpdate();
                    }
                }
                fireProgress(EAMFN_TOTAL, Messages.getString("tokenemail.delete.pr.title"), Messages.getString("tokenemail.delete.pr.globaltokens"));
                try (ResultSet courses = conn.createStatement().executeQuery("SELECT id FROM veranstaltung WHERE evalid=" + evaluation.getId())) {
                    // cc is the denominator: with 4 courses, after the second the progress is 20 +
                    // 0.5 * 80 = 60.
                    int cc = evaluation.getCourseCount();
                    int cnt = 0;
                    while (courses.next()) {
                        cnt++;
                        int acourseId = courses.getInt(1);
                        // Each course's domains come from va2domain, run through the same delete.
                        try (ResultSet local = conn.createStatement().executeQuery("SELECT authdomainid FROM va2domain WHERE veranstaltungid=" + acourseId)) {
                            while (local.next()) {
                                st.setInt(1, local.getInt(1));
                                st.executeUpdate();
                            }
                        }
                        fireProgress(EAMFN_TOTAL + (int) (((double) cnt / cc) * (double) CAMFN_TOTAL), Messages.getString(
                                "tokenemail.delete.pr.title"),
                                Messages.getString("tokenemail.delete.pr.vatokens")
                        );
                    }
                }
            }
            // The deletes take effect together with the commit, and the evaluation is marked only
            // after it succeeds.
            conn.commit();
            evaluation.markTokenMailLogDeleted();
        } catch (SQLException e) {
            except = e;
            throw new DataException(Messages.getString("tokenemail.delete.log.sqlerror", e.toString()));
        } finally {
            dbms.closeConnection(conn, except);
        }
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Nullable
    public String checkSelection(List<Evaluation> value) {
        if (value == null || value.isEmpty()) {
            return getNotApplicableReason();
        }
        if (value.size() > 1) {
            return "Es darf nur genau eine Evaluation ausgewählt sein.";
        }
        if (Initializer.isQuestorPro()) {
            if (value.get(0).getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS)
                return Messages.getString("qp.deletetokens.er.notokens", ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel());
        }
        return null;
    }

    @Override
    @Nullable
    public String check(Object value) {
        return checkSelection((List<Evaluation>) value);
    }
}
