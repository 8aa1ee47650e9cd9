package valdarel.library;

public class CardInfo
{
	private static final String _wound1 = "All enemies gain a Wound";
	private static final String _wound2 = "All enemies gain two Wounds";
	private static final String _wound3 = "All enemies gain three Wounds";

	private static final String _cure = "Destroy all Wounds in hand, +1 Card per Wound";

	/** Get the text string of a line of a Card. */
	public static final String getText(byte card, int line)
	{
		// Stays null unless both the card and the line match a case below. For example,
		// getText((byte) 6, 0) and getText((byte) 2, 1) both return null.
		String text = null;

		// The outer switch picks the card and each inner switch picks the line. The break after
		// every inner switch keeps control from falling into the next card's case, which would
		// replace the text with the next card's line.
		switch(card)
		{
		case 2: switch(line)
			{
			case 0: text = "-1 Victory Point"; break;
			}
			break;
		case 3: switch(line)
			{
			case 0: text = "1 Victory Point"; break;
			}
			break;
		case 4: switch(line)
			{
			case 0: text = "3 Victory Points"; break;
			}
			break;
		case 5: switch(line)
			{
			case 0: text = "6 Victory Points"; break;
			}
			break;
		case 7: switch(line)
			{
			// Cards 7 and 8 also have a single line.
			case 0: text = "Worth 2 Copper"; break;
			}
			break;
		case 8: switch(line)
			{
			case 0: text = "Worth 3 Copper"; break;
			}
			break;

		case 9: switch(line)
			{
			case 0: text = "+2 Cards, Discard 2 Cards"; break;
			}
			break;
		case 10: switch(line)
			{
			case 0: text = "+1 Action"; break;
			case 1: text = _cure; break;
			}
			break;
		case 11: switch(line)
			{
			case 0: text = "+1 Copper"; break;
			case 1: text = _wound1; break;
			}
			break;
		case 12: switch(line)
			{
			case 0: text = "+1 Card, +2 Action"; break;
			}
			break;
		case 13: switch(line)
			{
			case 0: text = "+4 Copper"; break;
			}
			break;
		case 14: switch(line)
			{
			case 0: text = "+2 Cards"; break;
			case 1: text = "All players must pass a card left"; break;
			}
			break;
		case 15: switch(line)
			{
			case 0: text = _cure; break;
			case 1: text = _wound1; break;
			}
			break;
		case 16: switch(line)
			{
			case 0: text = "+3 Cards"; break;
			}
			break;
		case 17: switch(line)
			{
			case 0: text = "+1 Action, +1 Copper, +1 Buy"; break;
			}
			break;
		case 18: switch(line)
			{
			case 0: text = "+3 Cards"; break;
			case 1: text = _cure; break;
			}
			break;
		case 19: switch(line)
			{
			case 0: text = "1 Victory Point for every 10 cards in deck"; break;
			case 1: text = "(Rounded down)"; break;
			}
			break;
		case 20: switch(line)
			{
			case 0: text = "+1 Card, +1 Action"; break;
			case 1: text = _wound1; break;
			}
			break;
		case 21: switch(line)
			{
			case 0: text = "+3 Copper"; break;
			case 1: text = "All enemies must destroy a Coin card in hand"; break;
			}
			break;
		case 22: switch(line)
			{
			case 0: text = "+2 Action"; break;
			case 1: text = "All enemies must discard down to 3 cards"; break;
			}
			break;
		case 23: switch(line)
			{
			case 0: text = "Destroy the top card of all enemy decks"; break;
			case 1: text = "Put a Wound on top of all enemy decks"; break;
			}
			break;
		case 24: switch(line)
			{
			case 0: text = "Add a Gold Coin card to your hand"; break;
			case 1: text = "All enemies add a Copper Coin card to hand"; break;
			}
			break;
		case 25: switch(line)
			{
			case 0: text = "+4 Cards, +1 Buy, Discard 2 Cards"; break;
			}
			break;
		case 26: switch(line)
			{
			case 0: text = "+1 Card, +1 Buy"; break;
			case 1: text = "Add a Silver Coin card to your hand"; break;
			}
			break;
		case 27: switch(line)
			{
			case 0: text = "+1 Action, +1 Copper, +1 Buy"; break;
			case 1: text = _cure; break;
			}
			break;
		case 28: switch(line)
			{
			case 0: text = "You must destroy a Coin card if possible"; break;
			case 1: text = _wound3; break;
			}
			break;
		case 29: switch(line)
			{
			case 0: text = "Enemies gain 2 Wounds for each Wound in hand"; break;
			case 1: text = _cure; break;
			}
			break;
		case 30: switch(line)
			{
			case 0: text = "+2 Cards, +1 Action, +1 Copper"; break;
			}
			break;
		case 31: switch(line)
			{
			case 0: text = "+5 Cards"; break;
			case 1: text = "All enemies gain a duplicate of The Ghost"; break;
			}
			break;
		case 32: switch(line)
			{
			case 0: text = "+3 Copper, Destroy The Loner"; break;
			case 1: text = "All players must discard down to 1 card"; break;
			}
			break;
		case 33: switch(line)
			{
			case 0: text = "+4 Cards"; break;
			case 1: text = "All enemies draw +1 Card"; break;
			}
			break;
		case 34: switch(line)
			{
			case 0: text = "All enemies must destroy an Action card"; break;
			case 1: text = _wound2; break;
			}
			break;
		case 35: switch(line)
			{
			case 0: text = "+2 Cards, +1 Action, Discard 1 Card"; break;
			}
			break;
		case 36: switch(line)
			{
			case 0: text = "+1 Action, +2 Copper"; break;
			case 1: text = "All enemies must discard a card"; break;
			}
			break;
		case 37: switch(line)
			{
			case 0: text = "+3 Copper, +1 Buy"; break;
			}
			break;
		case 38: switch(line)
			{
			case 0: text = "+1 Card, +1 Action, +2 Copper"; break;
			}
			break;
		case 39: switch(line)
			{
			case 0: text = "+1 Card, +1 Action, Discard 1 Card"; break;
			case 1: text = _wound1; break;
			}
			break;
		case 40: switch(line)
			{
			case 0: text = "+2 Cards, +1 Action"; break;
			case 1: text = _cure; break;
			}
			break;
		case 41: switch(line)
			{
			case 0: text = "+1 Buy"; break;
			case 1: text = _wound1; break;
			}
			break;
		case 42: switch(line)
			{
			case 0: text = "+1 Card, +1 Action"; break;
			case 1: text = _cure; break;
			}
			break;
		case 43: switch(line)
			{
			case 0: text = "+2 Actions, +1 Copper"; break;
			}
			break;

		// Cards 44 and 45 are the highest codes handled, so any larger byte value falls through
		// the outer switch untouched.
		case 44: switch(line)
			{
			case 0: text = "+10 Cards, +3 Actions, +3 Buys, Destroy The Sun"; break;
			case 1: text = "All enemies gain a duplicate of The Sun"; break;
			}
			break;
		case 45: switch(line)
			{
			case 0: text = "All enemies gain two duplicates of The Moon"; break;
			case 1: text = "-5 Victory Points"; break;
			}
			break;
		}

		// Callers get null for any unknown card or line index, so they must check before
		// displaying the text.
		return text;
	}
}
