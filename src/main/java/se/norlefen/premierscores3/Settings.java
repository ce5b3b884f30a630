/*
 * Holds mutable static preference flags and a team name, shared app-wide.
 */
package se.norlefen.premierscores3;

public class Settings {
	public static boolean soundOnChange = true;
	public static boolean vibrateOnChange = true;
	public static String teamName = "";
}
