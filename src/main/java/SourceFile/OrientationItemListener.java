/*
 * Item listener registered on the orientation combo box; both its constructor and its handler have
 * empty bodies.
 */
package SourceFile;

class OrientationItemListener implements java.awt.event.ItemListener {
    OrientationItemListener(ResultAnnouncementTab tab) {
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
    }
}
