package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.sql.SQLException;
import java.util.Vector;

import org.jetbrains.annotations.NonNls;

/**
 * Inserts records under ids taken from the DBMS settings and loads records of an owner by id.
 * insert asks nextRowId for the table's next id, createStatements builds the statements with that
 * id, and insertRecords runs them in order, expecting exactly one changed row each and marking the
 * document modified only after all succeed. loadAll selects ids and resolves each through the
 * shared store set by load, or through get when no store was set.
 */
public abstract class RecordInserter<T extends KeyedEntity<Integer>, R> implements KeyedStore<Integer, T> {

    private KeyedEntityStore<Integer, T> cache;

    /**
     * Legt einen Datensatz an. Liefert die vergebene ID, 0 wenn keine ermittelt wurde,
     * und -1 bei einem Fehler.
     */
    public int insert(R record) {
        int count = Initializer.getDbmsSettings().nextRowId(getTableName());
        // An id of zero means no id was found: nothing is inserted and 0 is returned.
        if (count == 0) {
            return 0;
        }
        return insertRecords(record, count);
    }

    /**
     * Stops at the first failure, reports it and returns -1; statements already executed stay
     * executed. Example: two statements where the second changes 0 rows gives -1 and leaves the
     * document unmarked.
     */
    int insertRecords(R record, int count) {
        AbstractQuery[] statements = createStatements(count, record);
        for (AbstractQuery statement : statements) {
            int result = statement.executeUpdate();
            SQLException exception = null;
            if (result != 1 || statement.hasError()) {
                // A wrong row count without a statement error is reported as an SQLException
                // without a message.
                exception = statement.hasError() ? statement.getError() : new SQLException();
            }
            // Closed before the error is reported, so the statement is released on success and on
            // failure alike.
            statement.close();
            if (exception != null) {
                ErrorReporter.reportError("Beim Anlegen eines Datensatzes", exception);
                return -1;
            }
        }
        Main.markDocumentModified();
        return count;
    }

    abstract AbstractQuery createInsertStatement(R record);

    /**
     * Parameter 1 of the single insert statement is always the new id; subclasses can override to
     * return more statements.
     */
    AbstractQuery[] createStatements(int count, R record) {
        AbstractQuery statement = createInsertStatement(record);
        statement.setIntParam(1, count);
        return new AbstractQuery[]{statement};
    }

    Vector<T> loadAll(Area2 owner) {
        Vector<T> records = new Vector<>();
        // try-with-resources closes the statement after all rows are read.
        try (AbstractQuery statement = createSelectStatement(owner)) {
            ResultSetWrapper rs = statement.executeQuery();
            while (rs.next()) {
                Integer id = rs.getInt("id");
                if (cache != null) {
                    T element = cache.find(id);
                    records.add(element);
                } else {
                    T element2 = get(id);
                    records.add(element2);
                }
            }
        }
        return records;
    }

    @Override
    public void load(KeyedEntityStore<Integer, T> commonData) {
        // The store set here is the one loadAll prefers over get.
        this.cache = commonData;
    }

    abstract AbstractQuery createSelectStatement(Area2 owner);

    @NonNls
    abstract String getTableName();
}
