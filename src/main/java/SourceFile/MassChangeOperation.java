/*
 * Contract for one bulk change over targets of type T: its own input component, a per-target
 * apply, progress and note texts, a reset, and checks on the target list.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public interface MassChangeOperation<T> {

    JComponent createComponent(ValueChangeListener changeListener);

    void applyTo(T target);

    String getNote();

    String getProgressTitle();

    String getProgressMessage();

    String getLabelText();

    void reset();

    String getSelectionError(List<T> targets);

    boolean isApplicable(List<T> targets);

    CC getLayoutConstraints();
}
