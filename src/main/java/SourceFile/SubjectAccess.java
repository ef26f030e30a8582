/*
 * Loads a user's subject access from the access table and keeps it in sorted sets. A row for the
 * root area sets the koord flag instead of entering subjects. selectableSubjects and
 * activeSubjects are filtered subsets, and activeSubjects is only built when first needed.
 * Mutators update the sets and call markModified. saveData rewrites all rows in one transaction.
 * When audit logging of CHANGE_FACH_TO_USER is on, saveData logs the difference from a snapshot
 * taken at load or at the last save.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

class SubjectAccess extends LoadableEntity<User, Object> {
    private static final Logger LOG = Logger.getLogger(SubjectAccess.class.getName());
    private boolean koord;
    /**
     * subjects never holds the root area after a load; activeSubjects being null means "not yet
     * computed".
     */
    private SortedSet<Area2> subjects, savedSubjects, activeSubjects, selectableSubjects;
    /**
     * Together with savedSubjects, this is a snapshot kept only while audit logging is on.
     */
    private boolean savedKoord;

    SubjectAccess(User user) {
        super(user);
        this.subjects = new TreeSet<Area2>();
        selectableSubjects = new TreeSet<Area2>();
        activeSubjects = null;
    }

    @Override
    protected boolean loadData(Object _data) {
        // Every set is reset before reading, so an account without a user id ends up empty and the
        // load reports false.
        subjects.clear();
        selectableSubjects.clear();
        activeSubjects = null;
        koord = false;
        if (entity.getUserId() == null) {
            return false;
        }
        try (AbstractQuery stmt =
                     Initializer.getDbmsConfig().createQuery(
                             "SELECT fachid FROM access WHERE benutzerid=?")){
            stmt.setIntParam(1, entity.getId());
            for (Area2 subject : Area2.fromResultSet(stmt.executeQuery(),
                    "fachid")) {
                if (subject.equals(Area2.getRoot())) {
                    koord = true;
                } else {
                    subjects.add(subject);
                    // At load, archived or expired subjects are excluded from selectableSubjects.
                    if (!(subject.isArchived() || subject.isExpired())) {
                        selectableSubjects.add(subject);
                    }
                }
            }
            if (AuditLog.isLogged(AuditEventType.CHANGE_FACH_TO_USER)) {
                savedSubjects = new TreeSet<Area2>(subjects);
                savedKoord = koord;
            }

            return true;
        }
    }

    @Override
    protected boolean saveData() {
        // Kept outside the try so finally can release the connection and pass on any SQLException
        // that was caught.
        Connection con = null;
        SQLException ex = null;
        try {
            Integer uid = entity.getUserId();
            if (uid == null) {
                return false;
            }
            Integer agent = null;
            String agentName = null;
            // The acting user is recorded only when logging is on and someone is logged in;
            // otherwise both stay null.
            if (AuditLog.isLogged(AuditEventType.CHANGE_FACH_TO_USER) &&
                    Application.getUser() != null) {
                agent = Application.getUser().getUserId();
                agentName = Application.getUser().getName13();
            }

            con = Initializer.getDbmsConfig().getConnection(getClass());
            // Delete-then-insert rewrites the whole set on one connection, and the commit below
            // makes the changes visible together.
            try (PreparedStatement stmt1 = con.prepareStatement(
                    "DELETE FROM access WHERE benutzerid=?")) {
                stmt1.setInt(1, uid);
                stmt1.executeUpdate();
            }

            try (PreparedStatement stmt2 = con.prepareStatement(
                    "INSERT INTO access(benutzerid,fachid) VALUES(?,?)")) {
                stmt2.setInt(1, uid);
                // koord is stored as a row for the root area.
                if (koord) {
                    stmt2.setInt(2, Area2.getRoot().getId());
                    stmt2.executeUpdate();
                }

                for (Area2 subject : subjects) {
                    Integer subjectId = subject.getId();
                    // Subjects without an id are skipped.
                    if (subjectId != null) {
                        stmt2.setInt(2, subjectId);
                        stmt2.executeUpdate();
                    }
                }
            }

            if (AuditLog.isLogged(AuditEventType.CHANGE_FACH_TO_USER)) {
                // Relies on the snapshot from loadData. oldArea is the intersection, added is the
                // current set minus it, and deleted is the snapshot minus it. For example, saved
                // {A,B} and current {B,C} give added {C} and deleted {A}.
                SortedSet<Area2> oldArea = new TreeSet<Area2>(savedSubjects);
                oldArea.retainAll(subjects);
                SortedSet<Area2> added = new TreeSet<Area2>(subjects);
                added.removeAll(oldArea);
                SortedSet<Area2> deleted = new TreeSet<Area2>(savedSubjects);
                deleted.removeAll(oldArea);

                StringBuilder sb = new StringBuilder();
                boolean changed = false;
                sb.append("account: " + entity.getName13())
                        .append(" [").append(entity.getUserId()).append("]\n");
                if (!added.isEmpty()) {
                    changed = true;
                    sb.append("added: (")
                            .append(Stuff.join(added, ", ", Area2.PATH_LABEL_FN))
                            .append(")\n");
                }
                if (!deleted.isEmpty()) {
                    changed = true;
                    sb.append("removed: (")
                            .append(Stuff.join(deleted, ", ",
                                    Area2.PATH_LABEL_FN))
                            .append(")\n");
                }
                if (koord && !savedKoord) {
                    changed = true;
                    sb.append("koord added\n");
                }
                if (!koord && savedKoord) {
                    changed = true;
                    sb.append("koord removed\n");
                }
                // An entry is written only when something changed. It ends with the full current
                // list, plus " koord" when the flag is set.
                if (changed) {
                    sb.append("value: (")
                            .append(Stuff.join(subjects, ", ",
                                    Area2.PATH_LABEL_FN))
                            .append(")");
                    if (koord) {
                        sb.append(" koord");
                    }
                    // Written on the same connection before the commit, so the log entry and the
                    // access rows are committed together.
                    AuditLog.insertEntry(con, Initializer.getDbmsConfig().queryTimestamp(con),
                            AuditEventType.CHANGE_FACH_TO_USER, agent, agentName,
                            null, null, null, null, sb.toString());
                }
            }

            con.commit();

            // The snapshot is renewed only after the commit, so the next save compares against
            // what was stored.
            if (AuditLog.isLogged(AuditEventType.CHANGE_FACH_TO_USER)) {
                savedSubjects = new TreeSet<Area2>(subjects);
                savedKoord = koord;
            }
            return true;
        } catch (SQLException ex_) {
            ex = ex_;
            return false;
        } finally {
            Initializer.getDbmsConfig().release(con, ex);
        }
    }

    @Override
    protected void deleteRows(Connection con) throws SQLException {
        PreparedStatement stmt =
                con.prepareStatement("DELETE FROM access WHERE benutzerid=?");
        stmt.setInt(1, entity.getId());
        stmt.executeUpdate();
    }

    List<Area2> getSubjects(boolean filter) {
        load();
        // A copy, so callers cannot change subjects; with filter, NOT_CURRENT_FILTER.apply runs on
        // that copy.
        List<Area2> list = new ArrayList<Area2>(subjects);
        if (filter) {
            Area2.NOT_CURRENT_FILTER.apply(list);
        }
        return list;
    }

    boolean hasAccess(Area2 fach1) {
        load();
        // The root area counts through koord; any other area must be in subjects.
        if (fach1.equals(Area2.getRoot()) && koord) {
            return true;
        } else {
            return subjects.contains(fach1);
        }
    }

    List<Area2> getActiveSubjects() {
        load();
        // Built once from non-archived subjects under the current project, then reused until
        // loadData sets it back to null. Callers get a copy.
        if (activeSubjects == null) {
            activeSubjects = new TreeSet<Area2>();
            for (Area2 subject : subjects) {
                if (!subject.isArchived() &&
                        subject.isDescendantOf(Application.getCurrentProject())) {
                    activeSubjects.add(subject);
                }
            }
        }
        return new ArrayList<Area2>(activeSubjects);
    }

    List<Area2> getSelectableSubjects() {
        load();
        return new ArrayList<Area2>(selectableSubjects);
    }

    void removeSubject(Area2 fach) {
        load();
        // Makes sure activeSubjects exists before a removal from it.
        ensureActiveSubjects();
        subjects.remove(fach);
        selectableSubjects.remove(fach);
        activeSubjects.remove(fach);
        markModified();
    }

    void addSubjects(List<Area2> subjects) {
        load();
        this.subjects.addAll(subjects);
        ensureActiveSubjects();

        for (Area2 subject : subjects) {
            // Here only isArchived decides whether a subject is selectable.
            if (!subject.isArchived()) {
                selectableSubjects.add(subject);
                if (subject.isDescendantOf(Application.getCurrentProject())) {
                    activeSubjects.add(subject);
                }
            }
        }
        markModified();
    }
    
    public void setSubjects(List<Area2> newSubjects) {
        load();
        // toKeep is taken from subjects before the sets are cleared, and then all three sets are
        // rebuilt from it.
        List<Area2> toKeep = Area2.NOT_CURRENT_FILTER.apply(subjects);
        toKeep.addAll(newSubjects);
        
        subjects.clear();
        selectableSubjects.clear();
        ensureActiveSubjects();
        activeSubjects.clear();
        for (Area2 subject : toKeep) {
            subjects.add(subject);
            if (!subject.isArchived()) {
                selectableSubjects.add(subject);
                if (subject.isDescendantOf(Application.getCurrentProject())) {
                    activeSubjects.add(subject);
                }
            }
        }
        markModified();
    }

    private void ensureActiveSubjects() {
        if (activeSubjects == null) {
            activeSubjects = new TreeSet<Area2>();
        }
    }

    boolean hasKoord() {
        load();
        return koord;
    }

    /**
     * Marks the entity modified even when the value does not change.
     */
    void setKoord(boolean koord) {
        load();
        this.koord = koord;
        markModified();
    }

    List<Area2> getSortedSelectableSubjects() {
        // The list is a fresh copy, so HAS_PARENT_FILTER does not touch selectableSubjects.
        List<Area2> list = getSelectableSubjects();
        Area2.HAS_PARENT_FILTER.apply(list);
        return list;
    }
}
