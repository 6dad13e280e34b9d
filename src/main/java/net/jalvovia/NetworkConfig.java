/*
 * Holds the user agent string, read once from Config when the class loads.
 */
package net.jalvovia;

public final class NetworkConfig {

	public static String userAgent = Config.getUserAgent();

}
