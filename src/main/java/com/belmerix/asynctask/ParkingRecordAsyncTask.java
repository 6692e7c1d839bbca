/*
 * Fetches the parking lots a given user has added and fills a ListView with them. The user name is
 * the first argument passed to execute(). doInBackground posts it, reads the reply as a JSON map
 * of lists, and takes the "partrecord" entry. onPreExecute and onPostExecute bracket the request
 * with a spinner that can't be cancelled; onPostExecute also binds a new ParkingRecordAdapter when
 * a list arrived.
 */
package com.belmerix.asynctask;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmerix.adapter.ParkingRecordAdapter;
import com.belmerix.model.PartRecord;
import com.belmerix.util.HttpConnectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用来获取该用户添加过的停车场列表
 *
 */
public class ParkingRecordAsyncTask extends AsyncTask<String, Integer, List<PartRecord>>{

	private ProgressDialog progDialog = null;
	private ParkingRecordAdapter adapter;
	private ListView lv ;
	private Context context ;
	private String URL = "http://203.0.113.1:8080/BelmeRix/partrecord/getPartRecordList";
	
	public ParkingRecordAsyncTask(ListView lv,ParkingRecordAdapter adapter,Context context){
		this.lv =lv;
		this.adapter = adapter;
		this.context = context;
	}
	
	@Override
	protected List<PartRecord> doInBackground(String... arg0) {
		// Stays null when the request or parsing fails. Failures include a thrown network error,
		// malformed JSON, or a null map from an empty reply, where list.get throws. Each is caught
		// below, and a missing "partrecord" key also yields null.
		List<PartRecord> ls = null;
		try {
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("json", "json"));
			par.add(new BasicNameValuePair("username", arg0[0]));
			String u = HttpConnectUtil.connect(URL, par);
			Gson g = new Gson();
			Map<String,List<PartRecord>> list = 
					g.fromJson(u, new TypeToken<Map<String,List<PartRecord>>>(){}.getType());
			ls = list.get("partrecord");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ls;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(List<PartRecord> result) {
		if (progDialog != null)
			progDialog.dismiss();
		// A null result keeps whatever the list view showed before. Otherwise a new adapter
		// replaces the field and is set on the view.
		if(result!=null){
			adapter = new ParkingRecordAdapter(context , result);
			lv.setAdapter(adapter);
			adapter.notifyDataSetInvalidated();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在加载...");
		progDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
