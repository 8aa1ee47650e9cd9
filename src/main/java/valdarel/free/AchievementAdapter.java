/*
 * Keeps one ImageView per achievement byte for a list-style adapter. refresh grows or trims the
 * pooled views to the new list's length, reloads an image only when that slot's byte differs from
 * the one stored in the view's tag, and notifies observers only when the count changed. getView
 * returns the pooled view for a position, or a shared blank view when out of range.
 */
package valdarel.free;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class AchievementAdapter extends BaseAdapter
{
	public AchievementAdapter (Context context)
	{
		_context = context;
		_blank = new ImageView (_context);
	}

	public final void refresh (ArrayList<Byte> achievements)
	{
		boolean changed = false;

		final int size = achievements.size();

		if (_elements.size() < size)
			changed = true;

		while (_elements.size () < size)
		{
			final ImageView img = new ImageView(_context);
			// A tag of -128 marks a view with no image yet, so the loop below loads one unless the
			// incoming byte is also -128.
			img.setTag((byte)-128);
			_elements.add (img);
			changed = true;
		}

		while (_elements.size () > size)
		{
			// Trimming drops views from the front, so survivors shift down and any whose tag no
			// longer matches its new slot is reloaded below.
			_elements.remove(0);
			changed = true;
		}

		for (int i = 0; i < size; ++i)
		{
			final ImageView element = _elements.get(i);
			final byte achievement = achievements.get(i);
			final byte lastAchievement = (Byte)element.getTag();

			if (achievement != lastAchievement)
			{
				element.setTag(achievement);
				element.setImageBitmap (Media.getAchievement(achievement));
			}
		}

		if (changed)
			notifyDataSetChanged();
	}
	
	private final Context _context;
	private final ArrayList <ImageView> _elements =  new ArrayList <ImageView> ();
	private final ImageView _blank;

	@Override
	public int getCount() {
		return _elements.size ();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions get the shared empty view instead of throwing.
		return (position >= 0 && position < _elements.size ()) ? _elements.get(position) : _blank;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each position already owns a persistent view.
		return (ImageView)getItem(position);
	}
}
