/*
 * Lists the three positions of an answer range's optimum, each with a numeric id, a database id
 * and a German display name that serves both for lookup and for toString.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum AnswerRangeOptimum implements Identifiable {

    LEFT ("left","Links",0),
    RIGHT ("right","Rechts",1),
    MIDDLE ("middle","Mitte",2);

    private int id;
    private String displayName;
    private String dbId;
    AnswerRangeOptimum(String dbId, String displayName, int id){
        this.dbId=dbId;
        this.displayName=displayName;
        this.id =id;
    }

    public int getId(){return id;}

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Linear scan over the three constants; ids 0, 1 and 2 map to LEFT, RIGHT and MIDDLE, and any
     * other id throws IllegalArgumentException.
     */
    public static AnswerRangeOptimum fromId(int id){
        for (AnswerRangeOptimum b: values()){
            if (b.getId()==id){
                return b;
            }
        }
        throw new IllegalArgumentException("No such AntwortRangeOptimum id:"+id);
    }

    /**
     * Matches the display name exactly and case-sensitively, so "Mitte" gives MIDDLE while "mitte"
     * or the database id "middle" throws.
     */
    public static AnswerRangeOptimum fromDisplayName(String displayName){
        for (AnswerRangeOptimum b: values()){
            if ( b.getDisplayName().equals(displayName) ){
                return b;
            }
        }
        throw new IllegalArgumentException("No such AntwortRangeOptimum name:"+displayName);
    }

    /**
     * Reads the optimum as the questionnaire XML stores it, by its display name (see
     * AnswerRange.toJson); unknown names throw.
     */
    public static AnswerRangeOptimum parse(String text){
        return fromDisplayName(text);
    }

    @Override
    @NotNull
    public String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return displayName;
    }
}
