/*
 * Picks cards for computer-controlled players: which card to play from a hand, which to buy from
 * the pool, and which to pass, discard or destroy. Each chooser takes a list of candidate card ids
 * and returns one id, with 0 meaning nothing was picked. Play and buy choices cascade through the
 * static Strategy preference table, filtered by cost via Card, with fallbacks to cost-ranked
 * action cards. Game and Player supply round, depleted piles, coin and wound share for buying.
 */
package valdarel.library;

import java.util.ArrayList;

public final class Ai
{
	/**
	 * Strategy ids; each also indexes a row of Strategy, and rows 4 to 8 are used only inside this
	 * class.
	 */
	public static final byte DISRUPT = 1;
	public static final byte BUILD = 2;
	public static final byte GREED = 3;
	private static final byte CURE = 4;
	private static final byte VICTORY_ANY = 5;
	private static final byte VICTORY_BEST = 6;
	private static final byte COIN_ANY = 7;
	private static final byte COIN_BEST = 8;
	
	public static final byte WOUND = 0;
	public static final byte PLAYER = -1;
	
	public static final int EarlyGameRound = 3;

	/**
	 * Any d4 result outside 1..4 falls back to BUILD.
	 */
	public static final byte getRandomAi()
	{
		switch(RNG.d4())
		{
		case 1:
			return WOUND;
		case 2:
			return BUILD;
		case 3:
			return GREED;
		case 4:
			return DISRUPT;
		default:
			return BUILD;
		}
	}
	
	/**
	 * Order of preference: the costliest card that gives actions, then a curing card if a wound
	 * (id 2) is held, then the strategy's list, then the costliest action card. Integer.MAX_VALUE
	 * lifts the cost limit.
	 */
	public static final byte getBestPlay(ArrayList<Byte> possList, byte ai)
	{
		boolean hasWound = possList.contains((byte) 2);
		byte cardPick = getBestGivesActionCard(possList);
		
		if(cardPick == 0 && hasWound)
			cardPick = getBestStrategyCard(possList, CURE, Integer.MAX_VALUE);
		
		if(cardPick == 0)
			cardPick = getBestStrategyCard(possList, ai, Integer.MAX_VALUE);
		
		if(cardPick == 0)
			cardPick = getBestActionCard(possList, Integer.MAX_VALUE);
		
		return cardPick;
	}
	
	public static final byte getBestBuy(Game battle, Player p)
	{
		int depletedCount = battle.getDepletedCount();
		
		// Rounds 1 and 2 count as early game, since EarlyGameRound is 3.
		boolean EarlyGame = (battle.Round < EarlyGameRound) ? true : false;
		boolean LateGame = (depletedCount >= 1) ? true : false;
		boolean ProvinceGame = (depletedCount >= 2) ? true : false;
		
		int copper = p.getTotalCopper();
		// Rotates 0..2 so similar turns choose differently; ID 1, round 4 and 1 buy gives 6 % 3 =
		// 0.
		int priority = (p.ID + battle.Round + p.Buys) % 3;
		byte cardPick = 0;
		
		// With at most 1 coin only card 6 is bought, and only in the early game; otherwise
		// nothing.
		if(copper <= 1)
		{
			if(EarlyGame && battle.hasCardInPool((byte) 6))
				cardPick = 6;
			
			return cardPick;
		}
		else if(copper >= Card.getCost((byte) 5) && battle.hasCardInPool((byte) 5))
			return 5;
		else
		{
			// Candidates are pool cards whose pile is not empty.
			ArrayList<Byte> possList = new ArrayList<Byte>();
			for(int i = 0; i < battle.Pool.length; i++)
				if(battle.PoolCount[i] > 0)
					possList.add(battle.Pool[i]);
			
			// Coin is sought in the early game or when priority is 0 with no pile depleted.
			// Victory is sought only in a province game, or late with nonzero priority. For
			// example, round 5 with no depleted pile and priority 1 seeks neither, so cardPick
			// stays 0 and the fallbacks below run.
			if(!EarlyGame && (LateGame || priority != 0))
			{
				if(ProvinceGame || (LateGame && priority != 0))
					cardPick = getBestStrategyCard(possList, VICTORY_BEST, copper);
			}
			else
				cardPick = getBestStrategyCard(possList, COIN_BEST, copper);
			
			if(cardPick == 0)
			{
				// At 20% wounds or more, priority 1 turns are spent on curing cards.
				if((priority == 1) && p.getTotalWoundPercent() >= 20)
					cardPick = getBestStrategyCard(possList, CURE, copper);
				else
					cardPick = getBestStrategyCard(possList, p.AI, copper);
				
				if(cardPick == 0)
				{
					// If the strategy list yields nothing, buy the costliest affordable action
					// card, then any victory card late or any coin card otherwise.
					cardPick = getBestActionCard(possList, copper);
					
					if(cardPick == 0)
						cardPick = getBestStrategyCard(possList, LateGame ? VICTORY_ANY : COIN_ANY, copper);
				}
			}
		}
		
		return cardPick;
	}
	
	/**
	 * Card 45 is always passed first; with a wound held, the wound is passed. Otherwise the
	 * cheapest card other than 0 and 1 goes, the earlier one winning ties.
	 */
	public static final byte getBestPassCard(ArrayList<Byte> possList)
	{
		byte cardPick;
		if(possList.contains((byte) 45))
		{
			cardPick = 45;
		}
		else if(!hasWound(possList))
		{
			cardPick = 0;
			int cmpCost = Integer.MAX_VALUE;
			
			for(byte pass : possList)
			{
				if(pass == 0 || pass == 1)
					continue;
				
				int costCheck = Card.getCost(pass);
				if(costCheck < cmpCost)
				{
					cmpCost = costCheck;
					cardPick = pass;
				}
			}
		}
		else
		{
			cardPick = 2;
		}
		
		return cardPick;
	}
	
	/**
	 * Victory cards go first, then a wound that nothing in the list can cure. Otherwise the
	 * cheapest card is discarded, skipping 0 and 1, card 15 when wounded or for WOUND and DISRUPT,
	 * and curing cards while wounded. If all were skipped, the first card other than 0 and 1 goes,
	 * or 0.
	 */
	public static final byte getBestDiscardCard(ArrayList<Byte> possList, byte ai)
	{
		for(byte c : possList)
		{
			if(Card.isVictoryCard(c))
				return c;
		}
		
		boolean hasWound = hasWound(possList);
		if(hasWound && !hasWoundResponse(possList))
		{
			return 2;
		}
		else
		{
			byte cardPick = 0;
			int cmpCost = Integer.MAX_VALUE;
			
			for(byte c : possList)
			{
				if(c == 0 || c == 1)
					continue;
				
				switch(c)
				{
				case 15:
					if(hasWound || ai == WOUND || ai == DISRUPT)
						continue;
					break;
				default:
					break;
				}
				
				if(hasWound && Card.curesWound(c))
					continue;
				
				int costCheck = Card.getCost(c);
				if(costCheck < cmpCost)
				{
					cmpCost = costCheck;
					cardPick = c;
				}
			}
			
			if(cardPick != 0)
				return cardPick;
			else
			{
				for(byte c : possList)
				{
					if(c == 0 || c == 1)
						continue;
					
					cardPick = c;
					break;
				}
				
				return cardPick;
			}
		}
	}
	
	/**
	 * Card 45 is destroyed if present, else the cheapest action card, earlier winning ties; 0 if
	 * none.
	 */
	public static final byte getBestDestroyActionCard(ArrayList<Byte> possList)
	{
		byte cardHit;
		
		if(!possList.contains((byte) 45))
		{
			cardHit = 0;
			int cmpCost = Integer.MAX_VALUE;
			
			for(byte c : possList)
			{
				if(!Card.isActionCard(c))
					continue;
				
				int costCheck = Card.getCost(c);
				if(costCheck < cmpCost)
				{
					cardHit = c;
					cmpCost = costCheck;
				}
			}
		}
		else
			cardHit = 45;
		
		return cardHit;
	}
	
	public static final byte getBestDestroyCoinCard(ArrayList<Byte> possList)
	{
		byte cardPick;
		
		if(possList.contains((byte) 6))
			cardPick = 6;
		else if(possList.contains((byte) 7))
			cardPick = 7;
		else if(possList.contains((byte) 8))
			cardPick = 8;
		else
			cardPick = 0;
		
		return cardPick;
	}
	
	/**
	 * Row order decides: the first affordable card in the row that is also in the list wins.
	 */
	private static final byte getBestStrategyCard(ArrayList<Byte> possList, byte ai, int maxCost)
	{
		for(byte c : Strategy[ai])
		{
			if(Card.getCost(c) <= maxCost && possList.contains(c))
				return c;
		}
		
		return 0;
	}
	
	/**
	 * The >= test lets a later card of equal cost replace an earlier one.
	 */
	private static final byte getBestActionCard(ArrayList<Byte> possList, int maxCost)
	{
		byte cardPick = 0;
		int cmpCost = Integer.MIN_VALUE;
		
		for(byte c : possList)
		{
			if(Card.isActionCard(c))
			{
				int costCheck = Card.getCost(c);
				if(costCheck <= maxCost && costCheck >= cmpCost)
				{
					cmpCost = costCheck;
					cardPick = c;
				}
			}
		}
		
		return cardPick;
	}
	
	private static final byte getBestGivesActionCard(ArrayList<Byte> possList)
	{
		byte cardPick = 0;
		// Strict > keeps the first of equal-cost cards.
		int cmpCost = Byte.MIN_VALUE;
		
		for(byte c : possList)
		{
			if(!givesAction(c))
				continue;
			
			int costCheck = Card.getCost(c);
			if(costCheck > cmpCost)
			{
				cmpCost = costCheck;
				cardPick = c;
			}
		}
		
		return cardPick;
	}
	
	// Card ids in order of preference, indexed by strategy
	private static final byte[][] Strategy = new byte[9][];
	/**
	 * Cards 44 and 45 head all four public strategy rows.
	 */
	static
	{
		// 0: Wound
		Strategy[WOUND] = new byte[] {44, 45, 34, 28, 23, 39, 20, 15, 11, 30, 27, 17, 12, 9};
		// 1: Disrupt
		Strategy[DISRUPT] = new byte[] {44, 45, 34, 32, 21, 23, 28,
				22, 31, 39, 20, 15, 11,
				36, 14, 9};
		// 2: Build
		Strategy[BUILD] = new byte[] {44, 45, 30, 37, 13,
				25, 35, 12, 16, 17, 27, 9};
		// 3: Greed
		Strategy[GREED] = new byte[] {44, 45, 26, 35, 24, 33,
				12, 30, 27, 31, 21, 17, 9};
		// 4: Cure
		Strategy[CURE] = new byte[] {29, 18, 40, 27, 15, 42, 10};
		// 5: VICTORY_ANY
		Strategy[VICTORY_ANY] = new byte[] {5, 19, 4, 31, 29, 34, 18, 33, 3};
		// 6: VICTORY_BEST
		Strategy[VICTORY_BEST] = new byte[] {5, 19, 4};
		// 7: COIN_ANY
		Strategy[COIN_ANY] = new byte[] {8, 7, 6};
		// 8: COIN_BEST
		Strategy[COIN_BEST] = new byte[] {8, 7};
	}
	
	private static final boolean hasWound(ArrayList<Byte> possList)
	{
		for(byte c : possList)
		{
			if(c == 2)
				return true;
		}
		
		return false;
	}
	
	private static final boolean hasWoundResponse(ArrayList<Byte> possList)
	{
		for(byte c : possList)
		{
			if(Card.curesWound(c))
				return true;
		}
		
		return false;
	}

	/**
	 * Fixed set of card ids treated by getBestPlay as giving further actions.
	 */
	private static final boolean givesAction(byte c)
	{
		switch(c)
		{
		case 10:
		case 12:
		case 17:
		case 20:
		case 22:
		case 27:
		case 30:
		case 35:
		case 36:
		case 38:
		case 39:
		case 40:
		case 42:
		case 43:
		case 44:
			return true;
		default:
			return false;
		}
	}
}
