/*
 * Restructures an exam stored in an older layout on connections that isKlausConnection accepts.
 * When a fragenkatalog other than "Matrikelnummer" exists and no block carries a klausType
 * attribute, the top block's attributes move to a new exam-part block and its questions are
 * redistributed into exam-part and vignette blocks. migrate picks the starting place, and
 * distributeQuestions walks the questions in reihenfolge order. assignQuestion and assignQuestions
 * hold image, sub-heading, explanation and fixed questions in instance fields until
 * createVignetteBlock moves them into a new child block. The fields carry state through one run,
 * and obsolete FÜL properties and perm.fixed attributes are deleted at the end on every accepted
 * connection.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OldKlausFileUpgrade extends Migration {

    private static final Logger LOGGER = Logger.getLogger(OldKlausFileUpgrade.class.getName());
    /**
     * The image, sub-heading and explanation fields each hold at most one question waiting for a
     * vignette block; finding a second of the same kind first flushes the pending ones.
     */
    private Integer imageQuestionId;
    private Integer subHeadingId;
    private Integer explanationId;
    /**
     * Questions marked perm.fixed waiting for the next vignette block; null, not empty, means none
     * are pending.
     */
    private List<Integer> vignetteIds;
    /**
     * Remaining count of free-text or multiple-choice questions before a new exam part starts; 0
     * means no further part is created.
     */
    private int fuellQuestionCount;
    /**
     * Block that currently receives questions; replaced when a new exam part begins.
     */
    private int currentBlockId;
    /**
     * Place under the top block for the next exampart block, post-incremented on each insert.
     */
    private int nextExamPartNumber = 1;

    @Override
    public String getName() {
        return "upgrade_old_klaus_file";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013,Calendar.JULY,29,14,21).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        //create question blocks with type attributes and move the questions into these blocks
        //then remove the properties for the FÜL config and the paperbreaks attribute at the top block
        if(!Initializer.isKlausConnection(connection)){
            return;
        }

        // Only the first catalog row not named "Matrikelnummer" is treated as the exam.
        PreparedStatement ps = prepare(connection,dialect,"SELECT * FROM fragenkatalog WHERE name!=?");
        ps.setString(1, "Matrikelnummer");
        ResultSet rsExam = ps.executeQuery();
        if(rsExam.next()){
            //we got an exam root block
            int topBlockId = rsExam.getInt("topblockid");
            PreparedStatement psKlausType = prepare(connection,dialect,"SELECT * FROM questionblockatt WHERE attid=?");
            psKlausType.setString(1, "klausType");
            // A klausType attribute on any block means the data already has the newer layout, so
            // no restructuring is done.
            if(!psKlausType.executeQuery().next()){
                //this seems to be a very old file

                currentBlockId = nextQuestionBlockId(dialect);
                int currentType;
                if(migrateFuellConfig(connection,dialect,topBlockId)){
                    // Places start at 2 here because migrateFuellConfig already put a sub-heading
                    // question at place 1 of the new block.
                    currentType = 2;
                    // Moves the top block's attributes, including paperbreaks, to the new block,
                    // where distributeQuestions looks them up.
                    renumberBlock(connection,dialect,topBlockId, currentBlockId);
                }else{
                    // Without the FÜL configuration the new block starts empty, so the first
                    // question takes place 1.
                    currentType = 1;
                    insertQuestionBlock(connection,dialect,
                            currentBlockId,topBlockId,nextExamPartNumber++, "exampart");
                    renumberBlock(connection,dialect,topBlockId, currentBlockId);
                }
                // The value passed as currentType serves the callees as the next free place number
                // in the current block.
                distributeQuestions(connection,dialect, topBlockId, currentType);
            }
        }
        deleteObsoleteProperties(connection,dialect);
    }

    private void renumberBlock(Connection connection,SqlDialect dialect, int topBlockId, int currentBlockId) throws SQLException {
        PreparedStatement ps = prepare(connection,dialect, "UPDATE questionblockatt SET id=? WHERE id=?");
        ps.setInt(1, currentBlockId);
        ps.setInt(2,topBlockId);
        ps.executeUpdate();
    }

    private void distributeQuestions(Connection connection, SqlDialect dialect, int topBlockId, int currentType) throws SQLException {
        String attQuery = "SELECT att FROM frageatt WHERE id=? and attid=?";
        // Prepared once with the attribute key; assignQuestion sets the question id per call.
        PreparedStatement psFixed = prepare(connection,dialect,attQuery);
        psFixed.setString(2,"perm.fixed");
        ResultSet rsQuestions = executeQuery3(connection,dialect,"SELECT id, typ, reihenfolge FROM frage WHERE questionblockid=" +
                topBlockId + " ORDER BY reihenfolge");
        // Looked up under currentBlockId because renumberBlock has already moved the top block's
        // attributes there.
        PreparedStatement psAtt = prepare(connection,dialect,"SELECT att FROM questionblockatt WHERE id=? AND attid=?");
        psAtt.setInt(1, currentBlockId);
        psAtt.setString(2, "paperbreaks");
        ResultSet rsAtt = psAtt.executeQuery();
        List<Integer> paperBreaks = new LinkedList<Integer>();
        if(rsAtt.next()){
            // A comma-separated list of original reihenfolge values, for example "3,7" gives [3,
            // 7]; blank entries are skipped and a non-numeric entry throws NumberFormatException.
            String[] breaks = rsAtt.getString("ATT").split(",");
            for(String paperBreak : breaks){
                if(!Stuff.isEmpty(paperBreak,true)){
                    paperBreaks.add(Integer.parseInt(paperBreak));
                }
            }
        }
        // Removed before distribution because addPaperBreak rebuilds the attribute with the new
        // place numbers.
        executeUpdate3(connection,dialect,"DELETE FROM questionblockatt WHERE id="+currentBlockId+" AND attid='"
                +"paperbreaks"+"'");
        List<Integer> blockPlaces = new LinkedList<Integer>();
        Map<Integer,List<Integer>> placeIds = new HashMap<Integer,List<Integer>>();
        Map<Integer, Boolean> isFreeTextMap = new HashMap<Integer, Boolean>();
        // Groups question ids by reihenfolge and keeps first-seen order in blockPlaces; for places
        // 1,2,2,3 blockPlaces is [1,2,3] and place 2 holds two ids.
        while (rsQuestions.next()){
            int idFrage = rsQuestions.getInt(1);
            int typFrage = rsQuestions.getInt(2);
            int place = rsQuestions.getInt(3);
            if(placeIds.get(place) == null){
                blockPlaces.add(place);
                placeIds.put(place, new LinkedList<Integer>());
            }
            placeIds.get(place).add(idFrage);
            // Both FREETEXT and MCHOICE questions count toward fuellQuestionCount.
            boolean freeText = typFrage == QuestionType2.FREETEXT.getCode() ||
                    typFrage == QuestionType2.MCHOICE.getCode();
            isFreeTextMap.put(idFrage,freeText);

        }
        for(int place : blockPlaces){
            List<Integer> ids = placeIds.get(place);
            // A place with one question goes through assignQuestion, which consults perm.fixed; a
            // place shared by several questions goes through assignQuestions, which does not.
            if(ids.size() == 1){
                currentType = assignQuestion(connection,dialect,psFixed,currentBlockId,currentType,ids.get(0),paperBreaks);
            }else{
                currentType = assignQuestions(connection,dialect,currentBlockId,currentType,ids,paperBreaks);
            }
            //after the configured number of FÜL questions (free text or multiple choice) a new exam part begins
            for(Integer questionId : ids){
                // Example: with fuellQuestionCount 3, the third counted question brings it to 0
                // and a new exampart block is inserted for the following questions. Because the
                // counter then stays at 0, no further part is created.
                if(isFreeTextMap.get(questionId) && fuellQuestionCount > 0){
                    if(--fuellQuestionCount == 0){
                        currentBlockId = nextQuestionBlockId(dialect);
                        insertQuestionBlock(connection,dialect,
                            currentBlockId,topBlockId,nextExamPartNumber++, "exampart");
                    }
                }
            }
        }
        // Elements still pending after the last question are flushed into one final vignette
        // block.
        if(imageQuestionId != null || explanationId != null || subHeadingId != null || vignetteIds != null){
            //put the remaining pending elements into a vignette block
            createVignetteBlock(connection,dialect, currentBlockId, currentType);
        }
    }

    private int assignQuestions(Connection connection, SqlDialect dialect, int blockId, int place,
                                List<Integer> questionIds, List<Integer> paperBreaks) throws SQLException {
        // Stays -1 until this group creates a vignette block; after that, the group's real
        // questions are appended to that block instead of blockId.
        int parentId = -1;
        PreparedStatement ps = connection.prepareStatement("SELECT typ, reihenfolge FROM frage WHERE id=?");
        for(int questionId : questionIds){
            ps.setInt(1,questionId);
            ResultSet rs = ps.executeQuery();
            // Assumes the question row exists; a missing row makes the following getInt fail.
            rs.next();
            int type = rs.getInt(1);
            if(type== QuestionType2.IMAGE.getCode()) {
                if(imageQuestionId != null){
                    //we found another image question while the old image is still waiting to get assigned
                    //so we create a vignette block with the old image
                    parentId = createVignetteBlock(connection,dialect, blockId, place++);
                }
                imageQuestionId = questionId;
            } else if(type==QuestionType2.SUB_HEADING.getCode()) {
                if(subHeadingId != null){
                    parentId = createVignetteBlock(connection, dialect, blockId, place++);
                }
                subHeadingId = questionId;
            }else if(type==QuestionType2.EXPLANATION.getCode()){
                if(explanationId != null){
                    parentId = createVignetteBlock(connection,dialect,blockId,place++);
                }
                explanationId = questionId;
            } else{
                //this is one of the real questions (MC, TF, FT ...)
                if(imageQuestionId != null || explanationId != null || subHeadingId != null
                        || vignetteIds != null){
                    parentId = createVignetteBlock(connection, dialect, blockId,place++);
                }
                if(parentId != -1){
                    // Appends after the block's existing children; a vignette holding a
                    // sub-heading and an image (2 rows) gives place 3.
                    ResultSet rsCount = connection.createStatement().executeQuery("SELECT COUNT(*) FROM frage " +
                            "WHERE questionblockid="+parentId);
                    if(rsCount.next()){
                        moveQuestionToBlock(connection,dialect,questionId,parentId,rsCount.getInt(1)+1);
                    }
                }else{
                    moveQuestionToBlock(connection,dialect,questionId,blockId,place++);
                }
            }
            // The original reihenfolge is matched against the recorded paper breaks after the
            // question has been placed.
            if(paperBreaks.contains(rs.getInt("reihenfolge"))){
                place = addPaperBreak(connection,dialect,blockId,place);
            }
        }
        // Returns the next free place in blockId so the caller can continue numbering.
        return place;
    }

    /**
     * Returns false unless the useFuellFr property exists and equals "true" ignoring case.
     * Otherwise it sets fuellQuestionCount, creates the first exam-part block with a kEPMinP
     * attribute, and adds a sub-heading question at place 1.
     */
    private boolean migrateFuellConfig(Connection connection, SqlDialect dialect, int topBlockId) throws SQLException {
        ResultSet rsUseFuell = executeQuery3(connection,dialect,"SELECT value FROM properties WHERE keyrep='useFuellFr'");
        if(!rsUseFuell.next()){
            return false;
        }else {
            if(!rsUseFuell.getString(1).equalsIgnoreCase(String.valueOf(Boolean.TRUE))){
                return false;
            }
        }
        ResultSet rsFuellCount = executeQuery3(connection,dialect,"SELECT value FROM properties WHERE keyrep='fuellFragenNum'");
        if(rsFuellCount.next()){
            try{
                // A missing or unparsable count leaves fuellQuestionCount at 0, so no extra exam
                // parts are created later.
                fuellQuestionCount = Integer.parseInt(rsFuellCount.getString(1));
            }catch (NumberFormatException e){
                LOGGER.log(Level.SEVERE,"Could not parse F\u00dcL question count",e);
            }
        }
        ResultSet rsFailLabel = executeQuery3(connection,dialect,"SELECT value FROM properties WHERE keyrep='fuellFragenFailString'");
        // Assumes the fail-label and threshold properties exist once the FÜL configuration is
        // enabled.
        rsFailLabel.next();
        String failLabel = rsFailLabel.getString(1);
        ResultSet rsPassedThreshold = executeQuery3(connection,dialect,
                "SELECT value FROM properties WHERE keyrep='fuellFragenPassedThreshold'");
        rsPassedThreshold.next();
        // An unparsable threshold is logged and treated as 0.
        int passedThreshold = 0;
        try{
            passedThreshold = Integer.parseInt(rsPassedThreshold.getString(1));
        }catch (NumberFormatException e){
            LOGGER.log(Level.SEVERE,"Could not parse grading threshold",e);
        }
        insertQuestionBlock(connection,dialect,currentBlockId, topBlockId,
                nextExamPartNumber++, "exampart");
        // Threshold and label are joined as threshold, percent sign, colon and label; for example
        // 50 and "F" give "50%:F".
        String label = passedThreshold+"%:"+failLabel;
        PreparedStatement psatt = prepare(connection,dialect,
                        "INSERT INTO questionblockatt (id, attid, att) VALUES (?,?,?)");
        psatt.setInt(1,currentBlockId);
        psatt.setString(2,"kEPMinP");
        psatt.setString(3,label);
        psatt.executeUpdate();
        PreparedStatement psIns = prepare(connection,dialect,"INSERT INTO frage (id, textrep, gewicht, typ, " +
                "questionblockid, antwortrangeid, minval, maxval, publicrep, tutor, zwang, reihenfolge, " +
                "noteLabel, note)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        psIns.setInt(1,nextQuestionId(dialect));
        psIns.setString(2,"F\u00dcL-Fragen");
        psIns.setNull(3, Types.INTEGER);
        psIns.setInt(4,QuestionType2.SUB_HEADING.getCode());
        psIns.setInt(5,currentBlockId);
        psIns.setNull(6,Types.INTEGER);
        psIns.setNull(7,Types.INTEGER);
        psIns.setNull(8, Types.INTEGER);
        psIns.setNull(9, Types.SMALLINT);
        psIns.setInt(10,0);
        psIns.setInt(11,0);
        // Reihenfolge 1 puts this sub-heading first in the block, which is why migrate starts
        // numbering at 2.
        psIns.setInt(12,1);
        psIns.setNull(13, Types.VARCHAR);
        psIns.setNull(14,Types.VARCHAR);
        psIns.executeUpdate();
        return true;
    }

    private static int nextQuestionBlockId(SqlDialect dialect) {
        return dialect.nextSequenceValue(
                "questionblockseq");
    }

    private static int nextQuestionId(SqlDialect dialect) {
        return dialect.nextSequenceValue(
                "frageseq");
    }

    /**
     * Every inserted block gets a klausType attribute, which is the marker migrate checks to tell
     * whether the data was already converted.
     */
    private static void insertQuestionBlock(Connection connection, SqlDialect dialect, int id, int parentId, int place,
                                            String klausType)
            throws SQLException {
        PreparedStatement psBlock = prepare(connection,dialect,"INSERT INTO questionblock (id,parentid,place," +
                "name,randomized,tutor,targetlayer) VALUES (?,?,?,?,?,?,?)");
        psBlock.setInt(1, id);
        psBlock.setInt(2, parentId);
        psBlock.setInt(3,place);
        psBlock.setString(4, "");
        psBlock.setBoolean(5, false);
        psBlock.setBoolean(6, false);
        psBlock.setInt(7, 0);
        psBlock.executeUpdate();

        PreparedStatement psAtt = prepare(connection,dialect,"INSERT INTO questionblockatt (id, attid, att) VALUES " +
                "(?,?,?)");
        psAtt.setInt(1, id);
        psAtt.setString(2, "klausType");
        psAtt.setString(3, klausType);
        psAtt.executeUpdate();
    }

    private int assignQuestion(Connection connection, SqlDialect dialect,
                               PreparedStatement psFixed, int currentBlock,  int place,
                               int questionId, List<Integer> paperBreaks) throws SQLException {
        ResultSet rsType = connection.createStatement().executeQuery("SELECT typ, reihenfolge FROM frage" +
                " WHERE id="+questionId);
        rsType.next();
        int type = rsType.getInt(1);
        // Image, sub-heading and explanation questions are not placed directly; they are held
        // until a vignette block collects them.
        if(type==QuestionType2.IMAGE.getCode()) {
            if(imageQuestionId != null){
                createVignetteBlock(connection,dialect, currentBlock, place++);
            }
            imageQuestionId = questionId;
        } else if(type==QuestionType2.SUB_HEADING.getCode()) {
            if(subHeadingId != null){
                createVignetteBlock(connection, dialect, currentBlock, place++);
            }
            subHeadingId = questionId;
        }else if(type==QuestionType2.EXPLANATION.getCode()){
            if(explanationId != null){
                createVignetteBlock(connection,dialect,currentBlock,place++);
            }
            explanationId = questionId;
        } else{
            //this is one of the real questions (MC, TF, FT ...)
            psFixed.setInt(1,questionId);
            ResultSet rsFixed = psFixed.executeQuery();
            // A perm.fixed value of "t" holds the question back in vignetteIds, so it joins the
            // next vignette block after any pending sub-heading, explanation and image.
            boolean isVignette = rsFixed.next() && "t".equals(rsFixed.getString("att"));
            if(isVignette){
                if(vignetteIds == null){
                    vignetteIds = new LinkedList<Integer>();
                }
                vignetteIds.add(questionId);
            }else{
                // Pending elements are flushed into a vignette block at the current place before
                // the real question takes the following place.
                if(imageQuestionId != null || explanationId != null || subHeadingId != null
                        || vignetteIds != null){
                    createVignetteBlock(connection, dialect, currentBlock,place++);
                }
                moveQuestionToBlock(connection,dialect,questionId,currentBlock,place++);
            }
        }
        // Holds the question's original reihenfolge, which is matched against the recorded paper
        // breaks.
        int iType = rsType.getInt("reihenfolge");
        if(paperBreaks.contains(iType)){
            place = addPaperBreak(connection,dialect,currentBlock,place);
        }
        return place;
    }

    private int addPaperBreak(Connection connection, SqlDialect dialect,
                              int currentBlock, int place) throws SQLException {
        // Only image, sub-heading and explanation are flushed here; pending perm.fixed questions
        // stay in vignetteIds.
        if(imageQuestionId != null || subHeadingId != null || explanationId != null){
            //pending elements go into a vignette block first
            createVignetteBlock(connection,dialect, currentBlock, place++);
        }
        PreparedStatement psChk = prepare(connection,dialect,"SELECT att FROM questionblockatt WHERE id=? AND attid=?");
        psChk.setInt(1,currentBlock);
        psChk.setString(2, "paperbreaks");
        ResultSet rs = psChk.executeQuery();
        String val;
        PreparedStatement ps;
        // The break takes the current place and is appended to any existing list; existing "4"
        // with place 7 gives "4,7" and the method returns 8.
        if(rs.next()){
            val = rs.getString("att")+","+(place++);
            ps= prepare(connection,dialect,"UPDATE questionblockatt SET att=? WHERE id=? AND attid=?");
        }else{
            val = ""+(place++);
            // Parameter order att, id, attid matches the UPDATE, so the same three setters below
            // serve both statements.
            ps = prepare(connection,dialect,"INSERT INTO questionblockatt (att, id, attid) VALUES (?,?,?)");
        }
        ps.setString(1, val);
        ps.setInt(2,currentBlock);
        ps.setString(3, "paperbreaks");
        ps.executeUpdate();
        return place;
    }

    private static void moveQuestionToBlock(Connection connection, SqlDialect dialect, int idFrage, int newParent, int place)
            throws SQLException {
        // Parent and position are set by two separate updates of the same row.
        executeUpdate3(connection,dialect,
                "UPDATE frage SET questionblockid=" + newParent + " WHERE id="+idFrage);
        executeUpdate3(connection,dialect,"UPDATE frage SET reihenfolge="+place+" WHERE id="+idFrage);
    }

    private int createVignetteBlock(Connection connection, SqlDialect dialect,
                                    int parentId, int place) throws SQLException {
        // Child order inside the new block is sub-heading, explanation, image, then perm.fixed
        // questions in collection order. Each pending field is cleared so nothing is moved twice.
        int newId = nextQuestionBlockId(dialect);
        insertQuestionBlock(connection, dialect, newId, parentId, place, "vignette");
        int chldPlace = 1;
        if(subHeadingId != null){
            moveQuestionToBlock(connection,dialect,subHeadingId,newId,chldPlace++);
            subHeadingId =null;
        }
        if(explanationId != null){
            moveQuestionToBlock(connection,dialect,explanationId,newId,chldPlace++);
            explanationId = null;
        }
        if(imageQuestionId != null){
            moveQuestionToBlock(connection,dialect,imageQuestionId,newId,chldPlace++);
            imageQuestionId = null;
        }
        if(vignetteIds != null){
            for(int idFrage : vignetteIds){
                moveQuestionToBlock(connection,dialect,idFrage,newId,chldPlace++);
            }
            vignetteIds = null;
        }
        return newId;
    }

    /**
     * Runs on every accepted connection, even when no exam was restructured.
     */
    private static void deleteObsoleteProperties(Connection connection, SqlDialect dialect) throws SQLException {
        //delete all properties from frageatts with key perm.fixed
        PreparedStatement psDeleteAtts =
                prepare(connection,dialect,
                        "DELETE FROM frageatt WHERE attid=?");
        psDeleteAtts.setString(1,"perm.fixed");
        psDeleteAtts.execute();
        PreparedStatement psDeleteProperties =
                prepare(connection,dialect,
                        "DELETE FROM properties WHERE keyrep=?");
        for(String attId : new String[]{"fuellFragenFailString", "useFuellFr", "fuellFragenNum",
            "fuellFragenPassedThreshold"}){
            psDeleteProperties.setString(1,attId);
            psDeleteProperties.executeUpdate();
        }
    }
}
