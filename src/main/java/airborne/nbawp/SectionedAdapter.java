package airborne.nbawp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * One list made of sections, each a header row followed by the rows of its own adapter. A header
 * takes one position, cannot be clicked, and has no item.
 */
public abstract class SectionedAdapter extends BaseAdapter
{
	private static final int TYPE_HEADER = 0;

	private final ArrayList<String> _captions = new ArrayList<String>();
	private final ArrayList<Adapter> _sections = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter)
	{
		_captions.add(caption);
		_sections.add(adapter);
	}

	public int getCount()
	{
		int count = 0;
		for (Adapter section : _sections) count += section.getCount() + 1;
		return count;
	}

	// The section holding position, and the row within it in offset[0] (-1 for its header).
	private int find(int position, int[] offset)
	{
		for (int i = 0; i < _sections.size(); i++)
		{
			int size = _sections.get(i).getCount() + 1;
			if (position < size)
			{
				offset[0] = position - 1;
				return i;
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("No row at that position");
	}

	public Object getItem(int position)
	{
		int[] row = new int[1];
		Adapter section = _sections.get(find(position, row));
		return row[0] < 0 ? null : section.getItem(row[0]);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		int count = 1;
		for (Adapter section : _sections) count += section.getViewTypeCount();
		return count;
	}

	// Each section's view types follow the header's, after those of the sections before it.
	@Override
	public int getItemViewType(int position)
	{
		int[] row = new int[1];
		int index = find(position, row);
		if (row[0] < 0) return TYPE_HEADER;
		int type = TYPE_HEADER + 1;
		for (int i = 0; i < index; i++) type += _sections.get(i).getViewTypeCount();
		return type + _sections.get(index).getItemViewType(row[0]);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return getItemViewType(position) != TYPE_HEADER;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		int[] row = new int[1];
		int index = find(position, row);
		if (row[0] < 0) return getHeaderView(_captions.get(index), index, convertView, parent);
		return _sections.get(index).getView(row[0], convertView, parent);
	}
}
