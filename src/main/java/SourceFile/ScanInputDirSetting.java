/*
 * Stores and reads the scan input directory as a config value, under a key that is computed again
 * on every call.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;

public class ScanInputDirSetting implements FileHolder {


    /**
     * With a database open and scaninput.per.eval enabled, the key gets the database id, e.g. id
     * 17 gives dir.paper.scan_input.eval.17, so each evaluation keeps its own directory.
     */
    public static String scanInputDirKey() {
        StringBuilder key = new StringBuilder("dir.paper.scan_input");
        if (Application.hasDatabase() && Config.getBoolean("scaninput.per.eval", false)) {
            int id = Application.getDatabase().getId();
            key.append(String.format(".eval.%d",  id));
        }
        return key.toString();
    }


    @Override
    public void setFile(File f) {
        // null is stored as an empty string, which getFile turns back into null.
        Config.setValue(scanInputDirKey(), (f == null) ? "" : f.getAbsolutePath());
    }


    @Override
    public File getFile() {
        String scanInputDirStr = Config.getValue(scanInputDirKey());
        return (Stuff.isNullOrEmpty(scanInputDirStr)) ? null : new File(scanInputDirStr);

    }
}
