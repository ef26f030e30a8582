/*
 * Holds one row of the internalerror table as a serializable value and renders it as labelled
 * text. findBetween picks the SQL, runs it on a query from the database configured in Initializer,
 * and maps each row through the constructor. Area and evaluation are kept only as ids and are
 * loaded again on every call of getArea, getEvaluation or format. formatAll joins formatted
 * entries between dash separator lines.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class InternalErrorEntry implements Serializable {

    private final String message;

    private final String stacktrace;

    @Nullable
    private final String actionName;

    private final Timestamp timestamp;

    @Nullable
    private final String username;

    @Nullable
    private final Integer areaId;

    @Nullable
    private final Integer evaluationId;

    /**
     * Reads only the current row, so the caller positions the wrapper with next() first; note the
     * column is spelled timestmp.
     */
    public InternalErrorEntry( ResultSetWrapper rs ) {
        message = rs.getString( "message" );
        stacktrace = rs.getString( "stacktrace" );
        actionName = rs.getString( "actionname" );
        timestamp = rs.getTimestamp( "timestmp" );
        username = rs.getString( "username" );
        areaId = rs.getNullableInt( "areaid" );
        evaluationId = rs.getNullableInt( "evalid" );
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public Area2 getArea() {
        // Loads the area anew on each call; nothing is cached in this entry.
        return areaId == null ? null : Area2.loadFromDB2( areaId );
    }

    @Nullable
    public Evaluation getEvaluation() {
        return evaluationId == null ? null : Evaluation.findById( evaluationId );
    }

    @Nullable
    public String getActionName() {
        return actionName;
    }

    @Override
    public String toString() {
        return format( true );
    }

    /**
     * Message, stack trace, action name and timestamp always appear, then username, area and
     * evaluation only when present. With replaceNewlines true the result is the ByteEncoder
     * encoding of the text's bytes in the platform default charset, and an IOException from the
     * encoder yields an empty string.
     */
    public String format( boolean replaceNewlines ) {
        final StringBuilder sb = new StringBuilder();
        sb.append( "---MESSAGE---" );
        sb.append( "\n" );
        sb.append( message );
        sb.append( "\n" );
        sb.append( "---STACKTRACE---" );
        sb.append( "\n" );
        sb.append( stacktrace );
        sb.append( "---ACTIONNAME---" );
        sb.append( "\n" );
        sb.append( actionName );
        sb.append( "\n" );
        sb.append( "---TIMESTAMP---" );
        sb.append( "\n" );
        sb.append( Stuff.formatTimestamp( timestamp ) );
	    if ( username != null ) {
		    sb.append( "\n" );
	        sb.append( "---USERNAME---" );
		    sb.append( "\n" );
		    sb.append( username );
	    }
        final Area2 area = getArea();
	    if ( area != null ) {
		    sb.append( "\n" );
		    sb.append( "---AREA---" );
		    sb.append( "\n" );
		    sb.append( area.getName6() );
		    sb.append( " (" );
		    sb.append( area.getNumber() );
		    sb.append( ")" );
	    }
        final Evaluation evaluation = getEvaluation();
	    if ( evaluation != null ) {
		    sb.append( "\n" );
		    sb.append( "---EVALUATION---" );
		    sb.append( "\n" );
		    sb.append( evaluation.getName() );
		    sb.append( " (" );
		    sb.append( evaluation.getNumber() );
		    sb.append( ")" );
	    }
        if ( replaceNewlines ) {
            try {
                return ByteEncoder.encode( sb.toString().getBytes(), ByteEncoder.DO_BREAK_LINES );
            } catch ( IOException e ) {
                return "";
            }
        }
        return sb.toString();
    }

    /**
     * min and max are epoch milliseconds and both bounds are inclusive, so with min 1000 and max
     * 2000 a row stamped exactly 2000 is returned. If either is null, all rows come back; rows are
     * always in ascending timestamp order.
     */
    public static List<InternalErrorEntry> findBetween( Long min, Long max ) {
        final Database dbmsConfig = Initializer.getDbmsConfig();
        final String sql;
        if ( min == null || max == null ) {
            sql = "SELECT * FROM internalerror ORDER by timestmp";
        } else {
            sql = "SELECT * FROM internalerror WHERE timestmp >= ? AND timestmp <= ? ORDER by timestmp";
        }
        // try-with-resources closes the query even when reading fails; for PreparedSqlStatement
        // and RawSqlStatement that also closes the result set and returns the query to the
        // database.
        try ( AbstractQuery preparedSqlStatement = dbmsConfig.createQuery( sql ) ) {
            List<InternalErrorEntry> result = new ArrayList<>();
            // Same condition as the SQL choice above, so parameters are bound exactly when the
            // query has placeholders.
            if ( min != null && max != null ) {
                preparedSqlStatement.setTimestamp( 1, new Timestamp( min ) );
                preparedSqlStatement.setTimestamp( 2, new Timestamp( max ) );
            }
            final ResultSetWrapper resultSetWrapper = preparedSqlStatement.executeQuery();
            while ( resultSetWrapper.next() ) {
                result.add( new InternalErrorEntry( resultSetWrapper ) );
            }
            return result;
        }
    }

    /**
     * An empty list yields only the opening separator line.
     */
    public static String formatAll( List<InternalErrorEntry> internalErrorEntries, boolean replaceNewlines ) {
        StringBuilder sb = new StringBuilder();
        sb.append( "--------------------" );
        sb.append( "\n" );
        for ( final InternalErrorEntry internalErrorEntry : internalErrorEntries ) {
            sb.append( internalErrorEntry.format( replaceNewlines ) );
            sb.append( "\n" );
            sb.append( "--------------------" );
            sb.append( "\n" );
        }
        return sb.toString();
    }

}
