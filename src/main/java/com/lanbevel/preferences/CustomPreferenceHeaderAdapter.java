package com.lanbevel.preferences;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitor.corrupting.R;

import java.util.List;

/**
 * The settings header list: one row per {@link Header} with its icon, title and summary.
 * getItem returns the Header itself, as PreferenceActivity expects when a row is clicked.
 */
public class CustomPreferenceHeaderAdapter extends ArrayAdapter<Header>
{
    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final boolean mRemoveIconIfEmpty;
    private final boolean mIsTablet;

    /**
     * @param removeIconIfEmpty a header without an icon gets no icon space (otherwise the space is
     *                          kept so the titles stay aligned)
     * @param isTablet          tablets show the full rows; on phones the list is narrowed to the
     *                          icons, so title and summary are left out
     */
    public CustomPreferenceHeaderAdapter(Context context, List<Header> objects, int layoutResId,
                                         boolean removeIconIfEmpty, boolean isTablet)
    {
        // Resource 0 is never used, because getView always inflates mLayoutResId itself.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mRemoveIconIfEmpty = removeIconIfEmpty;
        mIsTablet = isTablet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row keeps the previous header's image and visibility, so every branch below
        // sets both.
        View view = convertView != null ? convertView : mInflater.inflate(mLayoutResId, parent, false);
        ImageView icon = view.findViewById(R.id.header_icon);
        TextView title = view.findViewById(R.id.header_title);
        TextView summary = view.findViewById(R.id.header_summary);

        Header header = getItem(position);
        // An iconRes of 0 means the header has no icon.
        if (header.iconRes == 0)
        {
            icon.setImageDrawable(null);
            // INVISIBLE keeps the icon's space so titles line up; GONE lets the title move left.
            icon.setVisibility(mRemoveIconIfEmpty ? View.GONE : View.INVISIBLE);
        } else
        {
            icon.setImageResource(header.iconRes);
            icon.setVisibility(View.VISIBLE);
        }

        CharSequence summaryText = header.getSummary(getContext().getResources());
        title.setText(header.getTitle(getContext().getResources()));
        summary.setText(summaryText);
        title.setVisibility(mIsTablet ? View.VISIBLE : View.GONE);
        // A null or empty summary is hidden so that a title-only row leaves no blank line.
        summary.setVisibility(mIsTablet && summaryText != null && summaryText.length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
