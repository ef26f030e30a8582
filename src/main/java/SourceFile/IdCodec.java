/*
 * Has a single method, so a lambda or method reference can supply the encoding of an id.
 */
package SourceFile;

/**
 * Encodes record ids for URL parameters (see {@link de.talvano.common.Stuff#getIdCodec()}).
 */
@FunctionalInterface
public interface IdCodec {

    String encode(Integer id);
}
