/*
 * On first use of the class, reads the database configuration and then the identity source from
 * the initializer, in declaration order.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

public class ServiceHolder {
    private static final Logger logger = Logger.getLogger(ServiceHolder.class.getName());
    
    private static final Database config = Initializer.getDbmsConfig();

    private static final IdentitySource idSource = Initializer.getExtensions().getIdentitySourceHolder().getIdentitySource();
}
