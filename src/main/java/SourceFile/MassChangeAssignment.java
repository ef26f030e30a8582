/*
 * Applies the add, remove or replace choice of AssignmentPanel to courses. applyTo computes each
 * course's new item list from its current items and the selection, or puts the course on the
 * skipped list, which getNote reports after the run. getSelectionError only records the course
 * list as targets and never blocks.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

public abstract class MassChangeAssignment<V extends Comparable<? super V>>
    extends AssignmentPanel<V, Course> {

    @Override
    public void applyTo(Course c) {
        // Skipping happens only when the subclass asks for it and the course cannot be filled
        // online. skipped must exist, so reset has to run first.
        if (isSkipNonEditable() && !c.canBeFilledOnline()) {
            skipped.add(c);
            return;
        }
        // The LinkedHashSet drops duplicates and keeps current items first. Example: with current
        // [A, B] and selected [B, C], add gives [A, B, C], remove gives [A] and replace gives [B,
        // C].
        Set<V> newSelection = new LinkedHashSet<V>();
        if (addRadio.isSelected()) {
            newSelection.addAll(getCurrentItems(c));
            newSelection.addAll(selectionList.getSelectedItems());
        } else if (removeRadio.isSelected()) {
            newSelection.addAll(getCurrentItems(c));
            newSelection.removeAll(selectionList.getSelectedItems());
        } else {
            newSelection.addAll(selectionList.getSelectedItems());
        }
        applyItems(c, new ArrayList<V>(newSelection));
    }

    protected abstract void applyItems(Course c, List<V> items);

    protected abstract Collection<? extends V> getCurrentItems(Course course);

    @Override
    public String getSelectionError(List<Course> courses) {
        this.targets = courses;
        return null;
    }

    protected abstract boolean isSkipNonEditable();

    @Override
    public String getNote() {
        // A null list before any reset and an empty list after a run without skips both yield no
        // note.
        if (skipped != null && skipped.size() != 0) {
            StringBuilder b = new StringBuilder();
            b.append("Für folgende ").append(getItemTypeName()).append(" konnten die ").append(getLabelText()).append(" nicht verändert werden:\n");
            for (Course c : skipped) {
                b.append(c.getName15()).append("\n");
            }
            return b.toString();
        }
        return null;
    }

    /**
     * The help HTML names the database's plural term for courses and the label text for each of
     * the three modes.
     */
    @Override
    protected JButton createHelpButton() {
        StringBuilder b = new StringBuilder("Hier können den gewählten ").append(getItemTypeName()).append(" "
            + "").append(getLabelText()).append(" zugewiesen werden:");
        b.append("<ul>");
        b.append(HtmlTags.wrapListItem(HtmlTags.wrapBold("Hinzufügen") + ": Den " + getItemTypeName() + " werden die ausgewählten " + getLabelText() + " hinzugefügt."));
        b.append(HtmlTags.wrapListItem(HtmlTags.wrapBold("Abwählen") + ": Die ausgewählten " + getLabelText() + " werden aus den " + getItemTypeName() + " entfernt."));
        b.append(HtmlTags.wrapListItem(HtmlTags.wrapBold("Ersetzen") + ": Den " + getItemTypeName() + " bereits zugeordnete " + getLabelText()
            + " werden durch die ausgewählten ersetzt."));
        b.append("</ul>");
        return ComponentFactory.createButton(getLabelText() + " zuweisen", HtmlTags.wrapHtml(b.toString()));
    }

    protected final String getItemTypeName() {
        return Course.getTermNamePlural(Application.getDatabase());
    }
}
