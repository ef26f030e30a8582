/*
 * Binds a participant's zip code to an import table column. It reads the value from a source
 * Participant or from a row's participant and writes edited text back.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class ZipcodeColumn extends ImportColumn{
    public String readValue(Participant object){ return object.getZipCode(); }
    /**
     * Stores the input after Stuff.limitLength with the limit 10 from getMaxLength, and always
     * returns null. validate only delegates here, so validating a cell also writes it.
     */
    public String writeValue(String input,ActionKind object, List<ActionKind> wholeList){ object.getParticipant().zipCode= Stuff.limitLength(input,getMaxLength(),true); return null; }
    public String readRowValue(ActionKind object){ return object.getParticipant().getZipCode(); }

    @Override
    public String getTitle(){ return Messages.getString("tablemodelparticipant.colname.zipcode", new Object[0]); }

    @Override
    protected int getMaxLength(){ return 10; }

    @Override
    public String formatValue(Object row){ return readRowValue((ActionKind)row);}
    @Override
    public String validate(String text,Object row, List all){ return writeValue(text,(ActionKind)row,all); }

    @Override
    public String formatSource(Object source) { return readValue((Participant)source);}
}
