package cn.soltetro.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a CustomStickyListHeadersListView: besides its rows it gives each row's section
 * header. Rows next to each other with the same header id share one header.
 */
public interface CustomStickyListHeadersAdapter extends ListAdapter
{
	/**
	 * The header of the section that the row at position belongs to.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Id of the row's section; rows with equal ids in a row form one section.
	 */
	long getHeaderId(int position);
}
