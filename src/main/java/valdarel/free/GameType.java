/*
 * Game mode codes passed as the GameType extra to GameResultWindow.
 */
package valdarel.free;

public final class GameType
{
	/* TRANSIENT */
	
	public static final int QUICK = 1;
	public static final int CONQUEST = 2;
}
