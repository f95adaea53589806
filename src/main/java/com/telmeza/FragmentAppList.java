/*
 * Shows a grid of other apps and opens the store page of the one tapped. onCreateView picks a
 * column count from the screen size, builds a fixed list with getData, hands it to AdapterAppList
 * and registers this fragment as the click listener. getData also keeps that same list in the data
 * field, and itemAppClicked uses the field to turn a tapped position back into the entry's store
 * link, so the adapter's order and the field's order always match.
 */
package com.telmeza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmeza.adapters.AdapterAppList;
import com.telmeza.model.AppInfo;
import com.libs.utils.AppUtils;
import com.libs.utils.DisplayUtils;
import com.dravitor.corrupting.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentAppList extends Fragment implements AdapterAppList.OnRecyclerViewAppClickListener {

    private List<AppInfo> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_app_list, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        // Two columns by default; the 10-inch check runs first, so a device passing it gets four
        // columns even if it would also pass the 7-inch check.
        int gridSize = 2;
        if (DisplayUtils.is10InchTablet(getActivity())) {
            gridSize = 4;
        } else if (DisplayUtils.is7InchTablet(getActivity())) {
            gridSize = 3;
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), gridSize));

        // getData fills the data field before the adapter receives the same list, so adapter
        // positions index the field read in itemAppClicked.
        AdapterAppList adapter = new AdapterAppList(getActivity(), getData());
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);

        return rootView;
    }

    private List<AppInfo> getData() {
        data = new ArrayList<>();
        AppInfo current = new AppInfo();
        // Icons are taken by index, so info_1 uses IMAGES[0] and so on; a new entry needs a
        // matching icon added here.
        final int[] IMAGES = {
                R.drawable.list_ic_angle_meter,
                R.drawable.list_ic_clinometer,
                R.drawable.list_ic_smart_laser,
                R.drawable.list_ic_laser_gps,
                R.drawable.list_ic_goniometer,
                R.drawable.list_ic_protractor,
                R.drawable.list_ic_ruler,
                R.drawable.list_ic_ruler_easy,
        };


        // The item id holds the drawable the adapter shows, and the link holds the package name
        // passed to the store lookup when the card is tapped.
        AppInfo info_1 = new AppInfo();
        info_1.setItemId(IMAGES[0]);
        info_1.setTitle(getString(R.string.measurement_angle_meter));
        info_1.setLink("org.cassiopeia.ringtones");
        data.add(info_1);

        AppInfo info_2 = new AppInfo();
        info_2.setItemId(IMAGES[1]);
        info_2.setTitle(getString(R.string.measurement_clinometer));
        info_2.setLink("mene.btss.flenface");
        data.add(info_2);

        AppInfo info_3 = new AppInfo();
        info_3.setItemId(IMAGES[2]);
        info_3.setTitle("Sholo Guti 2019");
        info_3.setLink("geni.bean26.shacolutigame");
        data.add(info_3);

        AppInfo info_4 = new AppInfo();
        info_4.setItemId(IMAGES[3]);
        info_4.setTitle("Frequency Sound Generator");
        info_4.setLink("com.baldum.basedfrequency");
        data.add(info_4);

        AppInfo info_5 = new AppInfo();
        info_5.setItemId(IMAGES[4]);
        info_5.setTitle("Lullaby for Babies");
        info_5.setLink("com.harmony.lullabies");
        data.add(info_5);

        AppInfo info_6 = new AppInfo();
        info_6.setItemId(IMAGES[5]);
        info_6.setTitle(getActivity().getString(R.string.protractor_protractor));
        info_6.setLink("com.wallpaper.back.vanguard");
        data.add(info_6);

        AppInfo info_7 = new AppInfo();
        info_7.setItemId(IMAGES[6]);
        info_7.setTitle("Meditation Music For Relaxtion");
        info_7.setLink("com.shackle.meditationsounds");
        data.add(info_7);

        AppInfo info_8 = new AppInfo();
        info_8.setItemId(IMAGES[7]);
        info_8.setTitle("Caller Screen Themes");
        info_8.setLink("com.colorphone.flashcall.lux");
        data.add(info_8);

        // Each call replaces the data field with a new list; it is called from onCreateView only,
        // together with the adapter built from that list.
        return data;
    }


    @Override
    public void itemAppClicked(View view, int position) {
        // position is the row's layout position, which equals the index into data because the list
        // is not changed after it is built.
        AppUtils.openPlayStoreForApp(getContext(), data.get(position).getLink());
    }

}
