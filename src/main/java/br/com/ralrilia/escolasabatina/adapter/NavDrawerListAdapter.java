/*
 * ListView adapter for the navigation drawer that mixes "item" rows, with an icon and a title, and
 * "section" rows, drawn as an underlined heading. Two view types keep ListView from handing a row
 * of one kind to the other when recycling. Each new row stores a ViewMenuHolder in its tag, and
 * reused rows only have their title and icon rewritten through that holder.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.NavDrawerItem;
import br.com.ralrilia.escolasabatina.widget.edittexts.UnderlineTextView;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context,
			ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id stays tied to a place in the list, not to an
		// item.
		return position;
	}

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Sections are view type 1; every other type string, including "item", counts as type 0.
        return ((NavDrawerItem) getItem(position)).getType().equals("section") ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        String type = ((NavDrawerItem) getItem(position)).getType(); //get type of sectioned row
        // A recycled convertView is always of the same kind (getItemViewType) and gets this
        // row's title and icon.
        if (convertView == null) {
            // Rows are inflated without a parent, so layout attributes of their root are not
            // applied from the ListView.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewMenuHolder holder = new ViewMenuHolder();
            // Only "item" and "section" build a view; a type matching neither leaves view null and
            // setTag below throws.
            if (type.equals("item")) {
                view = inflater.inflate(R.layout.drawer_list_item, null);
                holder.icon = view.findViewById(R.id.icon);
                holder.title = view.findViewById(R.id.title);

				// An icon id of 0 or less means no icon, and the layout's default image stays.
				if(navDrawerItems.get(position).getIcon() > 0)
					holder.icon.setImageResource(navDrawerItems.get(position).getIcon());
				holder.title.setText(navDrawerItems.get(position).getTitle());

            }
            if (type.equals("section")) {
                view = inflater.inflate(R.layout.underlinetextview, null);
                UnderlineTextView txt = view.findViewById(R.id.underLineTextView);
                txt.setText(navDrawerItems.get(position).getTitle());
                holder.title = txt;
                holder.icon = null;
            }

            view.setTag(holder);
        } else {
            view = convertView;
            ViewMenuHolder holder = (ViewMenuHolder) view.getTag();
            holder.title.setText(navDrawerItems.get(position).getTitle());
            // Section holders keep a null icon, so only item rows with a positive icon id get
            // their image replaced.
            if (holder.icon != null && navDrawerItems.get(position).getIcon() > 0)
                holder.icon.setImageResource(navDrawerItems.get(position).getIcon());
        }


        return view;
    }


    /**
     * getView fills only icon and title; type and count are never set in this adapter.
     */
    static class ViewMenuHolder {
        TextView type;
        ImageView icon;
        TextView title;
        TextView count;
    }
}
