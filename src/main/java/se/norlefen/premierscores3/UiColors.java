/*
 * Holds named interface colours as mutable static ints that any code can read or overwrite.
 */
package se.norlefen.premierscores3;

public class UiColors {

	/**
	 * Each value is six hex digits in red, green, blue order, so the top byte stays zero.
	 */
	public static int whiteBackground = 0xffffff;
	public static int greyBorder = 0xaaaaaa;
	public static int blackIcon = 0x000000;
	public static int whiteText = 0xffffff;
	public static int blackBackground = 0x000000;
	public static int blueLink = 0x0000ff;
	public static int whiteHighlight = 0xffffff;
	public static int greyDivider = 0xaaaaaa;
	public static int blackDivider = 0x000000;
	/**
	 * Several names share one value, so changing one does not change the others.
	 */
	public static int lightGreyBackground = 0xe6e5dc;
	public static int lightGreyHighlight = 0xe6e5dc;
	public static int blackShadow = 0x000000;
	public static int blackHeader = 0x000000;
	public static int orangeText = 0xff9001;
	public static int orangeHighlight = 0xff9001;
	public static int blackBorder = 0x000000;
	public static int mediumGreyText = 0xcccccc;
	public static int greyHeader = 0xaaaaaa;
	public static int blackText = 0x000000;
}
