/*
 * Supplies a column showing each participant's status for a course held as a DatedLabel. The
 * course comes from a supplier that is asked again on each call, so the column follows whatever
 * course the supplier currently returns. The index decides the header, and visibility follows the
 * table's sortable flag.
 */
package SourceFile;

import java.util.function.Supplier;

/**
 * table column showing the participation status of a participant for a course
 */
public class ParticipationStatusColumn2 extends TableColumn2
{
    final ParticipantTableModel2 table;
    /**
     * The supplier is consulted on every value and header request rather than being cached.
     */
    private final Supplier<Course> participantSupplier;
    private final int index;

    public ParticipationStatusColumn2(ParticipantTableModel2 table, Supplier course, int index) {

        this.table = table;
        this.participantSupplier = course;
        this.index = index;
    }

    public DatedLabel getParticipationStatus(int row)
    {
        return table.participantAt(row).getStatus(participantSupplier.get());
    }

    @Override
    public String getName3()
    {
        // Index 0 gives a fixed header without touching the supplier; 1 gives the bare course
        // name; higher indexes append it, so index 2 with course "A" reads "A (2)".
        if (index == 0) {
            return "Teilnahmestatus";
        } else {
            String s = participantSupplier.get().getName15();
            if (index == 1) {
                return s;
            } else {
                return s + " (" + index + ")";
            }
        }
    }

    @Override
    protected Class<DatedLabel> getType()
    {
        return DatedLabel.class;
    }

    @Override
    protected int getDefaultWidth()
    {
        return 100;
    }

    @Override
    public boolean isVisible() {
        // The column is shown only while the table's sorting is enabled.
        return table.isSortable();
    }

    @Override
    public Object getValue(int row)
    {
        return getParticipationStatus(row);
    }
}
