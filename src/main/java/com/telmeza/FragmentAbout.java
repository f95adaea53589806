/*
 * Shows the about screen: onCreateView inflates the fragment_info_about layout, and onViewCreated
 * then loads the calibration drawable into its image view through Glide.
 */
package com.telmeza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravitor.corrupting.R;

public class FragmentAbout extends Fragment {

    private ImageView ivCalibration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("OneFragment onCreateView()");
        return inflater.inflate(R.layout.fragment_info_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image view is looked up here because this runs only after onCreateView has returned
        // the inflated view; Glide.with ties the load to the hosting activity's lifecycle.
        ivCalibration = view.findViewById(R.id.ivInfoCalibration);
        Glide.with(this.getActivity())
                .load(R.drawable.calibration)
                .into(ivCalibration);
    }
}
