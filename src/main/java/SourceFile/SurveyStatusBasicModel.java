/*
 * Survey status model variant with isOnlineEnabled switched off.
 */
package SourceFile;

public class SurveyStatusBasicModel extends SurveyStatusTableModel {
    
    @Override
    protected boolean isOnlineEnabled() { return false; }
    
}
