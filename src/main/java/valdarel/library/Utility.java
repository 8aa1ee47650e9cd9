/*
 * Builds card pools and starting decks as byte arrays. Every pool overload funnels into one
 * method, which adds distinct random values to a given list until it holds ten and then orders
 * them by Card.getCost. The deck overloads write copper entries, then outpost entries, then any
 * extras.
 */
package valdarel.library;

import java.util.ArrayList;
import java.util.Iterator;

public final class Utility {

    public static final byte[] getRandomCardPool() {
        return getRandomCardPool(new byte[0]);
    }

    public static final byte[] getRandomCardPool(boolean useBonusCards) {
        return getRandomCardPool(new byte[0], useBonusCards);
    }

    public static final byte[] getRandomCardPool(byte[] include) {
        return getRandomCardPool(include, false);
    }

    public static final byte[] getRandomCardPool(byte[] include, boolean useBonusCards) {
        int max;
        // Random values must fall in 9 to 34, or 9 to 43 with bonus cards, and RNG.d50 draws
        // outside that range are discarded and retried.
        if (useBonusCards) {
            max = 43;
        } else {
            max = 34;
        }
        ArrayList<Byte> cards = new ArrayList<Byte>();
        // Included entries skip the range and duplicate checks, and with ten or more of them no
        // random values are added.
        for (int i = 0; i < include.length; i++) {
            cards.add(include[i]);
        }
        byte card;
        while (cards.size() < 10) {
            card = (byte)RNG.d50();
            if (card >= 9 && card <= max && !cards.contains(card)) {
                cards.add(card);
            }
        }
        // order the pool by ascending cost
        byte[] result = new byte[cards.size()];
        int index = 0;
        int cost = 0;
        // Each pass removes every card costing at most the threshold, so cheaper cards come first
        // and ties keep their list order.
        while (!cards.isEmpty()) {
            Iterator<Byte> iterator = cards.iterator();
            while (iterator.hasNext()) {
                card = iterator.next();
                if (Card.getCost(card) <= cost) {
                    iterator.remove();
                    result[index++] = card;
                }
            }
            cost++;
        }
        return result;
    }

    public static final byte[] buildDeck(int copper, int outpost) {
        return buildDeck(copper, outpost, new byte[0]);
    }

    public static final byte[] buildDeck(int copper, int outpost, byte cardA) {
        return buildDeck(copper, outpost, new byte[] { cardA });
    }

    public static final byte[] buildDeck(int copper, int outpost, byte cardA, byte cardB) {
        return buildDeck(copper, outpost, new byte[] { cardA, cardB });
    }

    public static final byte[] buildDeck(int copper, int outpost, byte cardA, byte cardB, byte cardC) {
        return buildDeck(copper, outpost, new byte[] { cardA, cardB, cardC });
    }

    public static final byte[] buildDeck(int copper, int outpost, byte[] additional) {
        byte[] deck = new byte[copper + outpost + additional.length];
        int index = 0;
        // The post-decrement runs exactly copper times, so copper 7 and outpost 3 give seven 6s,
        // then three 3s, then the extras.
        while (copper-- > 0) {
            deck[index++] = 6;
        }
        while (outpost-- > 0) {
            deck[index++] = 3;
        }
        for (int i = 0; i < additional.length; i++) {
            deck[index++] = additional[i];
        }
        return deck;
    }

}
