package com.misatra.configswitch.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static logging on the "configswitch" logger. Formats use {} placeholders; a trailing Throwable
 * argument is logged with its stack trace.
 */
public final class Log {
    private static final Logger LOGGER = LoggerFactory.getLogger("configswitch");

    private Log() {
    }

    public static void debug(String format, Object... args) {
        LOGGER.debug(format, args);
    }

    public static void info(String format, Object... args) {
        LOGGER.info(format, args);
    }

    public static void warn(String format, Object... args) {
        LOGGER.warn(format, args);
    }

    public static void error(String format, Object... args) {
        LOGGER.error(format, args);
    }
}
