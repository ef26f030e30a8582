/*
 * Removes all of the user's area assignments, then applies the parent's coordination change.
 */
package SourceFile;

import java.util.ArrayList;

class ChangeAllToGlobalCoordAction extends ChangeToGlobalCoordAction {

    @Override
    public void execute()
    {
        ((User) value).updateFachs(new ArrayList());
        super.execute();
    }

}
