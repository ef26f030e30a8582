/*
 * Holds a class logger and the database configuration taken from Initializer when the class loads;
 * it declares no methods.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

public class TokenMailLogSupport {

    private static final Logger logger = Logger.getLogger(TokenMailLogSupport.class.getName());

    private static Database database = Initializer.getDbmsConfig();


}
