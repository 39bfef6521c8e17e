/*
 * Item decoration that adds a fixed gap, given in dp and converted once to pixels by
 * Utils.dpToPixels, to the right of every item.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.util.Utils;

public class SpacesDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels, applied to each item's offsets.
         */
        private int space;

        public SpacesDecoration(Context context, float space) {

            this.space = Utils.dpToPixels(context, space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.right = space;

            // Add left margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space;
            }
        }
}
