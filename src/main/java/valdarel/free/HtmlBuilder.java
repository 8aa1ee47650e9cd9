/*
 * Builds HTML markup strings for game log, card and stats text, and fills Android TextViews with
 * card and achievement labels. Every styled piece goes through the same chain: a color helper
 * wraps text in a font tag through getColor, then getBold or getItalic wraps that through
 * getTagged, so bold or italic always sits outside the color. The event methods share one pattern.
 * When localPlayerIsClient is true they write second-person text and ignore playerName; otherwise
 * they open with playerName in red bold and use third person. Results are plain Strings holding
 * markup, and only the label setters convert them with Html.fromHtml.
 */
package valdarel.free;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import valdarel.library.Card;
import valdarel.library.CardInfo;
import valdarel.library.NetworkPlayer;
import valdarel.library.NewAchievementType;

public final class HtmlBuilder {
	/**
	 * Separator placed between log lines; BreakHtml holds the same markup already parsed into a
	 * Spanned.
	 */
	public static final String Break = "<br/>";
	public static final Spanned BreakHtml = Html.fromHtml(Break);
	
	/**
	 * Unused lines are set INVISIBLE rather than GONE, so the layout keeps their space and the
	 * filled lines stay anchored at the bottom.
	 */
	public static final void setCardLabels(byte card, int cardsInDeck, TextView cardVictoryValue, TextView cardTextLine1, TextView cardTextLine2, TextView cardTextLine3) {
		// Card 0 gets no name line, and getWhiteBold is not called for it.
		String cardNameToSet = (card != 0) ? getWhiteBold(Card.getName(card)) : null;
		String cardText1ToSet = CardInfo.getText(card, 0);
		String cardText2ToSet = CardInfo.getText(card, 1);
		switch (((cardNameToSet != null) ? 1 : 0) + ((cardText1ToSet != null) ? 1 : 0) + ((cardText2ToSet != null) ? 1 : 0)) {
		case 0://Empty card.
			cardTextLine1.setVisibility(View.INVISIBLE);
			cardTextLine2.setVisibility(View.INVISIBLE);
			cardTextLine3.setVisibility(View.INVISIBLE);
			break;
		case 1://Just card name.
			cardTextLine3.setText(Html.fromHtml(cardNameToSet));
			cardTextLine1.setVisibility(View.INVISIBLE);
			cardTextLine2.setVisibility(View.INVISIBLE);
			cardTextLine3.setVisibility(View.VISIBLE);
			break;
		case 2://Just card name and one line of text.
			cardTextLine2.setText(Html.fromHtml(cardNameToSet));
			cardTextLine3.setText(cardText1ToSet);
			cardTextLine1.setVisibility(View.INVISIBLE);
			cardTextLine2.setVisibility(View.VISIBLE);
			cardTextLine3.setVisibility(View.VISIBLE);
			break;
		case 3://Card name and two lines of text.
			cardTextLine1.setText(Html.fromHtml(cardNameToSet));
			cardTextLine2.setText(cardText1ToSet);
			cardTextLine3.setText(cardText2ToSet);
			cardTextLine1.setVisibility(View.VISIBLE);
			cardTextLine2.setVisibility(View.VISIBLE);
			cardTextLine3.setVisibility(View.VISIBLE);
			break;
		}
		
		// The value label is hidden at 0 and shown otherwise. Non-negative values are green with
		// an explicit plus sign, and negatives are red with the minus that Integer.toString
		// already supplies: 3 gives "+3" in green, and -2 gives "-2" in red.
		int cardVictoryValueInt = Card.getCardVictoryValue(card, cardsInDeck);
		cardVictoryValue.setVisibility((cardVictoryValueInt == 0) ? View.INVISIBLE : View.VISIBLE);
		cardVictoryValue.setTextColor((cardVictoryValueInt >= 0) ? Color.GREEN : Color.RED);
		cardVictoryValue.setText((cardVictoryValueInt >= 0) ? "+" + Integer.toString(cardVictoryValueInt) : Integer.toString(cardVictoryValueInt));
	}
	public static final void setAchievementLabels(byte achievementID, TextView cardTextLine1, TextView cardTextLine2) {
		// NewAchievementType.None gets no name line. The two labels fill from the bottom up, the same way
		// setCardLabels does.
		String nameToSet = (achievementID != NewAchievementType.None) ? getWhiteBold(NewAchievementType.getName(achievementID)) : null;
		String descriptionToSet = NewAchievementType.getDescription(achievementID);
		switch (((nameToSet != null) ? 1 : 0) + ((descriptionToSet == null) ? 0 : 1)) {
		case 0://Unknown.
			cardTextLine1.setVisibility(View.INVISIBLE);
			cardTextLine2.setVisibility(View.INVISIBLE);
			break;
		case 1://Just card name.
			cardTextLine2.setText(Html.fromHtml(nameToSet));
			cardTextLine1.setVisibility(View.INVISIBLE);
			cardTextLine2.setVisibility(View.VISIBLE);
			break;
		case 2://Card name and second line of text.
			cardTextLine1.setText(Html.fromHtml(nameToSet));
			cardTextLine2.setText(descriptionToSet);
			cardTextLine1.setVisibility(View.VISIBLE);
			cardTextLine2.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Unpacks the player's Rating, Wins, Played and Disconnects fields into the short overload.
	 */
	public static String getNetworkPlayerStats(NetworkPlayer player) {
		return getNetworkPlayerStats(player.Rating, player.Wins, player.Played, player.Disconnects);
	}
	/**
	 * Produces four lines joined by Break: the colored rating, gold wins, white games played and
	 * red disconnects. The noun is singular only for exactly 1, so 0 wins reads "0 Wins".
	 */
	public static String getNetworkPlayerStats(short rating, short wins, short gamesPlayed, short disconnects) {
		StringBuilder text = new StringBuilder(100);
		text.append(getRating(rating));
		text.append(" Rating");
		text.append(Break);
		text.append(getGold(Short.toString(wins)));
		text.append((wins == 1) ? " Win" : " Wins");
		text.append(Break);
		text.append(getWhite(Short.toString(gamesPlayed)));
		text.append(" Played");
		text.append(Break);
		text.append(getRed(Short.toString(disconnects)));
		text.append((disconnects == 1) ? " Disconnect" : " Disconnects");
		
		return text.toString();
	}
	/**
	 * Picks the color by threshold, tested from 1600 upward: below 1600 is copper, 1600–1699
	 * green, 1700–1799 blue, 1800–1899 gold, 1900–1999 violet, and 2000 or more red bold. For
	 * example, 1850 passes the 1600, 1700 and 1800 tests, fails 1900, and comes back gold.
	 */
	public static String getRating(short rating) {
		return (rating >= 1600) ? ((rating >= 1700) ? ((rating >= 1800) ? ((rating >= 1900) ? ((rating >= 2000) ? getRedBold(Short.toString(rating)) : getViolet(Short.toString(rating))) : getGold(Short.toString(rating))) : getBlue(Short.toString(rating))) : getGreen(Short.toString(rating))) : getCopper(Short.toString(rating));
	}
	
	/**
	 * The achievement name from NewAchievementType.getName must be non-null, because getColor
	 * reads its length.
	 */
	public static final String getAchievementEarned(String playerName, byte achievementID, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You earned an achievement: ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" earned an achievement: ");
		}
		text.append(getWhiteBold(NewAchievementType.getName(achievementID)));
		text.append("!");
		return text.toString();
	}
	/**
	 * The card name is in white bold, followed by two Break-separated text lines. A missing text
	 * line becomes an empty string, so the markup always holds both breaks. A card whose name is
	 * null returns an empty string before any markup is built.
	 */
	public static final String getCardInfo(byte cardID) {
		String cardName = Card.getName(cardID);
		if (cardName == null) {
			return "";
		}
		
		StringBuilder text = new StringBuilder(100);
		text.append(getWhiteBold(cardName));
		
		String text1 = CardInfo.getText(cardID, 0);
		String text2 = CardInfo.getText(cardID, 1);
		
		text.append(Break);
		text.append((text1 == null) ? "" : text1);
		text.append(Break);
		text.append((text2 == null) ? "" : text2);
		
		return text.toString();
	}
	
	/**
	 * The count is shown out of a fixed 3, so depletedCardCount 2 yields "Game Ending: 2 of 3" in
	 * white bold. The closing period sits outside the bold tag.
	 */
	public static final String getDepleted(byte cardID, int depletedCardCount) {
		StringBuilder text = new StringBuilder(100);
		text.append(getCard(cardID));
		text.append(" is depleted!");
		text.append(Break);
		text.append(getWhiteBold("Game Ending: " + depletedCardCount + " of 3"));
		text.append(".");
		return text.toString();
	}
	/**
	 * Two lines about discarding and drawing come first, then a green bold end-of-turn marker on
	 * its own line.
	 */
	public static final String getEndOfTurn(String playerName, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You discard your hand.");
			text.append(Break);
			text.append("You draw a new hand.");
		} else {
			// The tagged name is built once and reused in both sentences.
			String playerNameWithTags = getRedBold(playerName);
			text.append(playerNameWithTags);
			text.append(" discards their hand.");
			text.append(Break);
			text.append(playerNameWithTags);
			text.append(" draws a new hand.");
		}
		text.append(Break);
		text.append(getGreenBold("  -- End of Turn --"));
		return text.toString();
	}
	public static final String getShuffles(String playerName, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You shuffle all discard into your deck.");
		} else {
			text.append(getRedBold(playerName));
			text.append(" shuffles all discard into their deck.");
		}
		return text.toString();
	}
	/**
	 * Card names come from getCard, so a passed wound card shows in red bold like other wound
	 * text.
	 */
	public static final String getPasses(String playerName, byte cardBeingPassed, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You pass ");
			text.append(HtmlBuilder.getCard(cardBeingPassed));
			text.append(" to your left.");
		} else {
			text.append(getRedBold(playerName));
			text.append(" passes ");
			text.append(HtmlBuilder.getCard(cardBeingPassed));
			text.append(" to their left.");
		}
		return text.toString();
	}
	/**
	 * The card is appended after the viewpoint-specific opening, so only the verb differs between
	 * the two forms; the same layout holds for buying, discarding and destroying.
	 */
	public static final String getPlaysCard(String playerName, byte cardBeingPlayed, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You play ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" plays ");
		}
		text.append(HtmlBuilder.getCard(cardBeingPlayed));
		text.append(".");
		return text.toString();
	}
	public static final String getBuysCard(String playerName, byte cardBeingBought, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You buy ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" buys ");
		}
		text.append(HtmlBuilder.getCard(cardBeingBought));
		text.append(".");
		return text.toString();
	}
	public static final String getDiscardsCard(String playerName, byte cardBeingDiscarded, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You discard ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" discards ");
		}
		text.append(HtmlBuilder.getCard(cardBeingDiscarded));
		text.append(".");
		return text.toString();
	}
	public static final String getDestroysCard(String playerName, byte cardBeingDestroyed, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You destroy ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" destroys ");
		}
		text.append(HtmlBuilder.getCard(cardBeingDestroyed));
		text.append("!");
		return text.toString();
	}
	/**
	 * Exactly 1 reads "a Wound". Any other count is written as a number followed by " Wounds",
	 * with the leading space inside the red bold tag: 3 gives "3" and then a red bold " Wounds".
	 */
	public static final String getCures(String playerName, int woundsCured, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You cure ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" cures ");
		}
		text.append((woundsCured == 1) ? "a " : Integer.toString(woundsCured));
		text.append((woundsCured == 1) ? getRedBold("Wound") : getRedBold(" Wounds"));
		text.append("!");
		return text.toString();
	}
	/**
	 * The branch tests the negated flag but yields the same viewpoint split as the other methods.
	 * The bonus gets a "+" prefix and a color by resource: blue for actions, gold for buys, copper
	 * for copper and green for cards.
	 */
	public static final String getActions(String playerName, int actionsGained, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (!localPlayerIsClient) {
			text.append(getRedBold(playerName));
			text.append(" gets ");
		} else {
			text.append("You get ");
		}
		text.append(getBlue("+" + Integer.toString(actionsGained) + ((actionsGained == 1) ? " Action" : " Actions")));
		text.append(".");
		return text.toString();
	}
	public static final String getBuys(String playerName, int buysGained, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (!localPlayerIsClient) {
			text.append(getRedBold(playerName));
			text.append(" gets ");
		} else {
			text.append("You get ");
		}
		text.append(getGold("+" + Integer.toString(buysGained) + ((buysGained == 1) ? " Buy" : " Buys")));
		text.append(".");
		return text.toString();
	}
	/**
	 * This three-argument overload calls the one-argument getCopper, which is the color helper,
	 * not itself.
	 */
	public static final String getCopper(String playerName, int copperGained, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (!localPlayerIsClient) {
			text.append(getRedBold(playerName));
			text.append(" gets ");
		} else {
			text.append("You get ");
		}
		text.append(getCopper("+" + Integer.toString(copperGained) + " Copper"));
		text.append(".");
		return text.toString();
	}
	/**
	 * For example, cardsDrawn 1 gives a green "+1 Card", and 2 gives "+2 Cards".
	 */
	public static final String getDraws(String playerName, int cardsDrawn, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (!localPlayerIsClient) {
			text.append(getRedBold(playerName));
			text.append(" gets ");
		} else {
			text.append("You get ");
		}
		text.append(getGreen("+" + Integer.toString(cardsDrawn) + ((cardsDrawn == 1) ? " Card" : " Cards")));
		text.append(".");
		return text.toString();
	}
	
	/**
	 * The three gain methods differ only in verb and destination phrase. The destination reuses
	 * localPlayerIsClient to choose "your" or "their".
	 */
	public static final String getGainCard(String playerName, byte cardGained, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You add ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" adds ");
		}
		text.append(HtmlBuilder.getCard(cardGained));
		text.append((localPlayerIsClient) ? " to your discard pile." : " to their discard pile.");
		return text.toString();
	}
	public static final String getGainToHand(String playerName, byte cardGained, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You add ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" adds ");
		}
		text.append(HtmlBuilder.getCard(cardGained));
		text.append((localPlayerIsClient) ? " to your hand." : " to their hand.");
		return text.toString();
	}
	public static final String getGainToDeck(String playerName, byte cardGained, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You place ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" places ");
		}
		text.append(HtmlBuilder.getCard(cardGained));
		text.append((localPlayerIsClient) ? " on top of your deck." : " on top of their deck.");
		return text.toString();
	}
	/**
	 * The word stays singular, and a count above 1 adds a suffix: 3 gives "Wound(x3)", while 1 or
	 * less shows just the word.
	 */
	public static final String getWounds(String playerName, int woundsGained, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		if (localPlayerIsClient) {
			text.append("You add ");
		} else {
			text.append(getRedBold(playerName));
			text.append(" adds ");
		}
		text.append(getRedBold("Wound"));
		if (woundsGained > 1) {
			text.append("(x" + woundsGained + ")");
		}
		text.append((localPlayerIsClient) ? " to your discard pile." : " to their discard pile.");
		return text.toString();
	}
	
	/**
	 * ID 2 skips the name lookup and always renders as red bold "Wound". Every other ID renders
	 * white italic, so its Card.getName result must be non-null, or getColor throws a
	 * NullPointerException on length().
	 */
	public static final String getCard(byte cardID) {
		return (cardID != 2) ? getWhiteItalic(Card.getName(cardID)) : getRedBold("Wound");
	}
	/**
	 * Each case returns at once, and IDs that share a text share a case label. ID 14 ignores both
	 * the viewpoint and playerName. An ID with no case returns a fallback message with the card
	 * name, and a null name would be joined as "null".
	 */
	public static final String getExplainer(String playerName, byte cardID, boolean localPlayerIsClient) {
		StringBuilder text = new StringBuilder(100);
		
		switch (cardID) {
		case 9:
		case 25:
			if (localPlayerIsClient) {
				text.append("You must discard 2 cards.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" must discard 2 cards.");
			}
			return text.toString();
		case 14:
			text.append("All players must pass a card left.");
			return text.toString();
		case 21:
			if (localPlayerIsClient) {
				text.append("You force enemies to destroy a Coin card.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" forces enemies to destroy a Coin card.");
			}
			return text.toString();
		case 35:
		case 39:
			if (localPlayerIsClient) {
				text.append("You must discard a card.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" must discard a card.");
			}
			return text.toString();
		case 36:
			if (localPlayerIsClient) {
				text.append("You force enemies to discard a card.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" forces enemies to discard a card.");
			}
			return text.toString();
		case 22:
			if (localPlayerIsClient) {
				text.append("You force enemies to discard down to 3 cards.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" forces enemies to discard down to 3 cards.");
			}
			return text.toString();
		case 28:
			if (localPlayerIsClient) {
				text.append("You must destroy a Coin card if possible.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" must destroy a Coin card if possible.");
			}
			return text.toString();
		case 32:
			if (localPlayerIsClient) {
				text.append("You force everyone to discard down to 1 card.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" forces everyone to discard down to 1 card.");
			}
			return text.toString();
		case 34:
			if (localPlayerIsClient) {
				text.append("You force enemies to destroy an Action card.");
			} else {
				text.append(getRedBold(playerName));
				text.append(" forces enemies to destroy an Action card.");
			}
			return text.toString();
		default:
			return "Missing explainer data for " + Card.getName(cardID);
		}
	}
	
	/**
	 * The whole sentence, name included, is green bold.
	 */
	public static final String getDisconnect(String playerName) {
		return getGreenBold(playerName + " disconnected. AI will take over soon.");
	}
	public static final String getReconnect(String playerName) {
		return getGreenBold(playerName + " reconnected.");
	}
	
	/**
	 * Bold helpers nest the color inside the bold tag, so getRedBold("x") gives <b><font
	 * color='#FF0000'>x</font></b>.
	 */
	public static final String getRedBold(String text) {
		return getBold(getRed(text));
	}
	public static final String getGreenBold(String text) {
		return getBold(getGreen(text));
	}
	public static final String getWhiteBold(String text) {
		return getBold(getWhite(text));
	}
	public static final String getBlueBold(String text) {
		return getBold(getBlue(text));
	}
	public static final String getGoldBold(String text) {
		return getBold(getGold(text));
	}
	public static final String getVioletBold(String text) {
		return getBold(getViolet(text));
	}
	public static final String getCopperBold(String text) {
		return getBold(getCopper(text));
	}
	
	/**
	 * Italic variants use the same order, with the color inside the italic tag.
	 */
	public static final String getRedItalic(String text) {
		return getItalic(getRed(text));
	}
	public static final String getGreenItalic(String text) {
		return getItalic(getGreen(text));
	}
	public static final String getWhiteItalic(String text) {
		return getItalic(getWhite(text));
	}
	public static final String getBlueItalic(String text) {
		return getItalic(getBlue(text));
	}
	
	/**
	 * Each color helper passes a hex code, or for white a named color, into getColor.
	 */
	public static final String getRed(String text) {
		return getColor("#FF0000", text);
	}
	public static final String getGreen(String text) {
		return getColor("#00FF00", text);
	}
	public static final String getBlue(String text) {
		return getColor("#3BB9FF", text);
	}
	public static final String getWhite(String text) {
		return getColor("white", text);
	}
	public static final String getViolet(String text) {
		return getColor("#BA58BE", text);
	}
	public static final String getGold(String text) {
		return getColor("#FFFF00", text);
	}
	public static final String getCopper(String text) {
		return getColor("#C68E17", text);
	}
	
	public static final String getBold(String text) {
		return getTagged("b", text);
	}
	public static final String getItalic(String text) {
		return getTagged("i", text);
	}
	/**
	 * The text is inserted as-is with no escaping, so markup inside it is kept. The capacity of
	 * text length plus 10 covers the 7 extra characters a one-letter tag adds. A null text throws
	 * at text.length().
	 */
	public static final String getTagged(String tag, String text) {
		StringBuilder sb = new StringBuilder(text.length() + 10);
		sb.append("<").append(tag).append(">").append(text).append("</").append(tag).append(">");
		return sb.toString();
	}
	/**
	 * The fixed parts take 22 characters, so a capacity of color length plus 25 plus text length
	 * avoids regrowing. A null text throws a NullPointerException at text.length().
	 */
	public static final String getColor(String color, String text) {
		StringBuilder sb = new StringBuilder(color.length() + 25 + text.length());
		sb.append("<font color='").append(color).append("'>");
		sb.append(text);
		sb.append("</font>");
		return sb.toString();
	}
}
