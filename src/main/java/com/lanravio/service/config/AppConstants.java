/*
 * Mutable static fields shared across the process; they go back to these values each time the
 * process starts.
 */
package com.lanravio.service.config;

/**
 * Process-wide flags and counters.
 */
public class AppConstants {
    public static int cancelledPurchaseCount = 0;
    public static boolean bigSaleShown = false;
    public static boolean showAccountStats = true;
    public static int followersUpCount = 0;
}
