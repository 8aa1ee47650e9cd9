package valdarel.library;

import java.util.ArrayList;

/**
 * The rules of each card: name, cost, kind, value and what playing it does. Card 0 is an empty
 * hand slot and card 1 a destroyed one; neither is a real card. The effects follow the card texts
 * in CardInfo.
 */
public final class Card
{
	private static final String[] _names = new String[] {
		null, "Destroyed", "Wound", "Outpost", "Stronghold", "City", "Copper", "Silver", "Gold",
		"Pathfinder", "Field Medic", "Longbowman", "Drummer", "Dragon Hoard", "Barter Fair", "War Cleric", "Loremaster",
		"Quartermaster", "Healing Spring", "Walled Realm", "Skirmisher", "Tax Reaver", "War Chief", "Sapper", "Goldsmith",
		"Supply Train", "Silversmith", "Wayside Chapel", "Bloodrager", "Blood Priest", "Stallion", "The Ghost", "The Loner",
		"Elven Council", "Red Dragon", "Arena Champion", "Swordmaster", "Prophet's Relic", "Sun Guard", "Orc Shaman", "Moon Priestess",
		"Orc", "Elven Mystic", "Harbor Watch", "The Sun", "The Moon" };
	private static final byte[] _costs = new byte[] {
		0, 0, 0, 2, 5, 8, 0, 3, 6,
		2, 2, 3, 3, 5, 3, 4, 4,
		4, 5, 4, 5, 5, 4, 5, 6,
		5, 5, 5, 6, 5, 5, 6, 4,
		5, 6, 4, 5, 5, 5, 4, 5,
		3, 3, 3, 8, 8 };
	//Returns the card's name, or null for an empty slot or an unknown card
	public static final String getName(byte card)
	{
		return card >= 0 && card < _names.length ? _names[card] : null;
	}
	//Returns the copper needed to buy the card
	public static final byte getCost(byte card)
	{
		return card >= 0 && card < _costs.length ? _costs[card] : (byte)0;
	}
	public static final boolean isCoinCard(byte card)
	{
		return card >= 6 && card <= 8;
	}
	//Cards 9 to 45 are played for their effect, except 19 which only scores
	public static final boolean isActionCard(byte card)
	{
		return card >= 9 && card <= 45 && card != 19;
	}
	public static final boolean isVictoryCard(byte card)
	{
		switch (card)
		{
		case 3:
		case 4:
		case 5:
		case 19:
			return true;
		default:
			return false;
		}
	}
	//Returns true for the cards that destroy the Wounds in hand
	public static final boolean curesWound(byte card)
	{
		switch (card)
		{
		case 10:
		case 15:
		case 18:
		case 27:
		case 29:
		case 40:
		case 42:
			return true;
		default:
			return false;
		}
	}
	//Returns the copper a coin card is worth; 0 for every other card
	public static final int getCoinCardValue(byte card)
	{
		switch (card)
		{
		case 6:	return 1;
		case 7:	return 2;
		case 8:	return 3;
		default:	return 0;
		}
	}
	//Returns the victory points of a card in a deck of totalDeckSize cards
	public static final int getCardVictoryValue(byte card, int totalDeckSize)
	{
		switch (card)
		{
		case 2:	return -1;
		case 3:	return 1;
		case 4:	return 3;
		case 5:	return 6;
		// 1 point per 10 cards, rounded down: 29 cards give 2.
		case 19:	return totalDeckSize / 10;
		case 45:	return -5;
		default:	return 0;
		}
	}
	/**
	 * Applies the effect of an action card the player has just taken out of their hand and returns
	 * the play event, holding everything the card did as sub-events. The card goes to the play pile,
	 * except The Loner and The Sun, which destroy themselves.
	 */
	public static final DisplayEvent play(Game battle, Player player, byte card)
	{
		DisplayEvent event = DisplayEvent.makePlayCard(player.ID, card);
		if (card != 32 && card != 44)
			player.Play.add(card);
		switch (card)
		{
		case 9:
			player.doDrawCard(event, 2);
			requireOwnDiscard(player, event, card, 2);
			break;
		case 10:
			player.addActions(event, 1);
			player.doCure(event);
			break;
		case 11:
			player.addCoppers(event, 1);
			woundEnemies(battle, player, event, 1);
			break;
		case 12:
			player.doDrawCard(event, 1);
			player.addActions(event, 2);
			break;
		case 13:
			player.addCoppers(event, 4);
			break;
		case 14:
			player.doDrawCard(event, 2);
			event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
			for (Player target : battle.Players)
			{
				target.RequirePass = true;
				target.clearImpossibleResponses();
				if (target != player && target.RequirePass)
					player.MadePlayersPass++;
			}
			break;
		case 15:
			player.doCure(event);
			woundEnemies(battle, player, event, 1);
			break;
		case 16:
			player.doDrawCard(event, 3);
			break;
		case 17:
		case 27:
			player.addActions(event, 1);
			player.addCoppers(event, 1);
			player.addBuys(event, 1);
			if (card == 27)
				player.doCure(event);
			break;
		case 18:
			player.doDrawCard(event, 3);
			player.doCure(event);
			break;
		case 20:
			player.doDrawCard(event, 1);
			player.addActions(event, 1);
			woundEnemies(battle, player, event, 1);
			break;
		case 21:
			player.addCoppers(event, 3);
			event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
			for (Player target : getEnemies(battle, player))
			{
				target.RequireDestroyCoin = true;
				target.clearImpossibleResponses();
				if (target.RequireDestroyCoin)
					player.MadePlayersDestroyCoin++;
			}
			break;
		case 22:
			player.addActions(event, 2);
			event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
			for (Player target : getEnemies(battle, player))
				player.MadePlayersDiscard += requireDiscardDownTo(target, 3);
			break;
		case 23:
			for (Player target : getEnemies(battle, player))
			{
				// The counters of the target tell what kind of card its destroyTopDeck removed.
				int coins = target.HadToDestroyCoin;
				int actions = target.HadToDestroyAction;
				target.destroyTopDeck(event);
				player.MadePlayersDestroyCoin += target.HadToDestroyCoin - coins;
				player.MadePlayersDestroyAction += target.HadToDestroyAction - actions;
				target.addToTopDeck(event, (byte)2);
				player.WoundsDealt++;
			}
			break;
		case 24:
			gainToHand(battle, player, event, (byte)8);
			for (Player target : getEnemies(battle, player))
				gainToHand(battle, target, event, (byte)6);
			break;
		case 25:
			player.doDrawCard(event, 4);
			player.addBuys(event, 1);
			requireOwnDiscard(player, event, card, 2);
			break;
		case 26:
			player.doDrawCard(event, 1);
			player.addBuys(event, 1);
			gainToHand(battle, player, event, (byte)7);
			break;
		case 28:
			event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
			player.RequireDestroyCoin = true;
			player.clearImpossibleResponses();
			woundEnemies(battle, player, event, 3);
			break;
		case 29:
			// The Wounds are counted before the cure removes them.
			woundEnemies(battle, player, event, 2 * player.getWoundCountInHand());
			player.doCure(event);
			break;
		case 30:
			player.doDrawCard(event, 2);
			player.addActions(event, 1);
			player.addCoppers(event, 1);
			break;
		case 31:
			player.doDrawCard(event, 5);
			for (Player target : getEnemies(battle, player))
				target.addToDiscard(event, card);
			break;
		case 32:
			player.addCoppers(event, 3);
			event.SubEvents.add(DisplayEvent.makeDestroyCard(player.ID, card));
			event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
			for (Player target : battle.Players)
			{
				int count = requireDiscardDownTo(target, 1);
				if (target != player)
					player.MadePlayersDiscard += count;
			}
			break;
		case 33:
			player.doDrawCard(event, 4);
			for (Player target : getEnemies(battle, player))
				target.doDrawCard(event, 1);
			break;
		case 34:
			event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
			for (Player target : getEnemies(battle, player))
			{
				target.RequireDestroyAction = true;
				target.clearImpossibleResponses();
				if (target.RequireDestroyAction)
					player.MadePlayersDestroyAction++;
			}
			woundEnemies(battle, player, event, 2);
			break;
		case 35:
			player.doDrawCard(event, 2);
			player.addActions(event, 1);
			requireOwnDiscard(player, event, card, 1);
			break;
		case 36:
			player.addActions(event, 1);
			player.addCoppers(event, 2);
			event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
			for (Player target : getEnemies(battle, player))
			{
				target.RequireDiscard = 1;
				target.clearImpossibleResponses();
				player.MadePlayersDiscard += target.RequireDiscard;
			}
			break;
		case 37:
			player.addCoppers(event, 3);
			player.addBuys(event, 1);
			break;
		case 38:
			player.doDrawCard(event, 1);
			player.addActions(event, 1);
			player.addCoppers(event, 2);
			break;
		case 39:
			player.doDrawCard(event, 1);
			player.addActions(event, 1);
			requireOwnDiscard(player, event, card, 1);
			woundEnemies(battle, player, event, 1);
			break;
		case 40:
			player.doDrawCard(event, 2);
			player.addActions(event, 1);
			player.doCure(event);
			break;
		case 41:
			player.addBuys(event, 1);
			woundEnemies(battle, player, event, 1);
			break;
		case 42:
			player.doDrawCard(event, 1);
			player.addActions(event, 1);
			player.doCure(event);
			break;
		case 43:
			player.addActions(event, 2);
			player.addCoppers(event, 1);
			break;
		case 44:
			player.doDrawCard(event, 10);
			player.addActions(event, 3);
			player.addBuys(event, 3);
			event.SubEvents.add(DisplayEvent.makeDestroyCard(player.ID, card));
			for (Player target : getEnemies(battle, player))
				target.addToDiscard(event, card);
			break;
		case 45:
			for (Player target : getEnemies(battle, player))
			{
				target.addToDiscard(event, card);
				target.addToDiscard(event, card);
			}
			break;
		}
		return event;
	}
	//Returns the other players who are not on the player's team; team -1 is no team
	private static final ArrayList<Player> getEnemies(Game battle, Player player)
	{
		ArrayList<Player> enemies = new ArrayList<Player>();
		for (Player target : battle.Players)
			if (target != player && (player.Team == -1 || target.Team != player.Team))
				enemies.add(target);
		return enemies;
	}
	//Gives every enemy a number of Wounds
	private static final void woundEnemies(Game battle, Player player, DisplayEvent event, int count)
	{
		if (count <= 0)
			return;
		for (Player target : getEnemies(battle, player))
		{
			target.addWound(event, count);
			player.WoundsDealt += count;
		}
	}
	//Makes the player discard cards of their own hand after the card's draws
	private static final void requireOwnDiscard(Player player, DisplayEvent event, byte card, int count)
	{
		event.SubEvents.add(DisplayEvent.makeExplainer(player.ID, card));
		player.RequireDiscard = (byte)count;
		player.clearImpossibleResponses();
	}
	//Makes a player discard down to a hand size and returns the number of discards owed
	private static final int requireDiscardDownTo(Player target, int handSize)
	{
		int count = target.getActiveHandSize() - handSize;
		target.RequireDiscard = (byte)(count > 0 ? count : 0);
		target.clearImpossibleResponses();
		return target.RequireDiscard;
	}
	//Takes a card from the pool into a player's hand, if the pool still has one
	private static final void gainToHand(Game battle, Player target, DisplayEvent event, byte card)
	{
		if (!battle.trySubtractCardFromPool(card))
			return;
		target.addToHand(event, card);
		if (!battle.hasCardInPool(card))
			event.SubEvents.add(DisplayEvent.makePoolDepleted(target.ID, card));
	}
}
