/*
 * Typed person-id parameter with three shared instances and a formatter that encodes an id through
 * the shared id codec.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class PersonIdParam extends Param<Integer> {
    public static PersonIdParam defaultParam = new PersonIdParam("", ParamMode.MANDATORY);
    public static PersonIdParam personIdParam = new PersonIdParam("personid", ParamMode.MANDATORY);
    public static PersonIdParam rawOptionalParam = new PersonIdParam("rawoptional", ParamMode.OPTIONAL);

    private PersonIdParam(String name, ParamMode mode) {
        super(name, mode);
    }

    public static String formatId(Integer id) {
        // A null id returns null, which segment turns into an empty path part.
        if (id == null) {
            return null;
        }
        return Stuff.getIdCodec().encode(id);
    }

}
