/*
 * Survey status model variant with isOnlineEnabled switched on, so the online columns are added.
 */
package SourceFile;

public class SurveyStatusFullModel extends SurveyStatusTableModel {
    
    @Override
    protected boolean isOnlineEnabled() { return true; }
    
}
