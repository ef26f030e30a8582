/*
 * Base for refresh actions over a kind of database entity: subclasses provide the items and a
 * plural label, execute closes each item, and validate refuses to run when there are none.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class ReloadableTask<T extends DbEntity> extends ParameterizedAction{
    @Nullable
    abstract List<T> getItems();

    @Override
    public void execute() {
        List<T> items = getItems();
        // A null or empty list does nothing.
        if (items != null && ! items.isEmpty()) {
            items.forEach(DbEntity::close);
        }
    }

    @Override
    public String getName() {
        return "Daten aktualisieren";
    }

    @Override
    public String getImageIconName() {
        return "tb_refresh";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    abstract String getItemLabel();

    @Override
    public String getDescription() {
        return "Aktualisiert alle "+ getItemLabel() +  " inklusive aller Bewertungen und aufgerufenen Fragebögen aus dem Online-Portal.";
    }

    /**
     * Checks a fresh getItems result; a null or empty list yields "Es sind keine <label>
     * vorhanden.", otherwise null.
     */
    public String validate(List<T> all) {
        List<T> items = getItems();
        if (items == null || items.isEmpty()) {
            return "Es sind keine " + getItemLabel() + " vorhanden.";
        }

        return null;
    }

    @Override
	public String check(Object value) {
		return validate((List<T>)value);
	}
}
