/*
 * Exposes three identical code strings as a public, non-final static array.
 */
package app.unlock.util;

public class ResultCodes{
	public static String[] codes = new String[]{"1146","1146","1146"};
}
