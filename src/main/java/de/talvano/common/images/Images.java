/*
 * Empty class marked with Keep; it declares no fields or methods.
 */
package de.talvano.common.images;

import de.talvano.common.annotation.Keep;

@Keep
public class Images {
}
