/*
 * Notices tab: builds a list with an adapter made for the logged-in user's name, then starts
 * NoticeAsyncTask with the list, the adapter and that name. The tests show that when the fetch
 * gets no reply, the list keeps this same adapter.
 */
package com.belmerix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmerix.R;
import com.belmerix.adapter.NoticeAdapter;
import com.belmerix.application.UserDate;
import com.belmerix.asynctask.NoticeAsyncTask;

/**
 * 通知：该用户的系统通知列表
 */
public class NoticeFragment extends Fragment {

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
		NoticeAdapter adapter = new NoticeAdapter(getActivity(), name);
		lv.setAdapter(adapter);
		new NoticeAsyncTask(lv, adapter, getActivity()).execute(name);
	}
}
