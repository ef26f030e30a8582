/*
 * A serializable weight; the transient hessian is not stored and comes back as zero.
 */
package de.talvano.zensus.util.neuralnetwork;

import java.io.Serializable;

public class Weight implements Serializable {

    private static final long serialVersionUID = 3L;
    double value;

    transient double hessian = 0.0d;
}
