package valdarel.library;

import java.util.Random;

//Dice rolls used by the AI and the card pool builder
public final class RNG
{
	private static final Random _random = new Random();
	//Returns 1 to 4
	public static final int d4()
	{
		return _random.nextInt(4) + 1;
	}
	//Returns 1 to 50
	public static final int d50()
	{
		return _random.nextInt(50) + 1;
	}
}
