/*
 * Sets a user's password from a char array and saves the user; setUser and setPassword must both
 * be called before execute, which otherwise throws IllegalArgumentException.
 */
package SourceFile;

public class ChangePasswordTask extends ActionTask
{
    private User user;
    private char[] password;

    @Override
    public void execute()
    {
        if ( user == null || password == null )
            throw new IllegalArgumentException();

        user.setPasswordChars(password);
        user.save();
    }

    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.DELAYED;
    }
    
    public void setUser( User user )
    {
        this.user = user;
    }

    public void setPassword(char[] password)
    {
        this.password = password;
    }

    @Override
    public String getName()
    {
        return "Passwort ändern";
    }
}
