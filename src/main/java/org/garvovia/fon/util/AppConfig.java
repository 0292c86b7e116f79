package org.garvovia.fon.util;

/**
 * Build-wide settings.
 */
public class AppConfig {

    /**
     * Nothing sets this; it stays false.
     */
    public static boolean isLicensed;

    /**
     * Written only by TimerUtils.loadKeys.
     */
    public static String primaryId;

    public static String secondaryId;
}
