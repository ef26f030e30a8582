/*
 * A stored stamp field: a named box, kept in tenths of a unit, with optional text and font size,
 * tied to an evaluation and a target. Instances come from a static cache built over
 * StampFieldFactory, so loadFromDB2 and create hand out cached objects keyed by id. Every getter
 * and setter except getId calls load() before it touches data. Setters then call setModified2, and
 * getSaveStatement writes all columns back. Deletion goes through a ChangeTracker that wraps
 * StampFieldLifecycle.
 */
package SourceFile;

import com.lowagie.text.Rectangle;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;

public class StampField extends DbEntity implements Deletable {

    /**
     * Shared with StampFieldFactory, which prepares its insert through this field.
     */
    static final Database database = Initializer.getDatabase();
    /**
     * Package-private so that StampFieldFactory.createStub can set the id directly.
     */
    StampFieldData2 data = new StampFieldData2();
    private static String[] defaultNames;
    /**
     * The static block fills this from factory, which is declared above it, so factory is already
     * set when the block runs.
     */
    private static KeyedEntityStore<Integer, StampField> cache;
    private static RecordInserter<StampField, StampFieldData2> factory = new StampFieldFactory();

    private ChangeTracker persistence;

    /**
     * Builds the array once, under the class lock, as Feld_1 to Feld_4. Every call returns the
     * same array instance, so callers must not change its elements.
     */
    public static synchronized String[] getDefaultNames() {
        if (defaultNames == null) {
            defaultNames = new String[4];
            for (int i = 0; i < 4; i++) {
                defaultNames[i] = "Feld_" + (i + 1);
            }
        }
        return defaultNames;
    }

    static {
        cache = CacheFactory.create(factory);
    }

    /**
     * Package-private; instances are made by StampFieldFactory.createStub and bound here to their
     * own lifecycle.
     */
    StampField() {
        persistence = new ChangeTracker(new StampFieldLifecycle(this));
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Loads first, so columns not yet read are not written back as defaults. Parameters 1 to
        // 10 fill the columns and 11 is the id in the WHERE clause. data.evaluation must be
        // non-null.
        load();
        AbstractQuery updateStmt = database.prepare("UPDATE stampfield SET fieldname=?,evalid=?,active=?,posx=?,posy=?,width=?,height=?,textvalue=?,fontsize=?,target=? WHERE ID=?");
        updateStmt.setString(1, data.fieldName);
        updateStmt.setIntParam(2, data.evaluation.getId());
        updateStmt.setBoolean(3, data.active);
        updateStmt.setIntParam(4, data.posX);
        updateStmt.setIntParam(5, data.posY);
        updateStmt.setIntParam(6, data.width);
        updateStmt.setIntParam(7, data.height);
        updateStmt.setStringWithFlag(8, data.textValue, true);
        updateStmt.setNullableInt(9, data.fontSize);
        updateStmt.setIntParam(10, data.target.getCode());
        updateStmt.setIntParam(11, data.id);

        return updateStmt;
    }

    @Override
    protected String getTableName() {
        return "stampfield";
    }

    @Override
    protected void onNotFound() {
        // Clearing the id makes StampFieldLifecycle.isUnsaved report true; this is also called
        // after a delete.
        data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper rs) {
        // evalid becomes an Evaluation through findById. The target code goes through
        // StampFieldTarget.fromCode, which throws on an unknown code.
        data.fieldName = rs.getString("fieldname");
        data.evaluation = Evaluation.findById(rs.getInt("evalid"));
        data.active = rs.getBoolean("active");
        data.posX = rs.getInt("posx");
        data.posY = rs.getInt("posy");
        data.width = rs.getInt("width");
        data.height = rs.getInt("height");
        data.textValue = rs.getString("textvalue");
        data.fontSize = rs.getNullableInt("fontsize");
        data.target = StampFieldTarget.fromCode(rs.getInt("target"));
    }

    @Override
    public boolean canDelete() {
        return persistence.canDelete();
    }

    @Override
    public void delete() {
        // afterDelete runs only after the commit succeeds. Any SQLException is caught, handed to
        // release with the connection, and not rethrown to the caller.
        Connection con = null;
        SQLException ex = null;
        try {
            con = database.getConnection(StampField.class);
            AfterDelete afterDelete = persistence.delete(con);
            con.commit();
            afterDelete.run();
        } catch (SQLException e) {
            ex = e;
        } finally {
            database.release(con, ex);
        }
    }

    // reader methods
    public Integer getId() {
        // this method does not reload
        return data.id;
    }

    public String getFieldName() {
        load();
        return data.fieldName;
    }

    public String getName() {
        return getFieldName();
    }

    public boolean isActive() {
        load();
        return data.active;
    }

    public int getPosX() {
        load();
        return data.posX;
    }

    public int getPosY() {
        load();
        return data.posY;
    }

    public int getWidth() {
        load();
        return data.width;
    }

    public int getHeight() {
        load();
        return data.height;
    }

    public Rectangle getBounds() {
        load();
        return toRectangle(data.posX, data.posY, data.width, data.height);
    }

    /**
     * Example: posX 125, posY 300, width 400 and height 50 give corners (12.5, 30.0) and (52.5,
     * 35.0).
     */
    protected static Rectangle toRectangle(int posX, int posY, int width, int height) {
        // stored values are tenths of a unit
        float ulx = posX / 10.0f;
        float uly = posY / 10.0f;
        return new Rectangle(ulx, uly, ulx + width / 10.0f, uly + height / 10.0f);
    }

    public String getTextValue() {
        load();
        return data.textValue;
    }

    /**
     * Unboxes the stored Integer, so a NULL fontsize read from the database throws
     * NullPointerException here.
     */
    public int getFontSize() {
        load();
        return data.fontSize;
    }

    public void setActive(boolean active) {
        load();
        data.active = active;
        setModified2();
    }

    public void setPosX(int posX) {
        load();
        data.posX = posX;
        setModified2();
    }

    public void setPosY(int posY) {
        load();
        data.posY = posY;
        setModified2();
    }

    public void setWidth(int width) {
        load();
        data.width = width;
        setModified2();
    }

    public void setHeight(int height) {
        load();
        data.height = height;
        setModified2();
    }

    public void setTextValue(String textValue) {
        load();
        data.textValue = textValue;
        setModified2();
    }

    /**
     * Always stores a non-null value, so getFontSize is safe to call afterwards.
     */
    public void setFontSize(int fontSize) {
        load();
        data.fontSize = fontSize;
        setModified2();
    }

    /**
     * Matches the name case-insensitively by lowering both sides in SQL, within one target code
     * and one evaluation. The first matching id is resolved through the cache, and null is
     * returned when nothing matches. eval must be non-null.
     */
    public static StampField findByName(String fieldName, StampFieldTarget target, Evaluation eval) {
        try (AbstractQuery stmt = database.prepare("SELECT id FROM stampfield WHERE LOWER(fieldname)=LOWER(?) AND target=? AND evalid=?")) {
            stmt.setString(1, fieldName);
            stmt.setIntParam(2, target.getCode());
            stmt.setIntParam(3, eval.getId());

            ResultSetWrapper rs = stmt.executeQuery();
            if (rs.next()) {
                return loadFromDB2(rs.getInt(1));
            } else {
                return null;
            }
        }
    }

    public static StampField loadFromDB2(Integer id) {
        return cache.find(id);
    }

    /**
     * factory.insert stores the row and returns the new id. The result is then taken from the
     * cache, so callers share the cached instance.
     */
    public static StampField create(Evaluation eval, String fieldName, StampFieldTarget target, boolean active, int posX, int posY, int width, int height, String textValue, int fontSize) {
        StampFieldData2 data = new StampFieldData2(eval, fieldName, target, active, posX, posY, width, height, textValue, fontSize);
        int nextId = factory.insert(data);
        return loadFromDB2(nextId);
    }

    /**
     * Copies the name, bounds, text and font size to the questionnaire; the active flag and target
     * are not passed on. A null font size makes getFontSize throw before the create call runs.
     */
    public void attachTo(AnswerDao questionnaire) {
        QuestionnaireStampField existing = QuestionnaireStampField.findByFieldName(getFieldName(), questionnaire.getId());

        if (existing != null) {
            // already exists, nothing to do here; only the name is compared
            return;
        }

        QuestionnaireStampField.create(questionnaire, getFieldName(), getPosX(), getPosY(), getWidth(), getHeight(), getTextValue(), getFontSize());
    }

    /**
     * Serves as the cache key. It does not load, because getId reads data.id directly.
     */
    @Override
    public Integer getKey() {
        return getId();
    }
}
