package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import one.util.streamex.IntStreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * represents image comments.
 */
public class ImageComment extends DbEntity {
    /**
     * logger
     */
    private static final Logger LOG = Logger.getLogger(ImageComment.class.getName());
    /**
     * connection info for the db
     */
    static final Database db= Initializer.getDbmsConfig();
    /**
     * the data set
     */
    TextAnswer answer=new TextAnswer();
    private static RecordInserter<ImageComment,TextAnswer> factory = new ImageCommentFactory();
    private final ScanInfo extra;
    private final List<? extends LoadableEntity<ImageComment,?>> fieldList;

    /**
     * pattern to extract width+height+dpi
     */
    private final static Pattern DPI_PATTERN=Pattern.compile("^(\\d+)x(\\d+) dpi=(\\d+)$");
    /**
     * static cache
     */
    private static KeyedEntityStore<Integer, ImageComment> cache= CacheFactory.create(factory);
    /**
     * static file cache
     */
    private static FileContentCache<Integer> imageFiles= new ImageCommentFileCache();
    {
        // The details child is created per instance and is the only primary child loaded with this
        // entity.
        extra=new ScanInfo(this);
        fieldList=Collections.singletonList(extra);
    }

    /**
     * @param course    the event
     * @return display string suitable for the users
     */
    public static String describeEvent(Course course) {
        if (course==null)
            return "unbekannt";
        Evaluation e=course.getEvaluation();
        // The placeholder text comes from the evaluation's anonym event setting.
        return SettingSupport.fillSurvey(course, PortalSettings.anonymVaInfo.valueFor(e));
    }
    
    @Override
    protected List<? extends LoadableEntity<ImageComment, ?>> getPrimaryChildren() {
        return fieldList;
    }

    ImageComment() {
    }

    /**
     * @return ID (=Antwort ID)
     */
    public Integer getId() {
        return answer.id;
    }
    
    @Override
    protected AbstractQuery getSaveStatement() {
        AbstractQuery q= db.prepare("UPDATE imagecomment SET clearance=?, state=? WHERE id=?");
        // A false clearance is stored as NULL, never as FALSE; the find queries filter with
        // clearance=true.
        if (getClearance())
            q.setBoolean(1, true);
        else
            q.setNull(1, java.sql.Types.BOOLEAN);
        q.setIntParam(2, getState().getStateCode());
        q.setIntParam(3, getId());
        return q;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper row) {
        answer.question=Frage.loadFrage(row.getInt("frageid"));
        answer.answerId=row.getInt("antwortid");
        answer.mimeType=row.getString("mimetype");
        answer.person=Person.loadPerson(row.getInt("person"));
        answer.rawDataId=row.getInt("rawdataid");
        answer.pageNo=row.getInt("pageno");
        String dimstr= row.getString("dimensions");
        // Null or non-matching dimensions leave width/height/dpi unset; getWidth and getHeight
        // then read them from the image file.
        if (dimstr!=null) {
            Matcher m= DPI_PATTERN.matcher(dimstr);
            if (m.matches()) {
                try {
                    int w= Integer.parseInt(m.group(1));
                    int h= Integer.parseInt(m.group(2));
                    int dpi= Integer.parseInt(m.group(3));
                    answer.width = w;
                    answer.height = h;
                    answer.dpi = dpi;
                }
                catch (NumberFormatException ex) {
                    LOG.log(Level.SEVERE, "", ex);
                }
            }
        }
        answer.event =Course.loadById(row.getInt("veranstaltungid"));
        Timestamp tstarted= row.getTimestamp("transcribestarted");
        // Kept as epoch millis so the lock expiry survives without holding a Timestamp.
        answer.transcribeStarted=tstarted==null?null:tstarted.getTime();
        answer.transcription=row.getString("transcription");
        answer.state = Filter2.fromCode(row.getInt("state"));
        answer.clearance=row.getNullableBoolean("clearance");
    }

    @Override
    protected void onNotFound() {
        answer.id=null;
    }

    @Override
    protected String getTableName() {
        return "imagecomment";
    }

    /**
     * @param id  the IC-ID
     * @return the cached or loaded image comment
     */
    public static ImageComment loadFromDB2(Integer id) {
        return cache.find(id);
    }

    /**
     * @return value for PK
     */
    public Integer requireId() {
        load();
        return answer.id;
    }
    /**
     * @return MIME Type of the image
     */
    public String getMimeType() {
        load();
        return answer.mimeType;
    }

    /**
     * @return raw data ID
     */
    public Integer getRawDataId() {
        load();
        return answer.rawDataId;
    }

    /**
     * @return the person the comment belongs to
     */
    public Person getPerson() {
        load();
        return answer.person;
    }

    /**
     * @return the event from which the comment came
     */
    public Course getEvent() {
        load();
        return answer.event;
    }

    /** Same as {@link #getEvent()}. */
    public Course getCourse() {
        return getEvent();
    }

    /**
     * @return question from which the comment came
     */
    public Frage getQuestion() {
        load();
        return answer.question;
    }

    /** Same as {@link #getQuestion()}. */
    public Frage getFrage() {
        return getQuestion();
    }

    /**
     * @return answer ID
     */
    public Integer getAnswerId() {
        load();
        return answer.answerId;
    }

    /**
     * @return image DPI. Default is 300
     */
    public int getDpi() {
        load();
        Integer DPI=answer.dpiOrNull();
        // Both a missing dpi and a stored 0 give 300.
        return (DPI==null || DPI.equals(0))?300:DPI;
    }

    /**
     * @return image width in pixels.
     * This value is lazily loaded if necessary
     */
    public int getWidth() {
        load();
        Integer ret=answer.widthOrNull();
        // The value read from the file is kept in answer, so the file is read at most once; a read
        // failure gives 0.
        if (ret==null)
            ret=answer.width =readDimension().width;
        return ret;
    }

    /**
     * @return image height in pixel.
     * This value is lazily loaded if necessary
     */
    public int getHeight() {
        load();
        Integer ret=answer.heightOrNull();
        if (ret==null)
            ret=answer.height = readDimension().height;
        return ret;
    }

    /**
     * @return the image dimensions, read from the image file on first use
     */
    private Dimension readDimension() {
        // Dimension is kept separately from width/height so that getWidth and getHeight share one
        // image decode.
        if (answer.dimension==null) {
            try {
                BufferedImage img = ImageIO.read(getImageFile());
                answer.dimension= img==null ? new Dimension(0,0) : new Dimension(img.getWidth(), img.getHeight());
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, "while trying to read imagecomment image with ID="+getId(), ex);
                // After a failed read the size is cached as 0x0, so later calls do not try again.
                answer.dimension=new Dimension(0,0);
            }
        }
        return answer.dimension;
    }

    /**
     * @return the started timestamp or null
     */
    public Date getTranscribeStarted() {
        load();
        return answer.transcribeStarted==null?null:new Date(answer.transcribeStarted);
    }

    /**
     * @return the timestamp of the image comment details, or null
     */
    public Date getTimestamp() {
        Long d=extra.getFileDate();
        return d==null?null:new Date(d);
    }

    /**
     * @return Image file
     */
    public File getImageFile() {
        load();
        // load() clears the id when the row is not found, so a deleted comment has no file.
        if (getId()==null) {
            if (LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, "attempt to get value of null", new Exception());
            else
                LOG.log(Level.WARNING, "attempt to get value of null");
            return null;
        }
        return imageFiles.getFile(getId(), null);
    }

    /**
     * @return file name
     */
    public String getFileName() {
        return extra.getFileName();
    }

    /**
     * @return state
     */
    public Filter2 getState() {
        load();
        return answer.state;
    }

    /**
     * @return value of column &quot;clearance&quot;
     */
    private Boolean getClearance() {
        load();
        if (answer.clearance!=null)
            return answer.clearance;
        return false;
    }

    // -------------------------- basic statistics ---------------------------- 
    
    /**
     * @param eval      the evaluation
     * @param all       if {@code true} then FREETEXT, MCHOICE and WILDCARD questions will be counted together
     * @param person    if {@code true} then person code questions will be counted
     * @param barcode   if {@code true} then barcode questions will be counted
     * @param mchoice   if {@code true} then MCHOICE questions will be counted
     * @param freetext  if {@code true} then FREETEXT questions will be counted
     * @param wildcard  if {@code true} then WILDCARD questions will be counted
     * @param pictures  if {@code true} then image questions will be counted
     * @param withTranscribing if {@code false} then only imagecomments where
     *                  {@code transcribestarted} is <code>null</code> will be counted
     * @return the number of new or deferred image comments
     */
    public static int countForEvaluation(Evaluation eval, boolean all, boolean person, boolean barcode,
            boolean mchoice, boolean freetext, boolean wildcard, boolean pictures, boolean withTranscribing) {
        // No type is selected, so no query is run and no locks are released.
        if (!all && !person && !barcode && !mchoice && !freetext && !wildcard && !pictures)
            return 0;
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getConnection(ImageComment.class);
            // Expired locks are released first so that counts with withTranscribing=false include
            // items whose lock ran out. This runs on a plain connection, not a transaction.
            releaseExpired(con, Calendar.getInstance());

            int ret=0;
            if (all) {
                // In "all" mode the separate flags are ignored.
                try (PreparedStatement ps= buildMultiTypeStatement(eval, con, true, withTranscribing, null, null)) {
                    // sumCounts adds up the per-state group counts, so NEW and deferred are
                    // counted together.
                    ret=sumCounts(ps,ret);
                }
            }
            else {
                if (pictures) {
                    try (PreparedStatement ps= buildAttributeImageStatement(eval, con, true, withTranscribing, null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (person) {
                    try (PreparedStatement ps= buildAttributeStatement(eval, con, true, withTranscribing,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (barcode) {
                    try (PreparedStatement ps= buildBarcodeAttributeStatement(eval, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (mchoice) {
                    try (PreparedStatement ps= buildMchoiceStatement(eval, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (wildcard) {
                    try (PreparedStatement ps= buildWildcardStatement(eval, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (freetext) {
                    try (PreparedStatement ps= buildQuestionStatement(eval, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
            }
            
            return ret;
        
        } catch (SQLException ex) {
            se=ex;
        }
        finally {
            db.release(con, se);
        }
        // Reached only after an SQLException; the error is handed to release and the count reads
        // as 0.
        return 0;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildQuestionStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        // Plain freetext excludes questions tagged as person code, barcode or image, so each
        // comment is counted by exactly one of the per-type queries.
        sql+= "    AND f.id NOT IN (SELECT id FROM frageatt WHERE attid IN (?,?,?))";

        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        // A limit is applied only to the id query. It is passed as an offset with row count 1 and
        // ordering by ic.state, so a reservation takes the single row at position "limit".
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos++, QuestionMetaKey.IS_PERSONCODE.getAttId());
        ps.setString(pos++, QuestionMetaKey.BARCODE_TYPE.getAttId());
        // The last setter uses pos without increment; the number of setters must match the
        // placeholders above.
        ps.setString(pos, QuestionMetaKey.IS_IMAGE_QUESTION.getAttId());
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildMchoiceStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";

        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos, QuestionType3.MCHOICE.getCode());
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildWildcardStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";

        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos, QuestionType3.WILDCARD.getCode());
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildAttributeStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id, ic.state AS state ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        sql+= "    AND fa.attid=?";
        sql+= "    AND fa.att=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        // ORDER BY is appended unconditionally; these attribute queries take no limit, so the
        // caller reads the first row in state order.
        sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos++, QuestionMetaKey.IS_PERSONCODE.getAttId());
        // Only attribute rows whose value is "t" are matched.
        ps.setString(pos, "t");
        
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildAttributeImageStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id, ic.state AS state ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        sql+= "    AND fa.attid=?";
        sql+= "    AND fa.att=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos++, QuestionMetaKey.IS_IMAGE_QUESTION.getAttId());
        ps.setString(pos, "t");
        
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildBarcodeAttributeStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        // Barcode only requires the attribute row to exist; its value is not checked, unlike the
        // person code and image queries.
        sql+= "    AND fa.attid=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";

        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos, QuestionMetaKey.BARCODE_TYPE.getAttId());
        
        return ps;
    }
    
    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildImageAttributeStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly)
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        sql+= "    AND fa.attid=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos, QuestionMetaKey.IS_IMAGE_QUESTION.getAttId());
        return ps;
    }
    
    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildMultiTypeStatement(Evaluation eval, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, veranstaltung v, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=v.id";
        sql+= "    AND v.evalid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ IN (?,?,?)";

        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, eval.getEvalId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setInt(pos++, QuestionType3.MCHOICE.getCode());
        ps.setInt(pos, QuestionType3.WILDCARD.getCode());
        return ps;
    }

    /**
     * @param e         the event
     * @param all       if {@code true} then FREETEXT, MCHOICE and WILDCARD questions will be counted together
     * @param person    if {@code true} then person code questions will be counted
     * @param barcode   if {@code true} then barcode questions will be counted
     * @param mchoice   if {@code true} then MCHOICE questions will be counted
     * @param freetext  if {@code true} then FREETEXT questions will be counted
     * @param wildcard  if {@code true} then WILDCARD questions will be counted
     * @param pictures  if {@code true} then image questions will be counted
     * @param withTranscribing if {@code false} then only imagecomments where
     *                  {@code transcribestarted} is <code>null</code> will be counted
     * @return the number of new or deferred image comments
     */
    public static int countForEvent(Course e, boolean all, boolean person, boolean barcode,
            boolean mchoice, boolean freetext, boolean wildcard, boolean pictures, boolean withTranscribing) {
        if (!all && !person && !barcode && !mchoice && !freetext && !wildcard && !pictures)
            return 0;
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getConnection(ImageComment.class);
            releaseExpired(con, Calendar.getInstance());
            int ret=0;
            
            if (all) {
                try (PreparedStatement ps= buildEventMultiTypeStatement(e, con, true, withTranscribing, null, null)) {
                    ret=sumCounts(ps,ret);
                }
            }
            else {
                if (pictures) {
                    try (PreparedStatement ps= buildEventAttributeImageStatement(e, con, true, withTranscribing, null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (person) {
                    try (PreparedStatement ps= buildEventAttributeStatement(e, con, true, withTranscribing,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (barcode) {
                    try (PreparedStatement ps= buildEventBarcodeStatement(e, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (mchoice) {
                    try (PreparedStatement ps= buildEventMchoiceStatement(e, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (wildcard) {
                    try (PreparedStatement ps= buildEventWildcardStatement(e, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
                if (freetext) {
                    try (PreparedStatement ps= buildEventQuestionStatement(e, con, true, withTranscribing,null,null)) {
                        ret=sumCounts(ps,ret);
                    }
                }
            }
            
            return ret;
        } catch (SQLException ex) {
            se=ex;
        }
        finally {
            db.release(con, se);
        }
        return 0;
    }
    
    /**
     * Adds column 1 of every result row to ret and returns the new running total.
     */
    private static int sumCounts(PreparedStatement ps, int ret) throws SQLException {
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) 
                ret+=rs.getInt(1);
        } 
        return ret;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventQuestionStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id NOT IN (SELECT id FROM frageatt WHERE attid IN (?,?,?))";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos++, QuestionMetaKey.IS_PERSONCODE.getAttId());
        ps.setString(pos++, QuestionMetaKey.BARCODE_TYPE.getAttId());
        ps.setString(pos, QuestionMetaKey.IS_IMAGE_QUESTION.getAttId());
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventMultiTypeStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ IN (?,?,?)";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";
        
        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setInt(pos++, QuestionType3.MCHOICE.getCode());
        ps.setInt(pos, QuestionType3.WILDCARD.getCode());
        return ps;
    }

    
    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventAttributeStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer id) throws SQLException {
        String sql;
        if (countOnly)
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id, ic.state AS state ";
        sql+=" FROM imagecomment ic, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        sql+= "    AND fa.attid=?";
        sql+= "    AND fa.att=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        sql+= "  ORDER BY ic.state";

        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos++, QuestionMetaKey.IS_PERSONCODE.getAttId());
        ps.setString(pos, "t");
        
        return ps;
    }
    
    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventAttributeImageStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer id) throws SQLException {
        String sql;
        if (countOnly)
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id, ic.state AS state ";
        sql+=" FROM imagecomment ic, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        sql+= "    AND fa.attid=?";
        sql+= "    AND fa.att=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        sql+= "  ORDER BY ic.state";

        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos++, QuestionMetaKey.IS_IMAGE_QUESTION.getAttId());
        ps.setString(pos, "t");
        
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventBarcodeStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        sql+= "    AND fa.attid=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";

        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos, QuestionMetaKey.BARCODE_TYPE.getAttId());
        
        return ps;
    }
    
    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventImageStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly)
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, frage f, frageatt fa";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        sql+= "    AND f.id=fa.id";
        sql+= "    AND fa.attid=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";

        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos++, QuestionType3.FREETEXT.getCode());
        ps.setString(pos, QuestionMetaKey.IS_IMAGE_QUESTION.getAttId());
        
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventMchoiceStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";

        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos, QuestionType3.MCHOICE.getCode());
        return ps;
    }

    /**
     * @param countOnly if true then only the counts will be returned
     * @param id        the no longer eligible ID. Set to {@code null} if not needed.
     */
    private static PreparedStatement buildEventWildcardStatement(Course e, Connection con, boolean countOnly, boolean withTranscribing, Integer limit, Integer id) throws SQLException {
        String sql;
        if (countOnly) 
            sql="SELECT COUNT(ic.id), ic.state ";
        else         
            sql="SELECT ic.id AS id ";
        sql+=" FROM imagecomment ic, frage f";
        sql+= "  WHERE ";
        if (id!=null) 
            sql+="    ic.id!=? AND";
        if (!withTranscribing)
            sql+= "    ic.transcribestarted IS NULL AND ";
        
        sql+= "    ( ic.state=? OR ic.state=? )";
        sql+= "    AND ic.veranstaltungid=?";
        sql+= "    AND ic.frageid=f.id";
        sql+= "    AND f.typ=?";
        
        if (countOnly) 
            sql+= "  GROUP BY ic.state";
        if (!countOnly && limit!=null)
            sql= Initializer.getDbmsSettings().paginate(sql, 1, limit, "ic.state", true);
        else
            sql+= "  ORDER BY ic.state";

        PreparedStatement ps=con.prepareStatement(sql);
        int pos=1;
        if (id!=null) 
            ps.setInt(pos++, id);
        ps.setInt(pos++, Filter2.NEW.getStateCode());
        ps.setInt(pos++, Filter2.DEFERRED.getStateCode());
        ps.setInt(pos++, e.getCourseId());
        ps.setInt(pos, QuestionType3.WILDCARD.getCode());
        return ps;
    }

    // -------------------------- reserving ----------------------------------

    
    /**
     * @param eval  the evaluation
     * @param e     the chosen event or null
     * @return a ImageComment or null if there are no ICs left.
     * The image comment is already locked and must be closed, released or deleted.
     */
    public static ImageComment reserveForEvaluation(Evaluation eval, Course e) {
        return reserveForEvaluationWithId(eval, e, null);
    }
    
    /**
     * @param eval  the evaluation
     * @param e     the chosen event or null
     * @param id    the {@link ImageComment} to avoid
     * @return a ImageComment or null if there are no ICs left.
     * The image comment is already locked and must be closed, released or deleted.
     */
    public static ImageComment reserveForEvaluationWithId(Evaluation eval, Course e, Integer id) {
        QuestionTypeFlags info=PortalSettings.getAnonymMode(eval);
        if (info.isNone())
            return null;
        final Course event;
        if (e!=null)
            event=e;
        else
            event= PortalSettings.getAnonymizerVa(eval);
        
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getTransaction(ImageComment.class);
            Calendar calendar = Calendar.getInstance();
            // Expired locks are cleared inside the same transaction before counting, so items
            // whose lock time has passed count as available again.
            releaseExpired(con, calendar);

            // Person code comments are served first. reserveByFlags commits and returns only when
            // it actually reserves one, otherwise the selection goes on in the same transaction.
            if (info.isAll()||info.hasPersonCode()) {
                ImageComment ic=reserveByFlags(con, eval, event, info, id, calendar);
                if (ic!=null)
                    return ic;
            }
            
            // In "all" mode only the combined FREETEXT/MCHOICE/WILDCARD query is used, and the
            // per-type counting below is skipped.
            if (info.isAll())
                return reserveAny(con, eval, event, id, calendar);

            // s = barcode, m = mchoice, q = freetext, w = wildcard, p = image; the suffix 1 holds
            // NEW counts and 2 holds the other (deferred) counts, as returned by countStates.
            int s1=0,s2=0,m1=0,m2=0,q1=0,q2=0,w1=0,w2=0,p1=0,p2=0;
            if (info.hasFreeText()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventQuestionStatement(event, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        q1=a[0]; q2=a[1];
                    }
                else
                    try (PreparedStatement ps= buildQuestionStatement(eval, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        q1=a[0]; q2=a[1];
                    }
            }

            if (info.hasOther()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventMchoiceStatement(event, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        m1=a[0]; m2=a[1];
                    }
                else
                    try (PreparedStatement ps= buildMchoiceStatement(eval, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        m1=a[0]; m2=a[1];
                    }
            }
            
            if (info.hasPlaceholder()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventWildcardStatement(event, con, true, false,null, id)) {
                        int[] a =countStates(ps);
                        w1=a[0]; w2=a[1];
                    }
                else
                    try (PreparedStatement ps= buildWildcardStatement(eval, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        w1=a[0]; w2=a[1];
                    }
            }

            if (info.hasBarcode()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventBarcodeStatement(event, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        s1=a[0]; s2=a[1];
                    }
                else
                    try (PreparedStatement ps= buildBarcodeAttributeStatement(eval, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        s1=a[0]; s2=a[1];
                    }
            }
            
            if (info.hasUpload()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventImageStatement(event, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        p1=a[0]; p2=a[1];
                    }
                else
                    try (PreparedStatement ps= buildImageAttributeStatement(eval, con, true, false,null,id)) {
                        int[] a =countStates(ps);
                        p1=a[0]; p2=a[1];
                    }
            }
            
            //first check the ones that are not yet transcribed (state not deferred)
            int i=(m1+s1+q1+w1+p1);
            // New items are preferred; deferred ones are only considered when no new item of any
            // enabled type is left. The per-type counts are swapped to their deferred values so
            // the bands below still add up to i.
            if (i==0) {
                i=(m2+s2+q2+w2+p2);
                // q1 is not reassigned here, so in the deferred case the freetext band is only
                // reached through the final else with offset k-(m1+w1+s1+p1).
                w1=w2; m1=m2; s1=s2; p1=p2;
            }
            
            // With no other item left, a deferred person code item is reserved; otherwise nothing
            // is eligible, so the transaction is rolled back. The release of expired locks done
            // above is undone with it.
            if (i==0) {
                if (info.hasPersonCode()) {
                    Integer pc;
                    if (event!=null)
                        try (PreparedStatement ps= buildEventAttributeStatement(event, con, false, false, id)) {
                            pc=firstId(ps);
                        }
                    else
                        try (PreparedStatement ps= buildAttributeStatement(eval, con, false, false, id)) {
                            pc=firstId(ps);
                        }
                    if (pc!=null) {
                        markTranscribing(pc, con, calendar);
                        con.commit();
                        ImageComment ret=loadFromDB2(pc);
                        ret.close();
                        return ret;
                    }
                }
                con.rollback();
                return null;
            }

            Integer id2;
            // Weighted pick: k is uniform in [0,i), and the bands below are laid out in the order
            // mchoice, wildcard, barcode, image, freetext. With m1=2, w1=3, s1=0, p1=0, q1=5
            // (i=10), k=4 falls in the wildcard band and becomes offset 4-2=2 within that query.
            int k=RandomUtil.randomBelow(i);
            // Each band test also checks its flag, because a disabled type keeps a count of 0. A k
            // that matches no enabled band falls through to the freetext query.
            if (k<m1 && info.hasOther()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventMchoiceStatement(event, con, false, false, k,id)) {
                        id2=firstId(ps);
                    }
                else
                    try (PreparedStatement ps= buildMchoiceStatement(eval, con, false, false,k,id)) {
                        id2=firstId(ps);
                    }
            }
            else if (k<m1+w1 && info.hasPlaceholder()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventWildcardStatement(event, con, false, false,k-(m1),id)) {
                        id2=firstId(ps);
                    }
                else
                    try (PreparedStatement ps= buildWildcardStatement(eval, con, false, false,k-(m1),id)) {
                        id2=firstId(ps);
                    }
            }
            else if (k<m1+w1+s1 && info.hasBarcode()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventBarcodeStatement(event, con, false, false,k-(m1+w1),id)) {
                        id2=firstId(ps);
                    }
                else
                    try (PreparedStatement ps= buildBarcodeAttributeStatement(eval, con, false, false,k-(m1+w1),id)) {
                        id2=firstId(ps);
                    }
            }
            else if (k<m1+w1+s1+p1 && info.hasUpload()) {
                if (event!=null)
                    try (PreparedStatement ps= buildEventImageStatement(event, con, false, false,k-(m1+w1+s1),id)) {
                        id2=firstId(ps);
                    }
                else
                    try (PreparedStatement ps= buildImageAttributeStatement(eval, con, false, false,k-(m1+w1+s1),id)) {
                        id2=firstId(ps);
                    }
            }
            else
            {
                if (event!=null)
                    try (PreparedStatement ps= buildEventQuestionStatement(event, con, false, false,k-(m1+w1+s1+p1), id)) {
                        id2=firstId(ps);
                    }
                else
                    try (PreparedStatement ps= buildQuestionStatement(eval, con, false, false,k-(m1+w1+s1+p1), id)) {
                        id2=firstId(ps);
                    }
            }
            // The row picked by offset can vanish between the count and the select; in that case
            // nothing is reserved.
            if (id2==null) {
                con.rollback();
                return null;
            }
            markTranscribing(id2, con, calendar);
            con.commit();
            // The entity is closed after loading so a cached instance is detached before it is
            // handed out.
            ImageComment ret=loadFromDB2(id2);
            ret.close();
            return ret;
        }
        catch (SQLException ex) {
            LOG.log(Level.SEVERE, "while reserving", ex);
            se = ex;
        }
        finally {
            db.finishTransaction(con,se);
        }
        return null;
    }
    
    /**
     * @param ps    the {@link PreparedStatement} with groupby.
     * @return array with transcribable counts. [0] is the number of new,
     *                 [1] is the number of the others.
     * @throws SQLException on database errors
     */
    private static int[] countStates(PreparedStatement ps) throws SQLException {
        // Groups other than NEW are all added to the second slot; each group overwrites rather
        // than adds, so this relies on the query returning only NEW and DEFERRED groups.
        int s1=0, s2=0;
        try (ResultSet rs=ps.executeQuery()) {
            while (rs.next()) {
                // Column 2 is ic.state and column 1 is COUNT(ic.id), matching the countOnly SELECT
                // list.
                if (rs.getInt(2)==Filter2.NEW.getStateCode())
                    s1=rs.getInt(1);
                else
                    s2=rs.getInt(1);
            }
        }
        return new int[]{s1,s2};
    }

    /**
     * reserves the first person code image comment, if allowed by the flags.
     *
     * @throws SQLException 
     */
    @Nullable
    private static ImageComment reserveByFlags(Connection con, Evaluation eval, Course event,
            QuestionTypeFlags info, Integer id, Calendar calendar) throws SQLException {
        Integer i=null;
        Integer id2 = null;
        if (event!=null)
            try (PreparedStatement ps= buildEventAttributeStatement(event, con, false, false, id);
                    ResultSet rs=ps.executeQuery()) {
                if (rs.next()) {
                    // Only the first row is used; the statement orders by state, so NEW rows come
                    // before deferred ones.
                    id2 = rs.getInt("id");
                    i=rs.getInt("state");
                }
            }
        else
            try (PreparedStatement ps= buildAttributeStatement(eval, con, false, false, id);
                    ResultSet rs=ps.executeQuery()) {
                if (rs.next()) {
                    id2 = rs.getInt("id");
                    i=rs.getInt("state");
                }
            }
        // A non-NEW (deferred) person code item is taken only when person codes are the sole
        // enabled type. Otherwise other NEW items get priority over it.
        if (i!=null && (info.onlyPersonCode() || i==Filter2.NEW.getStateCode())){
            markTranscribing(id2, con, calendar);
            con.commit();
            ImageComment ret=loadFromDB2(id2);
            ret.close();
            return ret;
        }
        return null;
    }

    /**
     * reserves a random image comment of any of the types FREETEXT, MCHOICE and WILDCARD.
     *
     * @throws SQLException 
     */
    @Nullable
    private static ImageComment reserveAny(Connection con, Evaluation eval, Course event,
            Integer id, Calendar calendar) throws SQLException {
        int i=0;
        if (event!=null)
            try (PreparedStatement ps= buildEventMultiTypeStatement(event, con, true,
                    false,null,id);
                    ResultSet rs=ps.executeQuery()) {
                // With GROUP BY state only the first group's count is read, so when both NEW and
                // deferred rows exist, i covers just the lower state. The offset query is also
                // ordered by state, so k stays within that group.
                if (rs.next())
                    i=rs.getInt(1);
                else {
                    con.rollback();
                    return null;
                }
            }
        else
            try (PreparedStatement ps= buildMultiTypeStatement(eval, con, true,
                    false,null,id);
                    ResultSet rs=ps.executeQuery()) {
                if (rs.next())
                    i=rs.getInt(1);
                else {
                    con.rollback();
                    return null;
                }
            }
        
        Integer id2;
        // i is at least 1 here, because an empty result already returned above.
        int k=RandomUtil.randomBelow(i);
        if (event!=null)
            try (PreparedStatement ps= buildEventMultiTypeStatement(event, con, false,
                    false, k, id)) {
                id2=firstId(ps);
            }
        else
            try (PreparedStatement ps= buildMultiTypeStatement(eval, con, false,
                    false, k, id)) {
                id2=firstId(ps);
            }

        if (id2==null) {
            con.rollback();
            return null;
        }
        markTranscribing(id2, con, calendar);
        con.commit();
        ImageComment ret=loadFromDB2(id2);
        ret.close();
        return ret;
    }
    
    /**
     * @param ps    the {@link PreparedStatement}
     * @return the resulting first ID or null
     * @throws SQLException on database errors
     */
    private static Integer firstId(PreparedStatement ps) throws SQLException {
        try (ResultSet rs=ps.executeQuery()) {
            if (rs.next())
                return rs.getInt("id");
        }
        return null;
    }

    /**
     * mark image comment as being transcribed for the next 10 minutes.
     * 
     * @param id    the ID
     * @throws SQLException 
     */
    private static void markTranscribing(Integer id, Connection con, Calendar calendar) throws SQLException {
        // This mutates the caller's Calendar, so the same instance passed earlier to
        // releaseExpired now reads ten minutes later. Callers create a fresh Calendar for each
        // reservation.
        calendar.add(Calendar.MINUTE, 10);
        Timestamp t = new Timestamp(calendar.getTimeInMillis());
        try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment SET "
                + "transcribestarted=?, state=? WHERE id=?")) {
            ps.setTimestamp(1, t);
            // Reserving always resets the state to NEW, so a reserved item that was DEFERRED
            // returns as NEW.
            ps.setInt(2, Filter2.NEW.getStateCode());
            ps.setInt(3, id);
            ps.executeUpdate();
        }
    }

    /**
     * mark image comment as being transcribed.
     * 
     * @return true if ok.
     */
    public boolean claim() {
        Connection con=null;
        SQLException se=null;
        boolean ret=false;

        try {
            con = db.getTransaction(ImageComment.class);
            Calendar calendar = Calendar.getInstance();
            releaseExpired(con, calendar);
            Integer id = getId();
            // An entity that was deleted or never found has a null id and cannot be claimed.
            if (id==null) {
                con.rollback();
                return ret;
            }
            // The item can only be claimed if no lock is set on it right now; an expired lock was
            // already cleared just above.
            boolean exists=isTaken(con, id);
            if (exists) {
                con.rollback();
                return ret;
            }
            markTranscribing(id, con, calendar);

            con.commit();
            ret=true;
        } catch (SQLException ex) {
            se=ex;
        }
        finally {
            db.finishTransaction(con,se);
        }
        return ret;
    }

    /**
     * unmark transcriptionstarted for all those 
     * where lock time has passed.
     *
     * @throws SQLException 
     */
    private static void releaseExpired(Connection con, Calendar calendar) throws SQLException {
        // Rows whose transcribestarted (the lock expiry, set ten minutes ahead) is before now are
        // unlocked.
        Timestamp t = new Timestamp(calendar.getTimeInMillis());
        try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment SET "
                + "transcribestarted=NULL WHERE transcribestarted<?")) {
            ps.setTimestamp(1, t);
            ps.executeUpdate();
        }
    }

    /**
     * unmark transcriptionstarted for all image comments of the evaluation.
     * 
     * @param eval    the survey
     */
    public static void releaseForEvaluation(Evaluation eval) {
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getConnection(ImageComment.class);
            try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment ic "
                    + "   SET transcribestarted=NULL  "
                    + " FROM veranstaltung v "
                    + " WHERE "
                    + "ic.veranstaltungid=v.id "
                    + "   AND v.evalid=?")) {
                ps.setInt(1, eval.getEvalId());
                ps.executeUpdate();
            }
        } catch (SQLException ex) {
            se=ex;
        }
        finally {
            db.release(con,se);
        }
    }
    
    /**
     * @param con   
     * @param id    the ID
     * @return true if the image comment is currently being transcribed by somebody else
     * @throws SQLException 
     */
    private static boolean isTaken(Connection con, Integer id) throws SQLException {
        boolean ret;
        try (PreparedStatement ps=con.prepareStatement("SELECT id FROM "
                + "imagecomment WHERE id=?"
                + " AND transcribestarted IS NULL"
                )) {
            ps.setInt(1, id);
            try (ResultSet rs=ps.executeQuery()) {
                // An id that does not exist also counts as taken, because no row matches.
                ret=!rs.next();
            }
        }
        return ret;
    }

    /**
     * @param con   
     * @return true if found
     */
    private boolean verifyExists(Connection con) {
        try {
            Integer id = getId();
            if (id==null) {
                LOG.log(Level.SEVERE, "imagecomment no longer there");
                return false;
            }
            try (PreparedStatement ps=con.prepareStatement("SELECT id FROM "
                    + "imagecomment WHERE id=?")) {
                ps.setInt(1, id);
                try (ResultSet rs=ps.executeQuery()) {
                    boolean exists=rs.next();
                    if (!exists) {
                        LOG.log(Level.SEVERE, "imagecomment no longer there");
                        return false;
                    }
                    else
                        return true;
                }
            }
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, "while transcribing:"+ex.getMessage());
            return false;
        }
    }

    /**
     * Stores the transcription as a comment and deletes the image comment,
     * or puts it into quarantine if that is enabled for the evaluation.
     *
     * @param eval  the corresponding evaluation
     * @param text  the transcription
     * @return false if the ID was unexpectedly not found in the DB
     */
    public boolean finishTranscription(Evaluation eval, String text) {
        Connection con=null;
        SQLException se=null;
        Integer id2=null;
        try {
            Integer id = requireId();
            Person p=getPerson();
            Course e=getEvent();
            Frage f=getQuestion();
            Integer aid=getAnswerId();
            
            // The raw data id is read before the transaction so the finally block can use it on
            // any outcome.
            id2=getRawDataId();
            con = db.getTransaction(getClass());
            // verifyExists runs on the same transaction connection so the existence check and the
            // changes below share one transaction.
            boolean exists=verifyExists(con);
            if (!exists)
                return false;
            
            // With quarantine on, the text is stored and the row is kept in QUARANTINE state for a
            // later decision by applyQuarantineChoice. Otherwise the comment is created and the
            // image row is deleted in one commit.
            if (eval!=null && PortalSettings.anonymQuarantine.isEnabledFor(eval)) {
                try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment SET "
                        + "state=?, transcription=?, transcribestarted=NULL "
                        + "WHERE id=?")) {
                    ps.setInt(1, Filter2.QUARANTINE.getStateCode());
                    ps.setString(2, text);
                    ps.setInt(3, id);
                    ps.executeUpdate();
                }
                con.commit();
                close();
            }
            else {
                ArrayList<CommentData> v2=new ArrayList<>(1);
                v2.add(new CommentData(text, e, p, f, aid, id2, null));
                Comment.insertAll(con, v2);
                //deletes the image comment
                try (PreparedStatement ps= con.prepareStatement("DELETE FROM imagecomment WHERE id=?")) {
                    ps.setInt(1, id);
                    ps.executeUpdate();
                }
                con.commit();
                // After deletion the id is nulled so later calls see the entity as gone.
                onNotFound();
                Main.markDocumentModified();
            }
            return true;
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, "while transcribing");
            se=ex;
        }
        finally {
            db.finishTransaction(con,se);
            // Formulas are recalculated for the raw data set even when the transaction failed, as
            // long as the raw data id was read.
            if (id2!=null) 
                CodeplanFunctions.recalculateFormulas(List.of(id2), null);
        }
        return false;
    }

    /**
     * apply the quarantine decision stored in the state.
     * 
     * @return false if the ID was unexpectedly not found in the DB
     */
    public boolean applyQuarantineChoice() {
        Connection con=null;
        SQLException se=null;
        try {
            Integer id = requireId();
            Course e=getEvent();
            Person p=getPerson();
            Frage f=getQuestion();
            Integer aid=getAnswerId();
            Integer id2=getRawDataId();
            String text=getTranscription();
            con = db.getTransaction(getClass());
            boolean exists=verifyExists(con);
            if (!exists)
                return false;

            boolean delete=false;
            Filter2 state = getState();
            if (state==Filter2.QUARANTINE) {
                ArrayList<CommentData> v2=new ArrayList<>(1);
                // A quarantined item with blank text is not converted. It returns false and the
                // transaction is left open for finishTransaction to end.
                if (!Stuff.isBlank(text, true))
                    v2.add(new CommentData(text, e, p, f, aid, id2, null));
                else
                    return false;
                Comment.insertAll(con, v2);
                //deletes the image comment
                try (PreparedStatement ps= con.prepareStatement("DELETE FROM imagecomment WHERE id=?")) {
                    ps.setInt(1, id);
                    ps.executeUpdate();
                }
                delete=true;
            }
            else if (state==Filter2.QUARANTINE_DELETE) {
                try (PreparedStatement ps= con.prepareStatement("DELETE FROM imagecomment WHERE id=?")) {
                    ps.setInt(1, id);
                    ps.executeUpdate();
                }
                delete=true;
            }
            else if (state==Filter2.QUARANTINE_KEEP) {
                try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment "
                        + "SET state=?,transcribestarted=NULL WHERE id=?")) {
                    ps.setInt(1, Filter2.KEEP.getStateCode());
                    ps.setInt(2, id);
                    ps.executeUpdate();
                }
            }
            else {
                // Any state other than the three quarantine decisions is left unchanged.
                con.rollback();
                return false;
            }

            con.commit();
            if (delete)
                onNotFound();
            Main.markDocumentModified();
            return true;
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, "while transcribing");
            se=ex;
        }
        finally {
            db.finishTransaction(con,se);
        }
        return false;
    }
    
    /**
     * Delete the image from the system.
     * If quarantine is enabled for the evaluation, it is only marked for deletion.
     * 
     * @param eval  the corresponding evaluation, may be null
     * @return false if the ID was not found in the DB
     */
    public boolean releaseOrDelete(Evaluation eval) {
        // A null evaluation means no quarantine, so the row is deleted for real.
        boolean quarantine=eval!=null && PortalSettings.anonymQuarantine.isEnabledFor(eval);
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getTransaction(getClass());
            boolean exists=verifyExists(con);
            if (!exists)
                return false;
            
            boolean delete=false;
            if (quarantine) {
                try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment SET "
                        + "state=?,transcribestarted=NULL WHERE id=?")) {
                    // With quarantine on, the row is only marked QUARANTINE_DELETE and unlocked;
                    // the real deletion happens in applyQuarantineChoice.
                    ps.setInt(1, Filter2.QUARANTINE_DELETE.getStateCode());
                    ps.setInt(2, getId());
                    ps.executeUpdate();
                }
            }
            else {
                delete=true;
                //deletes the image comment
                try (PreparedStatement ps= con.prepareStatement("DELETE FROM imagecomment WHERE id=?")) {
                    ps.setInt(1, getId());
                    ps.executeUpdate();
                }
            }
            
            con.commit();
            if (delete)
                onNotFound();
            else
                close();
            Main.markDocumentModified();
            return true;
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, "image comment unlock failed");
            se = ex;
        }
        finally {
            db.finishTransaction(con,se);
        }
        return false;
    }
    
    /**
     * <b>hard</b> delete from the database.
     * 
     * @param eval  the evaluation
     * @throws SQLException 
     */
    public static void deleteForEvaluation(Evaluation eval) throws SQLException {
        // The ids are joined into the SQL text; if the evaluation has no courses the clause is "IN
        // ()".
        String inClause= joinIds(eval.getCourses());
        try (AbstractQuery stmt= db.prepare("DELETE FROM imagecomment WHERE veranstaltungid IN ("
                + inClause+")")) {
            stmt.executeUpdate();
            // AbstractQuery holds its error instead of throwing it, so it is rethrown here by
            // hand.
            if (stmt.getError()!=null)
                throw stmt.getError();
        }
    }

    /**
     * inserts new image comments.
     *
     * @param con
     * @param fileCards
     * @param rawDataId
     * @throws SQLException 
     */
    public static void insertBatch(Connection con, Collection<TextAnswer> fileCards,
            int rawDataId) throws SQLException {
        try (PreparedStatement ps=con.prepareStatement("INSERT INTO imagecomment "
                + "(id,rawdataid,pageno,frageid,antwortid,person,veranstaltungid,"
                + "value,mimetype,state,dimensions,transcription,layer) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,1000)")) {
            // The state parameter is the same for every row, so it is bound once before the loop.
            ps.setInt(10, Filter2.NEW.getStateCode());
            for (TextAnswer t: fileCards) {
                LOG.log(Level.FINE, "inserting frage = "+t.question.getFrageId()+"; file = "+t.file.getAbsolutePath());
                // New rows must have no clearance; the clearance column is left unset in the
                // INSERT.
                if(Boolean.TRUE.equals(t.clearance))
                    throw new IllegalStateException("new imagecomments may never ever have a clearance");
                // Each row takes a new value from the sequence; rows already inserted stay if a
                // later file fails.
                ps.setInt(1, Initializer.getDbmsSettings().nextSequenceValue("imagecommentseq"));
                ps.setInt(2, rawDataId);
                ps.setInt(3, t.pageNo);
                ps.setInt(4, t.question.getFrageId());
                ps.setInt(5, t.answerId);
                ps.setInt(6, t.person.getId());
                ps.setInt(7, t.event.getCourseId());
                FileInputStream in;
                try {
                    // The stream length is cast to int, so files of 2 GiB or more do not fit.
                    in=new FileInputStream(t.file);
                    ps.setBinaryStream(8, in,
                            (int)t.file.length());
                } catch (FileNotFoundException ex) {
                    throw new SQLException("File not found while saving image comment:"+ex.getMessage());
                }
                ps.setString(9, t.mimeType);
                String dim=null;
                if (t.width!=null && t.height!=null) {
                    // The format matches DPI_PATTERN, for example "800x600 dpi=0" when no dpi is
                    // known; getDpi then reads the 0 as 300.
                    dim = t.width+"x"+t.height+" dpi="+String.valueOf(t.dpi==null?0:t.dpi);}
                ps.setString(11, dim);
                if (Stuff.isBlank(t.transcription, true))
                    ps.setNull(12, java.sql.Types.VARCHAR);
                else
                    ps.setString(12, t.transcription);
                try {
                    ps.executeUpdate();
                } finally {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        LOG.log(Level.FINE, "", ex);
                    }
                }
            }
        }
    }
    
    /**
     * @param e     the event
     * @param p     the person
     * @param f     the question
     * @param onlyWithClearance  if true only image comments with clearance are returned
     * @return all {@link ImageComment} records which match the parameters
     */
    public static List<ImageComment> findForPersonAndEvent(Course e, Person p, Frage f, boolean onlyWithClearance) {
        return findForPersonAndEventList(e, p, List.of(f), onlyWithClearance);
    }

    /**
     * @param e     the event
     * @param p     the person
     * @param f     the question
     * @param onlyWithClearance  if true only image comments with clearance are returned
     * @return all {@link ImageComment} records which match the parameters
     */
    public static List<ImageComment> findForPersonAndEventList(Course e, Person p, List<Frage> f, boolean onlyWithClearance) {
        return findForPersonAndEventFull(e, p, f, null, onlyWithClearance);
    }

    /**
     * @param e      the event
     * @param p      the person
     * @param f      the question
     * @param rawIds discard if rawdataid is not in this set
     * @param onlyWithClearance   if true only image comments with clearance are returned
     * @return all {@link ImageComment} records which match the parameters
     */
    static List<ImageComment> findForPersonAndEventSet(@NotNull Course e, @NotNull Person p, @NotNull Frage f, @Nullable Set<Integer> rawIds,
            boolean onlyWithClearance) {
        return findForPersonAndEventFull(e, p, List.of(f), rawIds, onlyWithClearance);
    }

    /**
     * @param e      the event
     * @param p      the person
     * @param f      the question
     * @param rawIds discard if rawdataid is not in this set
     * @param onlyWithClearance   if true only image comments with clearance are returned
     * @return all {@link ImageComment} records which match the parameters
     */
    static List<ImageComment> findForPersonAndEventFull(@NotNull Course e, @NotNull Person p, @NotNull List<Frage> f,
            @Nullable Set<Integer> rawIds, boolean onlyWithClearance) {
        if (f.isEmpty())
            return new ArrayList<>(0);
        
        final String dataCl;
        if (onlyWithClearance)
            dataCl= " AND clearance=?";
        else
            dataCl="";
        String q="SELECT id, rawdataid "
                + "FROM imagecomment  "
                + "WHERE frageid IN ("+DbEntity.joinIds(f)+")   "
                + "AND veranstaltungid=?   AND person=?"+dataCl+" ORDER BY id DESC";
        try (AbstractQuery stmt= db.prepare(q)) {
            stmt.setIntParam(1, e.getCourseId());
            stmt.setIntParam(2, p.getId());
            if (onlyWithClearance)
                stmt.setBoolean(3, true);
            return collectFiltered(stmt.executeQuery(), false, rawIds);
        }
    }
    
    /**
     * @param f         the question
     * @param events    the events
     * @param onlyWithClearance      if true only image comments with clearance are returned
     * @return all {@link ImageComment}s for the given question {@code f} and
     * veranstaltungen {@code events}.
     */
    public static List<ImageComment> findForQuestion(Frage f, List<Course> events, boolean onlyWithClearance) {
        return findForQuestions(List.of(f), events, onlyWithClearance);
    }
    
    /**
     * @param f         the question
     * @param events    the courses
     * @param onlyWithClearance      if true only image comments with clearance are returned
     * @return all {@link ImageComment}s for the given questions {@code f} and
     * veranstaltungen {@code events}.
     */
    public static List<ImageComment> findForQuestions(List<Frage> f, List<Course> events, boolean onlyWithClearance) {
        return findForQuestionsFull(f,events,null,onlyWithClearance);
    }

    /**
     * @param f         the question
     * @param events    the courses
     * @param rawIds    discard if rawdataid is not in this set
     * @param onlyWithClearance      if true only image comments with clearance are returned
     * @return all {@link ImageComment}s for the given question {@code f} and
     * veranstaltungen {@code events}.
     */
    public static List<ImageComment> findForQuestionSet(@NotNull Frage f, @Nullable List<Course> events,
            @Nullable Set<Integer> rawIds, boolean onlyWithClearance) {
        return findForQuestionsFull(Collections.singletonList(f), events, rawIds, onlyWithClearance);
    }
    
    /**
     * @param f         the question
     * @param events    the courses
     * @param rawIds    discard if rawdataid is not in this set
     * @param onlyWithClearance      if true only image comments with clearance are returned
     * @return all {@link ImageComment}s for the given questions {@code f} and
     * veranstaltungen {@code events}.
     */
    public static List<ImageComment> findForQuestionsFull(@NotNull List<Frage> f, @Nullable List<Course> events, 
            @Nullable Set<Integer> rawIds, boolean onlyWithClearance) {
        // Empty or null event or question lists give an empty result instead of an invalid "IN ()"
        // query.
        if (events==null || events.isEmpty() || f.isEmpty())
            return new Vector<>(0);
        final String dataCl;
        if (onlyWithClearance)
            dataCl= " AND clearance=? ";
        else
            dataCl="";
        
        try (AbstractQuery stmt= db.prepare("SELECT id, rawdataid "
                + "FROM imagecomment "
                + "WHERE frageid IN ("+joinIds(f)+")   "
                + "AND veranstaltungid IN ("+joinIds(events)+") "+dataCl
                + " ORDER BY id DESC"
                )) {
            if (onlyWithClearance) {
                stmt.setBoolean(1, true);
            }
            return collectFiltered(stmt.executeQuery(), false, rawIds);
        }
    }

    /**
     * @param eval  the evaluation
     * @return all {@link ImageComment}s of the evaluation, closed
     */
    public static Vector<ImageComment> findPendingForEvaluation(Evaluation eval) {
        try (AbstractQuery stmt= db.prepare("SELECT id FROM imagecomment "
                + "WHERE veranstaltungid IN (SELECT id FROM veranstaltung "
                + "WHERE evalid=?)")) {
            stmt.setIntParam(1, eval.getEvalId());
            return collectAll(stmt.executeQuery(), true);
        }
    }

    /**
     * @param eval  the evaluation
     * @return all {@link ImageComment}s of the evaluation with state 5
     */
    public static Vector<ImageComment> findQuarantinedForEvaluation(Evaluation eval) {
        try (AbstractQuery stmt= db.prepare("SELECT id FROM imagecomment "
                + "WHERE state=5  "
                + "AND veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)")) {
            stmt.setIntParam(1, eval.getEvalId());
            // The records are detached only when the evaluation has no anonym pass.
            return collectAll(stmt.executeQuery(), PortalSettings.hasNoAnonymPass(eval));
        }
    }

    /**
     * @param eval  the evaluation
     * @return all {@link Course}s of the evaluation that have new or deferred {@link ImageComment}s
     */
    public static Vector<Course> findEventsWithPending(Evaluation eval) {
        try (AbstractQuery stmt= db.prepare("SELECT DISTINCT ic.veranstaltungid "
                + "FROM imagecomment ic, veranstaltung v "
                + "WHERE ( state=? OR state=? ) "
                + " AND ic.veranstaltungid=v.id "
                + " AND v.evalid=?")) {
            stmt.setIntParam(1, Filter2.NEW.getStateCode());
            stmt.setIntParam(2, Filter2.DEFERRED.getStateCode());
            stmt.setIntParam(3, eval.getEvalId());
            return Course.readByColumn(stmt.executeQuery(), "veranstaltungid");
        }
    }

    /**
     * Checks whether there is a freetext imagecomment in this evaluation, not in state KEEP,
     * whose question has the barcode type attribute.
     * 
     * @param eval  the evaluation
     * @return true if there is at least one such image comment
     */
    public static boolean hasFreetextAttribute(Evaluation eval) {
        try (AbstractQuery stmt=db.prepare("SELECT COUNT(*) "
                + "FROM imagecomment ic, veranstaltung v, frageatt fa, frage f "
                + "  WHERE ic.veranstaltungid=v.id "
                + "    AND v.evalid=? "
                + "    AND ic.state!=? "
                + "    AND ic.frageid=f.id "
                + "    AND f.id=fa.id "
                + "    AND f.typ=? "
                + "    AND fa.attid=?")) {
            stmt.setIntParam(1, eval.getEvalId());
            stmt.setIntParam(2, Filter2.KEEP.getStateCode());
            stmt.setIntParam(3, QuestionType3.FREETEXT.getCode());
            stmt.setString(4, QuestionMetaKey.BARCODE_TYPE.getAttId());
            ResultSetWrapper rs = stmt.executeQuery();
            return rs.next() && rs.getInt(1)>0;
        }
    }

    /**
     * @param rs        the result set (with field "id")
     * @param detach    if true the images will be closed
     * @return data from the result set
     */
    private static Vector<ImageComment> collectAll(ResultSetWrapper rs, boolean detach) {
        return collectFiltered(rs, detach, null);
    }
    
    /**
     * @param rs        the result set (with field "id")
     * @param detach    if true the images will be closed
     * @param filter    if not null only those where rawdataid is in this set will be used
     * @return data from the result with the given pre-condition
     */
    private static Vector<ImageComment> collectFiltered(ResultSetWrapper rs, boolean detach,
            Set<Integer> filter) {
        Vector<ImageComment> ret=new Vector<>();
        while(rs.next()){
            // Column 2 must be rawdataid whenever a filter is given; only the find queries select
            // it.
            if (filter==null || filter.contains(rs.getInt(2))) {
                ImageComment t=loadFromDB2(rs.getInt(1));
                if (detach)
                    t.close();
                ret.add(t);
            }
        }
        return ret;
    }

    /**
     * provides a map of frage ID to a list of raw data IDs.
     * 
     * @param rawIds the raw data IDs to consider
     * @return a map of frage ID to a list of raw data IDs.
     */
    public static Map<Integer, List<Integer>> groupByRawData(List<Integer> rawIds) {
        Map<Integer, List<Integer>> ret= new HashMap<>();
        if (rawIds==null || rawIds.isEmpty()) {
            return ret;
        }
        try (AbstractQuery q=
                db.prepare("SELECT rawdataid,frageid "
                        + "FROM imagecomment "
                        + "WHERE rawdataid IN ("+IntStreamEx.of(rawIds).joining(",")+")")) {
            ResultSetWrapper rs=q.executeQuery();
            while(rs.next()){
                // The key is frageid (column 2) and the values are rawdataids, kept in query order
                // and possibly repeated.
                ret.computeIfAbsent(rs.getInt(2), key -> new LinkedList<>())
                    .add(rs.getInt(1));
            }
            return ret;
        }
    }

    /**
     * @param evalId    the evaluation ID
     * @param eventId sometimes given
     * @param transcr       if false then image comments being transcribed will be ignored
     * @return the number of IC that comply with the anonym mode
     */
    public static int countForRawData(@NotNull Integer evalId, @Nullable Integer eventId, boolean transcr) {
        final Evaluation eval = Evaluation.loadEvaluation(evalId);
        QuestionTypeFlags anonymMode= PortalSettings.getAnonymMode(eval);
        if (anonymMode.isNone()) {
            return 0;
        }
        Course e=PortalSettings.getAnonymizerVa(eval);
        // The configured anonymizer event takes precedence; eventId is used only when none is
        // configured and it resolves to an existing course.
        if (e==null && eventId!=null) {
            e=Course.loadById(eventId);
            if (e.getIdChecked()==null)
                e=null;
        }
        int cnt;
        if (e!=null) {
            cnt=ImageComment.countForEvent(e, anonymMode.isAll(),
                    anonymMode.hasPersonCode(), anonymMode.hasBarcode(),
                    anonymMode.hasOther(), anonymMode.hasFreeText(), anonymMode.hasPlaceholder(),
                    anonymMode.hasUpload(), transcr);
        }
        else {
            cnt=ImageComment.countForEvaluation(eval, anonymMode.isAll(),
                    anonymMode.hasPersonCode(), anonymMode.hasBarcode(), anonymMode.hasOther(),
                    anonymMode.hasFreeText(), anonymMode.hasPlaceholder(), anonymMode.hasUpload(),
                    transcr);
        }
        return cnt;
    }
    
    /**
     * @param eval      the evaluation
     * @param transcr   if false then image comments being transcribed will be ignored
     * @return the number of IC
     */
    public static int countForEvaluationFlag(Evaluation eval, boolean transcr) {
        return countForEvaluation(eval, true, true,true,true,true,true,true,transcr);
    }
    
    /**
     * unmark transcription started and close the item.
     * @return true if no error, false if record not found or SQL exception
     */
    public boolean unlockTranscription() {
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getTransaction(getClass());
            boolean exists=verifyExists(con);
            if (!exists)
                return false;
            
            //free up for others
            try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment SET "
                + "transcribestarted=NULL WHERE id=?")) {
                ps.setInt(1, getId());
                ps.executeUpdate();
            }
            // The update is not committed here explicitly; committing is left to finishTransaction
            // with a null error.
            close();
            Main.markDocumentModified();
            return true;
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, "image comment unlock failed");
            se = ex;
        }
        finally {
            db.finishTransaction(con,se);
        }
        return false;
    }

    /**
     * set the state to keep (or quarantine keep) and unlock the record.
     * 
     * @param evalId    the evaluation
     * @return true if no error, false if record not found or SQL exception
     */
    public boolean keepOrQuarantine(Evaluation evalId) {
        boolean quarantine=evalId!=null && PortalSettings.anonymQuarantine.isEnabledFor(evalId);
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getTransaction(getClass());
            boolean exists=verifyExists(con);
            if (!exists)
                return false;

            try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment SET"
                + " state=?,transcribestarted=NULL WHERE id=?")) {
                if (quarantine)
                    ps.setInt(1, Filter2.QUARANTINE_KEEP.getStateCode());
                else
                    ps.setInt(1, Filter2.KEEP.getStateCode());
                ps.setInt(2, getId());
                ps.executeUpdate();
            }
            close();
            Main.markDocumentModified();
            return true;
        } catch (SQLException ex) {
            se = ex;
        }
        finally {
            db.finishTransaction(con,se);
        }
        return false;
    }

    /**
     * set the state to deferred and immediately save an incomplete transcription.
     * 
     * @param text      the transcription so far
     * @return true if no error, false if record not found or SQL exception
     */
    public boolean deferWithText(String text) {
        Connection con=null;
        SQLException se=null;
        try {
            con = db.getTransaction(getClass());
            boolean exists=verifyExists(con);
            if (!exists)
                return false;

            //mark with state deferred + the partial transcription
            try (PreparedStatement ps= con.prepareStatement("UPDATE imagecomment SET "
                + "state=?, transcription=?, "
                + "transcribestarted=NULL WHERE id=?")) {
                ps.setInt(1, Filter2.DEFERRED.getStateCode());
                // Blank text is stored as NULL so that getTranscription falls back to a prefill.
                if (Stuff.isBlank(text, true))
                    ps.setNull(2, java.sql.Types.VARCHAR);
                else
                    ps.setString(2, text);
                ps.setInt(3, getId());
                ps.executeUpdate();
            } 
            close();
            Main.markDocumentModified();
            return true;
        } catch (SQLException ex) {
            se = ex;
        }
        finally {
            db.finishTransaction(con,se);
        }
        return false;
    }

    /**
     * @param event
     * @param p
     * @param f
     * @return true if there are any image comments for this
     */
    public static boolean existsFor(Course event, Person p, Frage f) {
        try (AbstractQuery stmt= db.prepare(Initializer.getDbmsSettings().adaptQuery("SELECT id "
                + "FROM imagecomment "
                + "WHERE veranstaltungid=? "
                + "AND person=? "
                + "AND frageid=? "))) {
            stmt.setIntParam(1, event.getCourseId());
            stmt.setIntParam(2, p.getId());
            stmt.setIntParam(3, f.getFrageId());
            return stmt.executeQuery().next();
        }
    }
    
    /**
     * @return image comments that belong to the same raw data.
     */
    public static List<ImageComment> findByRawData(Integer rawDataId) {
        try (AbstractQuery stmt= db.prepare("SELECT id "
                + "FROM imagecomment "
                + "WHERE rawdataid=?")) {
            stmt.setIntParam(1, rawDataId);
            return collectAll(stmt.executeQuery(), false);
        }
    }

    /**
     * finds by key.
     *
     * @param rawDataId
     * @param frageId
     * @param antwortId
     * @param personId
     * @return will return null if nothing was found or there is no rawDataId
     */
    @Nullable
    public static ImageComment findByKey(Integer rawDataId, int frageId, int antwortId, int personId) {
        if (rawDataId==null) {
            return null;
        }
        try (AbstractQuery stmt= db.prepare(
                Initializer.getDbmsSettings().adaptQuery("SELECT id "
                + "FROM imagecomment "
                + "WHERE rawdataid=? "
                + "AND person=? "
                + "AND frageid=? "
                + "AND antwortid=?"))) {
            stmt.setIntParam(1, rawDataId);
            stmt.setIntParam(2, personId);
            stmt.setIntParam(3, frageId);
            stmt.setIntParam(4, antwortId);
            ResultSetWrapper result= stmt.executeQuery();
            if (!result.next())
                return null;
            ImageComment ret=loadFromDB2(result.getInt(1));
            return ret;
        }
    }

    /**
     * @return the transcription, or the prefilled answer of a freetext question if there is none
     */
    public String getTranscription() {
        load();
        String ret=answer.transcription;
        // The prefill is only used for freetext questions when the feature is enabled and the raw
        // data can be loaded. Placeholders are filled only when a group exists, otherwise the raw
        // prefill is returned.
        if (Stuff.isBlank(ret, true) && Initializer.isFeatureAllowed(Feature.PARTI_VAR_QUEST)) {
            Frage f=getQuestion();
            if (f.isFreetext()) {
                SurveyParticipation rd=VoteRepository.loadVoteById(getRawDataId());
                if (rd!=null) {
                    String prefill=Stuff.blankToNull(f.getPrefillAnswer(), true);
                    ret=prefill;
                    if (prefill!=null) {
                        Participant group = rd.getGroup();
                        if (group!=null) 
                            ret= SettingSupport.fillAnswers(rd.getSurvey(),
                                    group, getEvent().getEvaluation(), prefill);
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * @return the page number
     */
    public int getPageNo() {
        load();
        return answer.pageNo;
    }

    /**
     * Exports the image file into the subfolder "freitextbilder" of the given folder.
     *
     * @param to       the target folder
     * @param mimeType the target MIME type, or null to keep the original format
     * @return the full file.
     */
    @Nullable
    public File exportImage(File to, @NonNls@Nullable String mimeType) {
        to = new File(to, "freitextbilder");
        if (!to.exists()) { to.mkdirs(); }
        String type;
        if (mimeType==null)
            type = MimeTypes.getExtensionForMimeType(getMimeType());
        else {
            type = MimeTypes.getExtensionForMimeType(mimeType);
            // An unknown target MIME type falls back to PNG.
            if (type==null)
                type = MimeTypes.getExtensionForMimeType("image/png");
        }
        if (type==null) {
            LOG.log(Level.SEVERE, "could not determine export file type");
            return null;
        }
        String imgname=getEvent().getIdChecked()+"_"+
            getQuestion().getRecordId()+"_"+
            getPerson().getExportName()+"_"+getAnswerId()
            +"_"+getRawDataId()+"."+type;
        File to2 = new File(to, imgname);
        // An existing file of the same name is reused without being overwritten.
        if (!to2.exists()) { 
            if (mimeType==null || mimeType.equals(getMimeType())) {
                try {
                    Stuff.copyFile(getImageFile(), to2);
                } 
                catch (IOException ex) {
                    LOG.log(Level.SEVERE, "While copying image", ex);
                    return null;
                }
            }
            else {
                BufferedImage img = ImageLoader.readBufferedImage(getImageFile());
                if (img==null) return null;
                try {
                    BufferedImage img2 = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
                    // Drawing onto a white RGB canvas flattens transparency, which formats without
                    // alpha such as JPEG need.
                    img2.createGraphics().drawImage(img, 0, 0, Color.WHITE, null);
                    ImageIO.write(img2, type, to2);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, "While converting image", ex);
                    return null;
                }
            }
        }
        return to2;
    }

    /**
     * set state.
     *
     * @param state to set
     */
    public void setState(Filter2 state) {
        load();
        answer.state =state;
        setModified2();
    }

    @Override
    public Integer getKey() {
        return getId();
    }
}
