package com.brasavik.rcs.utils;

import android.content.Context;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.File;

/**
 * Prepares the traces of the core from the settings
 */
public class LoggerUtils {

    private static final Logger logger = Logger.getLogger(LoggerUtils.class.getName());

    /**
     * Prepares the trace outputs the settings activate: the folder of the SIP trace file
     *
     * @param ctx Application context
     */
    public static void prepareLogger(Context ctx) {
        RcsSettings settings = RcsSettings.getInstance();
        if (settings.isSipTraceActivated()) {
            File traceFile = new File(settings.getSipTraceFile());
            File folder = traceFile.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs() && logger.isActivated()) {
                logger.warn("Can't create the folder of the SIP trace file " + traceFile);
            }
        }
        if (logger.isActivated()) {
            logger.info("Traces of " + ctx.getPackageName() + ": level " + settings.getTraceLevel()
                    + ", SIP " + settings.isSipTraceActivated() + ", media " + settings.isMediaTraceActivated());
        }
    }
}
