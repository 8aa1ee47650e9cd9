package valdarel.library;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

//Represents the state of a player: their card piles, turn resources, pending responses and statistics
public class Player
{
	/**
	 * The game this player belongs to; it supplies the active player ID, the other players, the
	 * pool and the shared event list.
	 */
	private final Game _battle;
	/**
	 * Piles hold card indices. In Hand, 0 marks a slot emptied by a discard, pass or play, and 1
	 * marks a destroyed or cured card. Slots are overwritten rather than removed, so hand indices
	 * stay valid until the hand is refilled.
	 */
	public ArrayList<Byte> Deck = new ArrayList<>();
	public ArrayList<Byte> Hand = new ArrayList<>();
	public ArrayList<Byte> Play = new ArrayList<>();
	public ArrayList<Byte> Discard = new ArrayList<>();
	public String Name;
	public byte ID;
	public byte Team;
	public byte AI;

	public long LastGameAction;			//Used to determine if this player has been idle for a long time
	//Used to keep track of various statistics about the player
	public byte Actions;
	public byte Buys;
	/**
	 * Purchases are paid from here, so this goes negative when hand coins cover a cost. For
	 * example, with 0 here and 3 in hand coins, a cost-3 buy leaves -3 and getTotalCopper then
	 * returns 0.
	 */
	public byte CopperFromActions;
	public short WoundsDealt;
	public short WoundsTaken;
	public short WoundsCured;
	public short CitiesPurchased;
	public short HadToDiscardCount;		//A count of the times this player had to discard a card
	public short HadToDestroyCoin;		//A count of the times this player had to destroy a coin card
	public short HadToDestroyAction;	//A count of the times this player had to destroy an action card
	public short MadePlayersDiscard;	//A count of the times this player made another player discard a card
	public short MadePlayersPass;		//A count of the times this player made another player pass a card
	public short MadePlayersDestroyCoin;//A count of the times this player made another player destroy a coin card
	public short MadePlayersDestroyAction;	//A count of the times this player made another player destroy an action card
	//These fields keep track of whether an action is required of this player
	public byte RequireDiscard = 0;		//The number of cards this player must discard
	public boolean RequirePass = false;	//This player must pass a card to the next player
	public boolean RequireDestroyCoin = false;	//This player must destroy a coin card
	public boolean RequireDestroyAction = false;	//This player must destroy an action card
	//The constructor for a new player
	public Player(Game battle, String name, int id, int team, byte ai, byte[] deck)
	{
		_battle = battle;
		Name = name;
		ID = (byte)id;
		Team = (byte)team;
		AI = ai;
		//Build the deck
		for (int i = 0; i < deck.length; ++i)
			if (deck[i] != 0)
				Deck.add(deck[i]);
		//Shuffle then draw up to 5 cards
		Collections.shuffle(Deck);
		fillHand();
	}
	//This constructor builds this object from a buffer
	public Player(Game battle, ByteBuffer input)
	{
		_battle = battle;
		load(input);
	}
	//Returns true if this player has been idle for over 90 seconds while the game is waiting on them
	public final boolean isStalling()
	{
		// An action within the last 90 seconds means not stalling, whatever is pending.
		if (LastGameAction >= System.currentTimeMillis() - Settings.StallTime)
			return false;
		// An owed response blocks the game on this player even when it is not their turn.
		if (waitingOnResponse())
			return true;
		if (_battle.ActivePlayerID != ID)
			return false;
		// While someone else owes a response, the active player is waiting on them, so the active
		// player is not stalling.
		for (Player player : _battle.Players)
			if (player != this && player.waitingOnResponse())
				return false;
		return true;
	}
	/**
	 * True while any forced discard, pass or destroy is still owed.
	 */
	public final boolean waitingOnResponse()
	{
		return RequireDiscard > 0 || RequirePass || RequireDestroyCoin || RequireDestroyAction;
	}
	//Updates the player state to handle cases where the player requires an action but they have no applicable play
	public final void clearImpossibleResponses()
	{
		boolean hasCoin = false;
		boolean hasAction = false;
		int activeCount = 0;
		for (int i = 0; i < Hand.size(); ++i)
			if (Hand.get(i) != 0 && Hand.get(i) != 1)
			{
				hasCoin = hasCoin || Card.isCoinCard(Hand.get(i));
				hasAction = hasAction || Card.isActionCard(Hand.get(i));
				++activeCount;
			}
		//If I must discard more cards than exist in the hand, we will change the count to whatever cards I have
		if (RequireDiscard > activeCount)
			RequireDiscard = (byte)activeCount;
		if (RequirePass && activeCount == 0)
			RequirePass = false;
		if (RequireDestroyCoin && !hasCoin)
			RequireDestroyCoin = false;
		if (RequireDestroyAction && !hasAction)
			RequireDestroyAction = false;
	}
	//Returns the card at the specified hand index
	public final byte getCardInHand(int slot)
	{
		// Out-of-range indices, including -1 from a failed indexOf, give 0. tryDiscardCard and
		// tryPassCard reject that value.
		if (slot < 0 || slot >= Hand.size())
			return 0;
		return Hand.get(slot);
	}
	//Adds one or more buys
	public final void addBuys(DisplayEvent event, int count)
	{
		// A zero or negative count adds nothing and emits no event. The same applies to addCoppers
		// and addActions.
		if (count <= 0)
			return;
		Buys += count;
		event.SubEvents.add(DisplayEvent.makeGainBuy(ID, count));
	}
	//Adds one or more coppers gained from use of an action
	public final void addCoppers(DisplayEvent event, int count)
	{
		if (count <= 0)
			return;
		CopperFromActions += count;
		event.SubEvents.add(DisplayEvent.makeGainCopper(ID, count));
	}
	//Adds one or more actions
	public final void addActions(DisplayEvent event, int count)
	{
		if (count <= 0)
			return;
		Actions += count;
		event.SubEvents.add(DisplayEvent.makeGainAction(ID, count));
	}
	//Draws a number of cards
	public final void doDrawCard(DisplayEvent event, int count)
	{
		if (count <= 0)
			return;
		int actualCount = 0;
		// This stops early once the deck and discard are both empty. The event reports the cards
		// actually drawn: asking for 3 with 2 left reports 2.
		while (count-- > 0)
			if (drawCard() == 0)
				break;
			else
				actualCount++;
		event.SubEvents.add(DisplayEvent.makeDrawCard(ID, actualCount));
	}
	//Cures wounds
	public final void doCure(DisplayEvent event)
	{
		int totalCount = 0;
		// Each wound (2) becomes 1, the destroyed marker, so a cured wound is skipped at end of
		// turn and leaves the player's piles.
		int index = Hand.indexOf((byte)2);
		while (index != -1)
		{
			Hand.set(index, (byte)1);
			index = Hand.indexOf((byte)2);
			totalCount++;
		}
		if (totalCount > 0)
		{
			event.SubEvents.add(DisplayEvent.makeCureWound(ID, totalCount));
			//Draw a card for each wound cured
			doDrawCard(event, totalCount);
			WoundsCured += totalCount;
		}
	}
	//Destroys the top card of the player's deck
	public final void destroyTopDeck(DisplayEvent event)
	{
		// An empty deck is refilled from the discard pile first. If both are empty, nothing is
		// destroyed.
		if (Deck.size() <= 0)
			shuffleDiscard();
		if (Deck.size() <= 0)
			return;
		byte index = Deck.remove(0);
		event.SubEvents.add(DisplayEvent.makeDestroyCard(ID, index));
		if (Card.isCoinCard(index))
			HadToDestroyCoin++;
		else if (Card.isActionCard(index))
			HadToDestroyAction++;
	}
	//Adds a card to the top of the player's deck
	public final void addToTopDeck(DisplayEvent event, byte index)
	{
		// 0 and 1 are hand markers, not cards, so they are never placed in a pile. addToHand and
		// addToDiscard use the same check.
		if (index == 0 || index == 1)
			return;
		Deck.add(0, index);
		event.SubEvents.add(DisplayEvent.makeGainCardDeck(ID, index));
		// A wound gained by any route counts toward WoundsTaken.
		switch (index)
		{
		case 2:	WoundsTaken++; break;
		}
	}
	//Adds a card to the player's hand
	public final void addToHand(DisplayEvent event, byte index)
	{
		if (index == 0 || index == 1)
			return;
		Hand.add(index);
		event.SubEvents.add(DisplayEvent.makeGainCardHand(ID, index));
		switch (index)
		{
		case 2:	WoundsTaken++; break;
		}
	}
	//Adds a wound to the player's discard pile.  Wounds are handled specially because they are represented by a count in the event description whereas all other cards are represented by an index
	public final void addWound(DisplayEvent event, int count)
	{
		if (count == 0)
			return;
		// Wounds are stored as repeated 2 entries but reported as one event carrying the count.
		for (int i = 0; i < count; ++i)
			Discard.add((byte)2);
		event.SubEvents.add(DisplayEvent.makeGainWound(ID, count));
		WoundsTaken += count;
	}
	//Adds a card to the player's discard pile
	public final void addToDiscard(DisplayEvent event, byte index)
	{
		if (index == 0 || index == 1)
			return;
		Discard.add(index);
		event.SubEvents.add(DisplayEvent.makeGainCard(ID, index));
		switch (index)
		{
		case 2:	WoundsTaken++; break;
		}
	}
	//Tries to discard a card specified by a hand index
	public final DisplayEvent tryDiscardCard(DisplayEvent event, int slot)
	{
		byte index = getCardInHand(slot);
		if (index == 0 || index == 1)
			return null;
		Discard.add(index);
		// The slot is zeroed rather than removed so the indices of the other hand cards do not
		// shift.
		Hand.set(slot, (byte)0);
		// Each discard settles one owed discard. A discard made when none is owed still goes
		// through.
		if (RequireDiscard > 0)
			RequireDiscard--;
		DisplayEvent subEvent = DisplayEvent.makeDiscardCard(ID, index);
		// event may be null. The sub-event is returned either way.
		if (event != null)
			event.SubEvents.add(subEvent);
		HadToDiscardCount++;
		LastGameAction = System.currentTimeMillis();
		return subEvent;
	}
	//Tries to pass a card specified by a hand index to the next player
	public final DisplayEvent tryPassCard(DisplayEvent event, int slot)
	{
		byte index = getCardInHand(slot);
		if (index == 0 || index == 1)
			return null;
		//Remove the card from the hand
		Hand.set(slot, (byte)0);
		//Move it to the other player's discard pile
		Player partner = _battle.getPlayer(ID + 1 >= _battle.Players.length ? 0 : ID + 1);
		partner.Discard.add(index);
		//Mark the card as passed
		RequirePass = false;
		//Show the card was passed and was received by the partner
		DisplayEvent subEvent = DisplayEvent.makePassCard(ID, index);
		// The receiver's gain is nested under the pass so both appear as one step.
		subEvent.SubEvents.add(DisplayEvent.makeGainCard(partner.ID, index));
		//Copy to the event
		if (event != null)
			event.SubEvents.add(subEvent);
		LastGameAction = System.currentTimeMillis();
		return subEvent;
	}
	//Tries to destroy an action card specified by a hand index
	public final DisplayEvent tryDestroyActionCard(DisplayEvent event, int slot)
	{
		byte index = getCardInHand(slot);
		if (!Card.isActionCard(index))
			return null;
		// 1 marks the slot destroyed. Like 0, endTurn skips it, so the card leaves this player's
		// piles.
		Hand.set(slot, (byte)1);
		RequireDestroyAction = false;
		DisplayEvent subEvent = DisplayEvent.makeDestroyCard(ID, index);
		if (event != null)
			event.SubEvents.add(subEvent);
		HadToDestroyAction++;
		LastGameAction = System.currentTimeMillis();
		return subEvent;
	}
	//Tries to destroy a coin card specified by a hand index
	public final DisplayEvent tryDestroyCoinCard(DisplayEvent event, int slot)
	{
		byte index = getCardInHand(slot);
		if (!Card.isCoinCard(index))
			return null;
		Hand.set(slot, (byte)1);
		RequireDestroyCoin = false;
		DisplayEvent subEvent = DisplayEvent.makeDestroyCard(ID, index);
		if (event != null)
			event.SubEvents.add(subEvent);
		HadToDestroyCoin++;
		LastGameAction = System.currentTimeMillis();
		return subEvent;
	}
	//Tries to play an action card specified by a hand index
	public final DisplayEvent tryPlayActionCard(int slot)
	{
		// Only the active player may play, only with an action left, and not while any player owes
		// a response.
		if (Actions <= 0 || ID != _battle.ActivePlayerID)
			return null;
		if (_battle.waitingOnResponse())
			return null;
		byte index = getCardInHand(slot);
		if (!Card.isActionCard(index))
			return null;
		// The action is spent and the slot emptied before Card.play runs, so the card is no longer
		// in hand during its own effect.
		Actions--;
		//Remove from the hand
		Hand.set(slot, (byte)0);
		//Play the card
		LastGameAction = System.currentTimeMillis();
		return Card.play(_battle, this, index);
	}
	//Tries to buy a card in the pool specified by an index
	public final DisplayEvent tryBuyCard(int pile)
	{
		if (Buys <= 0 || ID != _battle.ActivePlayerID)
			return null;
		if (_battle.waitingOnResponse())
			return null;
		// pile indexes both PoolCount and Pool.
		if (pile < 0 || pile >= _battle.PoolCount.length)
			return null;
		int count = _battle.PoolCount[pile];
		if (count <= 0)
			return null;
		byte index = _battle.Pool[pile];
		byte coppers = Card.getCost(index);
		int coppersAvailable = getTotalCopper();
		// The cost is checked against hand coins plus CopperFromActions.
		if (coppers > coppersAvailable)
			return null;
		DisplayEvent event = DisplayEvent.makeBuyCard(ID, index);
		//Remove the purchased card from the pool
		_battle.PoolCount[pile]--;
		//Reduce the number of buys available
		Buys--;
		//Reduce the amount of coppers due to purchasing a card (does not include coppers available from the hand)
		CopperFromActions -= coppers;
		//Now add the card to the play pile
		Play.add(index);
		// A pile emptied by this purchase is announced inside the purchase event.
		if (_battle.PoolCount[pile] <= 0)
			event.SubEvents.add(DisplayEvent.makePoolDepleted(ID, index));
		switch (index)
		{
		case 5:	CitiesPurchased++; break;
		}
		LastGameAction = System.currentTimeMillis();
		return event;
	}
	//Trys for the AI to do something they think they should do and sets the internal states to a waiting state if they are waiting on another player to choose an option
	//Returns true if the AI believed there was something to do
	public final boolean updateAi()
	{
		//Check for discards before anything else
		if (RequireDiscard > 0)
		{
			byte card = Ai.getBestDiscardCard(Hand, AI);
			// indexOf gives the first slot holding the chosen card, or -1 if it is not in hand.
			int index = Hand.indexOf(card);
			if (_battle.tryDiscardCard(this, index))
				return true;
			// Dropping one owed discard per failure guarantees the discards run out.
			RequireDiscard--;
		}
		//Check for pass before anything else
		if (RequirePass)
		{
			byte card = Ai.getBestPassCard(Hand);
			int index = Hand.indexOf(card);
			if (_battle.tryPassCard(this, index))
				return true;
			RequirePass = false;
		}
		//Check for destroy coin before buying something
		if (RequireDestroyCoin)
		{
			byte card = Ai.getBestDestroyCoinCard(Hand);
			int index = Hand.indexOf(card);
			if (_battle.tryDestroyCoinCard(this, index))
				return true;
			RequireDestroyCoin = false;
		}
		//Check for destroy action before buying something
		if (RequireDestroyAction)
		{
			byte card = Ai.getBestDestroyActionCard(Hand);
			int index = Hand.indexOf(card);
			if (_battle.tryDestroyActionCard(this, index))
				return true;
			RequireDestroyAction = false;
		}
		//The active player plays actions, then buys
		if (ID == _battle.ActivePlayerID && !_battle.waitingOnResponse())
		{
			//Check if they can play an action
			if (Actions > 0)
			{
				byte card = Ai.getBestPlay(Hand, AI);
				int index = Hand.indexOf(card);
				if (_battle.tryPlayActionCard(this, index))
					return true;
				// Zeroing Actions after a failed play moves the AI on to buying.
				Actions = 0;
			}
			if (Buys > 0)
			{
				byte card = Ai.getBestBuy(_battle, this);
				//Figure out what index it is in the pool
				int index = -1;
				// The chosen card maps to the first pool pile holding it. index stays -1 if no
				// pile holds it.
				for (int i = 0; i < _battle.Pool.length; ++i)
					if (_battle.Pool[i] == card)
					{
						index = i;
						break;
					}
				if (_battle.tryBuyCard(this, index))
					return true;
				// Zeroing Buys after a failed purchase lets the AI finish and return false.
				Buys = 0;
			}
		}
		return false;
	}
	//Returns true if a player has nothing in their hand
	public final boolean isHandEmpty()
	{
		for (int i = 0; i < Hand.size(); ++i)
			switch (Hand.get(i))
			{
			case 0:
			case 1:
				continue;
			default:
				return false;
			}
		return true;
	}
	//Returns the active size of the hand
	public final int getActiveHandSize()
	{
		int activeCount = 0;
		for (int i = 0; i < Hand.size(); ++i)
			switch (Hand.get(i))
			{
			case 0:
			case 1:
				continue;
			default:
				++activeCount;
			}
		return activeCount;
	}
	//Returns the victory point score for all cards in all piles for the player
	public final int getScore()
	{
		// The total is computed once and passed to every pile because some cards score by deck
		// size.
		int totalCount = getTotalDeckSize();
		return calculateScore(Deck, totalCount) + calculateScore(Hand, totalCount) + calculateScore(Play, totalCount) +  calculateScore(Discard, totalCount);
	}
	//This is the logic required to calculate the score of each deck pile, including cards whose value depends on the total deck size
	private static final int calculateScore(ArrayList<Byte> cards, int totalCount)
	{
		int score = 0;
		for (int i = 0; i < cards.size(); ++i)
			score += Card.getCardVictoryValue(cards.get(i), totalCount);
		return score;
	}
	//Returns the number of wounds in the hand
	public final int getWoundCountInHand()
	{
		return countCard(Hand, (byte)2);
	}
	//Returns the number of wounds the player has regardless of where they are
	public final int getTotalWoundCount()
	{
		return countCard(Deck, (byte)2) + countCard(Hand, (byte)2) + countCard(Play, (byte)2) + countCard(Discard, (byte)2);
	}
	//Returns the total number of cards the player owns across all piles
	public final int getTotalDeckSize()
	{
		// Hand uses the active count so 0 and 1 slots are not counted.
		return Deck.size() + getActiveHandSize() + Discard.size() + Play.size();
	}
	//Returns an integer percentage of how many wounds a player has versus their total number of cards
	public final int getTotalWoundPercent()
	{
		float totalCount = getTotalDeckSize();
		float woundCount = getTotalWoundCount();
		// For example, 3 wounds among 20 cards gives 15.
		return Math.round(woundCount / totalCount * 100f);
	}
	//Counts the cards in a pile matching the specified card index
	private static final int countCard(ArrayList<Byte> cards, byte index)
	{
		int count = 0;
		for (int i = 0; i < cards.size(); ++i)
			if (cards.get(i) == index)
				++count;
		return count;
	}
	//Returns whether the player has at least 1 action card
	public final boolean hasActionCardInHand()
	{
		for (int i = 0; i < Hand.size(); ++i)
			if (Card.isActionCard(Hand.get(i)))
				return true;
		return false;
	}
	//Returns the number of coppers the player has at their disposal
	public final int getTotalCopper()
	{
		// Hand coins count at face value. Purchases lower CopperFromActions, so the sum is what
		// remains to spend this turn.
		int coppers = 0;
		for (int i = 0; i < Hand.size(); ++i)
			coppers += Card.getCoinCardValue(Hand.get(i));
		return coppers + CopperFromActions;
	}
	//Initializes a player's turn
	public final void beginTurn()
	{
		Actions = 1;
		Buys = 1;
		CopperFromActions = 0;
		LastGameAction = System.currentTimeMillis();
	}
	//Discards any remaining cards and ends a player's turn
	public final void endTurn()
	{
		Actions = 0;
		Buys = 0;
		CopperFromActions = 0;
		//Discard all cards left that are in the hand
		int i;
		// Only real cards go to Discard. The 0 and 1 markers are dropped when fillHand clears the
		// hand.
		for (i = 0; i < Hand.size(); ++i)
			if (Hand.get(i) != 0 && Hand.get(i) != 1)
				Discard.add(Hand.get(i));
		//Discard all cards in the play pile
		for (i = 0; i < Play.size(); ++i)
			if (Play.get(i) != 0 && Play.get(i) != 1)
				Discard.add(Play.get(i));
		Play.clear();
		//Fill up the hand
		fillHand();
		//Show the end of turn
		_battle.Events.add(DisplayEvent.makeEndOfTurn(ID));
		LastGameAction = System.currentTimeMillis();
	}
	//Draws the top card of the deck
	private final byte drawCard()
	{
		// 0 is returned only when both the deck and the discard pile are empty.
		if (Deck.size() <= 0)
			shuffleDiscard();
		if (Deck.size() <= 0)
			return 0;
		byte index = Deck.remove(0);
		Hand.add(index);
		return index;
	}
	//Draw up to 5 cards from the main deck
	private final void fillHand()
	{
		// Callers must move real hand cards out before this, or clearing loses them.
		Hand.clear();
		// Stops short of 5 when nothing is left to draw.
		while (Hand.size() < 5)
		{
			if (drawCard() == 0)
				break;
		}
	}
	//Moves the Discard pile to the deck and shuffles it
	private final void shuffleDiscard()
	{
		Deck.addAll(Discard);
		Discard.clear();
		Collections.shuffle(Deck);
		_battle.Events.add(DisplayEvent.makeShuffle(ID));
	}
	//Reads the player from a buffer
	public final void load(ByteBuffer input)
	{
		try
		{
			ID = input.get();
			Team = input.get();
			byte nameLength = input.get();
			byte[] nameData = new byte[nameLength];
			input.get(nameData);
			Name = new String(nameData);
			AI = input.get();
			Actions = input.get();
			Buys = input.get();
			CopperFromActions = input.get();
			Deck.clear();
			Hand.clear();
			Play.clear();
			Discard.clear();
			// All four sizes come before any pile contents, matching save.
			int deckSize = input.get();
			int handSize = input.get();
			int playSize = input.get();
			int discardSize = input.get();
			for (int i = 0; i < deckSize; ++i)
				Deck.add(input.get());
			for (int i = 0; i < handSize; ++i)
				Hand.add(input.get());
			for (int i = 0; i < playSize; ++i)
				Play.add(input.get());
			for (int i = 0; i < discardSize; ++i)
				Discard.add(input.get());
			RequireDiscard = input.get();
			RequirePass = input.get() == 1;
			RequireDestroyCoin = input.get() == 1;
			RequireDestroyAction = input.get() == 1;
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}
	//Writes the player, including all card piles, to a buffer
	public final void save(ByteBuffer output)
	{
		// Layout: ID, Team, name length and bytes, AI, Actions, Buys, CopperFromActions, four pile
		// sizes, the four piles, then the four response fields. Statistics and LastGameAction are
		// not written.
		try
		{
			output.put(ID);
			output.put(Team);
			//The length prefix must count the encoded bytes, not the characters
			byte[] nameData = Name.getBytes();
			output.put((byte)nameData.length);
			output.put(nameData);
			output.put(AI);
			output.put(Actions);
			output.put(Buys);
			output.put(CopperFromActions);
			// All four sizes precede all four piles; load reads them in this order.
			output.put((byte)Deck.size());
			output.put((byte)Hand.size());
			output.put((byte)Play.size());
			output.put((byte)Discard.size());
			Iterator<Byte> iterator = Deck.iterator();
			while (iterator.hasNext())
			{
				Byte value = iterator.next();
				output.put(value);
			}
			iterator = Hand.iterator();
			while (iterator.hasNext())
			{
				Byte value = iterator.next();
				output.put(value);
			}
			iterator = Play.iterator();
			while (iterator.hasNext())
			{
				Byte value = iterator.next();
				output.put(value);
			}
			iterator = Discard.iterator();
			while (iterator.hasNext())
			{
				Byte value = iterator.next();
				output.put(value);
			}
			output.put(RequireDiscard);
			output.put(RequirePass ? (byte)1 : (byte)0);
			output.put(RequireDestroyCoin ? (byte)1 : (byte)0);
			output.put(RequireDestroyAction ? (byte)1 : (byte)0);
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}
}
