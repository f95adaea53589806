/*
 * Callback through which the adapter reports a tapped row's view and its position.
 */
package com.lanbevel.adapters;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
	void onItemClicked(View v, int position);
}
