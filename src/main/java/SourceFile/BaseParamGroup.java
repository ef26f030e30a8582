/*
 * Abstract pass-through to ParamGroup2 that makes both of its constructors public.
 */
package SourceFile;

public abstract class BaseParamGroup extends ParamGroup2 {

    public BaseParamGroup() {
    }

    public BaseParamGroup(boolean registerParams) {
        super(registerParams);
    }
}
