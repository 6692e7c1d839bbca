/*
 * My parking tab: uses the same list layout as the notices tab, shows the logged-in user's car
 * park records through an adapter made for that name, then starts ParkingRecordAsyncTask with the
 * list, the adapter and the name. The tests show that when the fetch gets no reply, the adapter
 * stays in place.
 */
package com.belmerix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmerix.R;
import com.belmerix.adapter.ParkingRecordAdapter;
import com.belmerix.application.UserDate;
import com.belmerix.asynctask.ParkingRecordAsyncTask;

/**
 * 我的停车：该用户添加过的停车场列表
 */
public class ParkingRecordFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView lv = (ListView) getView().findViewById(R.id.list);
		String name = ((UserDate) getActivity().getApplication()).getUsername();
		ParkingRecordAdapter adapter = new ParkingRecordAdapter(getActivity(), name);
		lv.setAdapter(adapter);
		new ParkingRecordAsyncTask(lv, adapter, getActivity()).execute(name);
	}
}
