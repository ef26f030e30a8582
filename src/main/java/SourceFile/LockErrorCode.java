/*
 * Lists the reasons a lock could not be obtained. Each constant holds a fixed English description,
 * and toString returns that description instead of the constant name.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Reasons why a lock could not be obtained.
 */
public enum LockErrorCode
{
    LOCKED_BY_OTHER_USER("Locked by other user"),
    LOCKED_BY_OTHER_USERS("Locked by other users"),
    UNKNOWN_REASON("Unknown reason"),
    SQLEXCEPTION("SQL exception"),
    LOCKED_BY_OTHER_CLIENTID("Locked by other client id"),
    LOCKED_BY_OTHER_CLIENTIDS("Locked by other client ids"),
    NO_LOCK_REQUEST("Expected lock request not found"),
    FORCED_LOGOUT("Login requested by other client was not denied");

    private String description;

    LockErrorCode(@NonNls String description)
    {
        this.description = description;
    }

    /**
     * Printing or concatenating a constant shows its description, for example "SQL exception" for
     * SQLEXCEPTION. Code that needs the constant name must call name().
     */
    @Override
    public String toString()
    {
        return description;
    }
}
