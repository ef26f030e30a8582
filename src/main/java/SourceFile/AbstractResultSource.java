package SourceFile;

import java.util.Set;

/**
 * Abstrakte Einstellungsgruppe, deren Unterklassen die geprüften Parameter liefern.
 */
public abstract class AbstractResultSource extends SettingsSection {

    /**
     * Subclasses say which parameters of a given store are checked.
     */
    protected AbstractResultSource() {
    }

    @Override
    protected abstract Set<Setting2> getCheckedParams(TextStore store);

}
