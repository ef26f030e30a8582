/*
 * Represents a positioned stamp field of a questionnaire, stored in table questionnairestampfield
 * and held in a static cache keyed by id. create packs the values into a StampFieldData, lets
 * StampFieldPersister insert it, and fetches the stored field from the cache by the returned id.
 * Getters call load() before reading data, and fillFromRow copies a database row into data.
 * Deletion runs through a ChangeTracker that wraps a StampFieldDeleter for this instance.
 */
package SourceFile;

import com.lowagie.text.Rectangle;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;

public class QuestionnaireStampField extends DbEntity implements Deletable {

    /**
     * Shared connection source, used also by StampFieldPersister for its insert query.
     */
    static final Database db = Initializer.getDbmsConfig();

    /**
     * Holds the id and column values. The persister sets the id directly, and onNotFound clears
     * it.
     */
    StampFieldData data = new StampFieldData();

    private static RecordInserter<QuestionnaireStampField, StampFieldData> persister = new StampFieldPersister();

    /**
     * Built from the persister, so loadFromDB2 and create both get their instances through
     * cache.find.
     */
    private static KeyedEntityStore<Integer, QuestionnaireStampField> cache = CacheFactory.create(persister);

    /**
     * Each field has its own tracker, bound to a deleter that knows this instance.
     */
    private ChangeTracker deleter = new ChangeTracker(new StampFieldDeleter(this));

    // -------------
    // constructor and parsing
    // -------------

    QuestionnaireStampField() {
    }

    // -------------
    // initialization
    // -------------

    @Override
    protected AbstractQuery getSaveStatement() {
        // Saving through this path is unsupported; rows are inserted by StampFieldPersister
        // instead.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getTableName() {
        return "questionnairestampfield";
    }

    @Override
    protected void onNotFound() {
        // Clearing the id marks the object as new; StampFieldDeleter.isUnsaved then reports true.
        data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper resultSet) {
        data.fieldName = resultSet.getString("fieldname");
        // The questionnaire is looked up by its id through AnswerDao, and fontsize is read as a
        // nullable value.
        data.questionnaire = AnswerDao.loadFromDB2(resultSet.getInt("questionnaireid"));
        data.posX = resultSet.getInt("posx");
        data.posY = resultSet.getInt("posy");
        data.width = resultSet.getInt("width");
        data.height = resultSet.getInt("height");
        data.textValue = resultSet.getString("textvalue");
        data.fontSize = resultSet.getNullableInt("fontsize");
    }

    // -------------
    // other public methods
    // -------------

    @Override
    public boolean canDelete() {
        return deleter.canDelete();
    }

    @Override
    public void delete() {
        // Both start as null so that finally can release the connection even when getConnection
        // fails. A caught SQLException is passed to releaseConnection and is not rethrown here.
        Connection conn = null;
        SQLException exception = null;
        try {
            conn = db.getConnection(QuestionnaireStampField.class);

            // Commit comes before task.execute, so after-delete work runs only once the deletion
            // has been committed.
            AfterDelete task = deleter.delete(conn);

            conn.commit();

            task.execute();
        } catch (SQLException e) {
            exception = e;

        } finally {
            db.releaseConnection(conn, exception);
        }
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    public Integer getId() {
        return data.id;
    }

    public Rectangle getBounds() {
        load();
        // Converts the stored position and size into a rectangle, for example posX 10, posY 20,
        // width 100, height 30.
        return StampField.toRectangle(data.posX, data.posY, data.width, data.height);
    }

    public String getValue() {
        load();
        return data.textValue;
    }

    public int getFontSize() {
        load();
        return data.fontSize;
    }

    // -------------
    // static methods
    // -------------

    public static void clearCache() {
        cache.clear();
    }

    public static QuestionnaireStampField findByFieldName(String fieldName, int questionnaireId) {
        // Field names match without regard to case, so "Logo" and "logo" find the same row; only
        // the first row's id is used.
        try (AbstractQuery query = db.createQuery("SELECT id FROM questionnairestampfield WHERE LOWER(fieldname)=LOWER(?) AND questionnaireid=?")) {
            query.setString(1, fieldName);
            query.setIntParam(2, questionnaireId);
            ResultSetWrapper resultSet = query.executeQuery();
            if (resultSet.next()) {
                return loadFromDB2(resultSet.getInt(1));
            }
        }
        // Null when no row matches.
        return null;
    }

    public static QuestionnaireStampField loadFromDB2(Integer id) {
        return cache.find(id);
    }

    public static QuestionnaireStampField create(AnswerDao questionnaire, String fieldName, int posX, int posY, int width, int height, String textValue, int fontSize) {
        StampFieldData data = new StampFieldData(questionnaire, fieldName, posX, posY, width, height, textValue, fontSize);
        // The insert returns the new id, and the field is then read back through the cache.
        return loadFromDB2(persister.insert(data));
    }

}
