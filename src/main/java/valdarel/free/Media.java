/*
 * Maps game values such as a card id, a cost, a number, an achievement id or a stage to drawable
 * resource ids through fixed arrays, and decodes those images on demand. Every typed getter
 * resolves its resource id and passes it to getBitmap. getBitmap looks in one of two static
 * caches, picked by whether the image is scaled to the screen density, and decodes and stores the
 * image on a miss. A Media must be constructed before the first decode, because the constructor
 * sets the Resources that all decoding uses. recycle empties both caches.
 */
package valdarel.free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Random;

/**
 * The game's images, decoded once from the app's Resources and kept until recycle. Each image has
 * a resource id; Integer.MIN_VALUE stands for "no image" and gives null.
 */
public final class Media
{
	/**
	 * Static and shared by every getter; it is set only by the constructor, so no image can be
	 * decoded correctly until a Media has been made.
	 */
	private static Resources _resources;
	/**
	 * Keyed by resource id; scaled and unscaled decodes of the same id differ in pixel size, so
	 * each has its own map.
	 */
	private static final HashMap<Integer, Bitmap> _scaled = new HashMap<Integer, Bitmap>();
	private static final HashMap<Integer, Bitmap> _unscaled = new HashMap<Integer, Bitmap>();
	/**
	 * Used only by getRandomBackground.
	 */
	private static final Random _random = new Random();

	// Indexed by card id 0-45.
	private static final int[] _cards = {
		R.drawable.card_0, R.drawable.card_1, R.drawable.card_2, R.drawable.card_3, R.drawable.card_4,
		R.drawable.card_5, R.drawable.card_6, R.drawable.card_7, R.drawable.card_8, R.drawable.card_9,
		R.drawable.card_10, R.drawable.card_11, R.drawable.card_12, R.drawable.card_13, R.drawable.card_14,
		R.drawable.card_15, R.drawable.card_16, R.drawable.card_17, R.drawable.card_18, R.drawable.card_19,
		R.drawable.card_20, R.drawable.card_21, R.drawable.card_22, R.drawable.card_23, R.drawable.card_24,
		R.drawable.card_25, R.drawable.card_26, R.drawable.card_27, R.drawable.card_28, R.drawable.card_29,
		R.drawable.card_30, R.drawable.card_31, R.drawable.card_32, R.drawable.card_33, R.drawable.card_34,
		R.drawable.card_35, R.drawable.card_36, R.drawable.card_37, R.drawable.card_38, R.drawable.card_39,
		R.drawable.card_40, R.drawable.card_41, R.drawable.card_42, R.drawable.card_43, R.drawable.card_44,
		R.drawable.card_45 };

	// Indexed by cost 0-10.
	private static final int[] _costs = {
		R.drawable.cost_0, R.drawable.cost_1, R.drawable.cost_2, R.drawable.cost_3, R.drawable.cost_4,
		R.drawable.cost_5, R.drawable.cost_6, R.drawable.cost_7, R.drawable.cost_8, R.drawable.cost_9,
		R.drawable.cost_10 };
	/**
	 * Same indexing as _costs; getCost picks this table when its light flag is true.
	 */
	private static final int[] _lightCosts = {
		R.drawable.cost_light_0, R.drawable.cost_light_1, R.drawable.cost_light_2, R.drawable.cost_light_3,
		R.drawable.cost_light_4, R.drawable.cost_light_5, R.drawable.cost_light_6, R.drawable.cost_light_7,
		R.drawable.cost_light_8, R.drawable.cost_light_9, R.drawable.cost_light_10 };

	// Indexed by number 0-20; larger numbers show the last image.
	private static final int[] _numbers = {
		R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3, R.drawable.number_4,
		R.drawable.number_5, R.drawable.number_6, R.drawable.number_7, R.drawable.number_8, R.drawable.number_9,
		R.drawable.number_10, R.drawable.number_11, R.drawable.number_12, R.drawable.number_13, R.drawable.number_14,
		R.drawable.number_15, R.drawable.number_16, R.drawable.number_17, R.drawable.number_18, R.drawable.number_19,
		R.drawable.number_20 };

	// Indexed by conquest stage 0-15 (ConquestGame.TotalStages).
	private static final int[] _backgrounds = {
		R.drawable.background_0, R.drawable.background_1, R.drawable.background_2, R.drawable.background_3,
		R.drawable.background_4, R.drawable.background_5, R.drawable.background_6, R.drawable.background_7,
		R.drawable.background_8, R.drawable.background_9, R.drawable.background_10, R.drawable.background_11,
		R.drawable.background_12, R.drawable.background_13, R.drawable.background_14, R.drawable.background_15 };
	/**
	 * Same indexing as _backgrounds; getStageIcon uses this table for a stage that is still
	 * undefeated and _defeatedStages otherwise.
	 */
	private static final int[] _stages = {
		R.drawable.stage_0, R.drawable.stage_1, R.drawable.stage_2, R.drawable.stage_3,
		R.drawable.stage_4, R.drawable.stage_5, R.drawable.stage_6, R.drawable.stage_7,
		R.drawable.stage_8, R.drawable.stage_9, R.drawable.stage_10, R.drawable.stage_11,
		R.drawable.stage_12, R.drawable.stage_13, R.drawable.stage_14, R.drawable.stage_15 };
	private static final int[] _defeatedStages = {
		R.drawable.stage_defeated_0, R.drawable.stage_defeated_1, R.drawable.stage_defeated_2, R.drawable.stage_defeated_3,
		R.drawable.stage_defeated_4, R.drawable.stage_defeated_5, R.drawable.stage_defeated_6, R.drawable.stage_defeated_7,
		R.drawable.stage_defeated_8, R.drawable.stage_defeated_9, R.drawable.stage_defeated_10, R.drawable.stage_defeated_11,
		R.drawable.stage_defeated_12, R.drawable.stage_defeated_13, R.drawable.stage_defeated_14, R.drawable.stage_defeated_15 };

	// One image per achievement group of NewAchievementType; index 0 is for ids in no group.
	private static final int[] _achievements = {
		R.drawable.achievement_0, R.drawable.achievement_1, R.drawable.achievement_2, R.drawable.achievement_3,
		R.drawable.achievement_4, R.drawable.achievement_5, R.drawable.achievement_6, R.drawable.achievement_7,
		R.drawable.achievement_8, R.drawable.achievement_9, R.drawable.achievement_10, R.drawable.achievement_11 };

	/**
	 * Replacing the Resources later does not touch images already cached, which keep their earlier
	 * decode.
	 */
	public Media(Resources resources)
	{
		_resources = resources;
	}

	public static final Bitmap getBitmap(int resId)
	{
		return getBitmap(resId, true);
	}

	/**
	 * With scaled false the image keeps its pixel size instead of being scaled to the screen
	 * density, for images drawn by position such as the conquest map.
	 */
	public static final Bitmap getBitmap(int resId, boolean scaled)
	{
		// Checked before the lookup, so the sentinel is never decoded or stored in a cache.
		if (resId == Integer.MIN_VALUE)
			return null;

		final HashMap<Integer, Bitmap> cache = scaled ? _scaled : _unscaled;
		// A null here means either not cached yet or a decode that failed and stored null, so a
		// failed image is decoded again on every call.
		Bitmap bitmap = cache.get(resId);

		if (bitmap == null)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// With inScaled false the bitmap keeps the resource's own pixel dimensions.
			options.inScaled = scaled;
			bitmap = BitmapFactory.decodeResource(_resources, resId, options);
			cache.put(resId, bitmap);
		}

		return bitmap;
	}

	public static final int getCardResId(byte card)
	{
		// No range check: a card outside 0-45, including any negative byte, throws
		// ArrayIndexOutOfBoundsException.
		return _cards[card];
	}

	public static final Bitmap getCard(byte card)
	{
		return getBitmap(getCardResId(card));
	}

	public static final Bitmap getCost(byte cost, boolean light)
	{
		// cost must be 0-10 in either table.
		return getBitmap(light ? _lightCosts[cost] : _costs[cost]);
	}

	public static final int getNumberResId(int number)
	{
		// Only the top is clamped: 25 becomes index 20 and shows number_20, but a negative number
		// throws.
		return _numbers[Math.min(number, _numbers.length - 1)];
	}

	public static final Bitmap getNumber(int number)
	{
		return getBitmap(getNumberResId(number));
	}

	public static final Bitmap getAchievement(byte achievement)
	{
		final int group;

		// The groups follow the id ranges of NewAchievementType.
		if (achievement >= -127 && achievement <= -124) group = 1; // profile
		else if (achievement >= -118 && achievement <= -98) group = 2; // rating
		else if (achievement >= -88 && achievement <= -67) group = 3; // wins
		else if (achievement >= -58 && achievement <= -36) group = 4; // games played
		else if (achievement >= -28 && achievement <= -18) group = 5; // victory margin, tie
		else if (achievement >= -8 && achievement <= -5) group = 6; // forcing others
		else if (achievement >= 2 && achievement <= 6) group = 7; // wounds dealt
		else if (achievement >= 12 && achievement <= 16) group = 8; // cities bought
		else if (achievement >= 22 && achievement <= 25) group = 9; // wounds cured
		else if (achievement >= 42 && achievement <= 44) group = 10; // forced losses
		else if (achievement >= 52 && achievement <= 56) group = 11; // wounds taken
		else group = 0;

		return getBitmap(_achievements[group]);
	}

	public static final Bitmap getBackground(byte stage)
	{
		// stage must be 0-15.
		return getBitmap(_backgrounds[stage]);
	}

	public static final Bitmap getRandomBackground()
	{
		// nextInt(16) gives 0-15, each with equal chance.
		return getBitmap(_backgrounds[_random.nextInt(_backgrounds.length)]);
	}

	public static final Bitmap getStageIcon(byte stage, boolean undefeated)
	{
		return getBitmap(undefeated ? _stages[stage] : _defeatedStages[stage]);
	}

	/** Frees every kept image; later calls decode them again. */
	public static final void recycle()
	{
		// Null entries from failed decodes are skipped.
		for (Bitmap bitmap : _scaled.values())
			if (bitmap != null)
				bitmap.recycle();
		for (Bitmap bitmap : _unscaled.values())
			if (bitmap != null)
				bitmap.recycle();

		// Without the clear, getBitmap would hand back recycled bitmaps that can no longer be
		// drawn.
		_scaled.clear();
		_unscaled.clear();
	}
}
