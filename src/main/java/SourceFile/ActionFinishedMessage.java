/*
 * Shows a titled dialog when an action finishes; its message puts the target's currently selected
 * path between the given prefix and suffix, with spaces between them.
 */
package SourceFile;

class ActionFinishedMessage implements ActionFinishedListener {
    private ScanInputFileSetting target;
    private String prefix, suffix, title;

    public ActionFinishedMessage(ScanInputFileSetting target, String title, String prefix, String suffix) {
        this.target = target;
        this.title = title;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public void actionFinished() {
        GuiFactory.showTitledDialog(title, prefix + " " + target.getSelectedPath() + " " + suffix);
    }
}
