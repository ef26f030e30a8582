/*
 * Refresh action for the users of the current project, loaded by User.findByFach with the flag
 * true and labelled "Benutzer".
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UserRefreshTask extends ReloadableTask<User>{

    @Override
    @Nullable
    List<User> getItems() {
        return User.findByFach(Application.getCurrentProject(), true);
    }

    @Override
    String getItemLabel() {
        return "Benutzer";
    }
}
