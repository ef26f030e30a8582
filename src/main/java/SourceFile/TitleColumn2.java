/*
 * Binds a participant's title to an import table column. It reads the value from a source
 * Participant or from a row's participant and writes edited text back.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class TitleColumn2 extends ImportColumn{
    public String readValue(Participant object){ return object.getTitle(); }
    /**
     * Passes the input through Stuff.limitLength with this column's limit of 20 before storing it,
     * and returns null in every case. Because validate only delegates here, validating a cell
     * writes it too.
     */
    public String writeValue(String input,ActionKind object, List<ActionKind> wholeList){ object.getParticipant().title= Stuff.limitLength(input,getMaxLength(),true); return null; }
    public String readRowValue(ActionKind object){ return object.getParticipant().getTitle(); }

    @Override
    public String getTitle(){ return Messages.getString("tablemodelparticipant.colname.title", new Object[0]); }

    @Override
    protected int getMaxLength()
    {
        return 20;
    }

    @Override
    public String formatValue(Object row){ return readRowValue((ActionKind)row);}
    @Override
    public String validate(String text,Object row, List all){ return writeValue(text,(ActionKind)row,all); }

    @Override
    public String formatSource(Object source) { return readValue((Participant)source);}
}
