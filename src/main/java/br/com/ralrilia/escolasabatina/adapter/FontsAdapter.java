/*
 * RecyclerView adapter that shows the name of each Font in the given list, one TextView row per
 * font. The holder keeps the inflated root itself as its text view, and binding only replaces the
 * text on a reused row.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.Font;

import java.util.List;

public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.FontViewHolder> {
    private List<Font> mFontsList;

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView fontNameView;

        public FontViewHolder(TextView v) {
            super(v);
            fontNameView = v;
        }
    }

    public FontsAdapter(List<Font> myFontList) {
        mFontsList = myFontList;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell_font_text_view layout must have a TextView as its root, otherwise this cast
        // throws when the first row is created.
        TextView v = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_font_text_view, parent, false);
        return new FontViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // Reads getName() from the font at this position.
        holder.fontNameView.setText(mFontsList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mFontsList.size();
    }
}
