// Stand-in for the ad service's banner size (no ads are served here): only what CrashableActivity uses.
package com.google.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int Width, Height;

	private AdSize(int width, int height)
	{
		Width = width;
		Height = height;
	}
}
