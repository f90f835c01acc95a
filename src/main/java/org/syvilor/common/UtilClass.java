/*
 * Holds two static flags shared across the process, read and written directly.
 */
package org.syvilor.common;

public class UtilClass {

	public static boolean pause = false;

	public static Boolean playing = false;

}
