/*
 * Licence entry dialog whose task activates the typed key and whose key check tests it against the
 * configured product identifier and major version.
 */
package SourceFile;

public abstract class LicenceInputDialog extends LicenceDialog {

    @Override
    protected ActionTask createTask() {
        return new LicenceTask(this);
    }

    @Override
    protected String checkKey(String text) {
        return Licence.checkCompatibility(new Licence(text), Config.get("release.product.identifier"), Config.getInt("release.version.major"));
    }
}
