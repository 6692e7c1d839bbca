/*
 * Home tab: reads a car park name and address from two fields, and when the add button is tapped
 * it sends a record for the logged-in user in the background.
 */
package com.belmerix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belmerix.R;
import com.belmerix.application.UserDate;
import com.belmerix.asynctask.AddParkingAsyncTask;
import com.belmerix.model.PartRecord;

/**
 * 首页：预约（添加）停车场
 */
public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView has returned the inflated layout, so
		// getView is not null.
		View v = getView();
		final EditText partname_et = (EditText) v.findViewById(R.id.partname_et);
		final EditText partaddress_et = (EditText) v.findViewById(R.id.partaddress_et);
		v.findViewById(R.id.add_parking_bt).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PartRecord pr = new PartRecord();
				// The user name comes from the application object when the button is tapped, not
				// when the view is built.
				pr.setUserName(((UserDate) getActivity().getApplication()).getUsername());
				// Appending an empty string turns the field's text into a String, so an empty
				// field is sent as an empty name.
				pr.setPartName(partname_et.getText() + "");
				pr.setPartAddress(partaddress_et.getText() + "");
				new AddParkingAsyncTask(pr, getActivity()).execute();
			}
		});
	}
}
