/*
 * Holds the shared log4j logger that the mod writes its messages to.
 */
package cc.elrilor.crashfixer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Constants {
    public static Logger logger = LogManager.getLogger("CrashFixer");
}
