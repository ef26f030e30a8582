/*
 * Base of typed URL parameters, holding a name and a mode; toString gives the placeholder form,
 * e.g. a mandatory parameter named auth prints ${auth}.
 */
package SourceFile;

import java.io.Serializable;

import org.jetbrains.annotations.NonNls;

public abstract class Param<T> implements Serializable {
    private final String name;
    private final ParamMode mode;

    protected Param(@NonNls String name, ParamMode mode) {
        this.name = name;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return mode.getPrefix() + "{" + name + "}";
    }
}
