/*
 * Signals a failed lock with a LockErrorCode, plus one optional detail that depends on the
 * constructor: a number, a set of ids, or the SQLException behind it.
 */
package SourceFile;

import java.sql.SQLException;
import java.util.Set;

public class LockException extends Exception
{
    private LockErrorCode code;
    /**
     * Stays 0 unless the constructor with an int was used.
     */
    private int number;
    private Set<Integer> ids;
    private SQLException sqlException;

    public LockException(LockErrorCode code)
    {
        this.code = code;
    }

    public LockException(LockErrorCode code, int number)
    {
        this.code = code;
        this.number = number;
    }

    public LockException(LockErrorCode code, Set<Integer> ids)
    {
        this.code = code;
        this.ids = ids;
    }

    public LockException(LockErrorCode code, SQLException key)
    {
        this.code = code;
        sqlException = key;
    }

    public LockErrorCode getCode()
    {
        return code;
    }

    public int getNumber()
    {
        return number;
    }

    public SQLException getSqlException()
    {
        return sqlException;
    }

    @Override
    public String getMessage()
    {
        // None of the constructors passes a message to Exception, so the superclass message is
        // null. The result is, for example, "Reason: Unknown reason\nnull".
        String hint = "Reason: " + code + "\n";
        return hint + super.getMessage();
    }
}
