/*
 * Loads the system messages for one user and shows them in a ListView. The user name is the first
 * argument passed to execute(). doInBackground posts that name, parses the reply with Gson as a
 * map from key to message list, and takes the "systemmessage" entry. Back on the UI thread,
 * onPostExecute closes the spinner opened in onPreExecute and, if a list arrived, binds a new
 * NoticeAdapter over it to the view.
 */
package com.belmerix.asynctask;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmerix.adapter.NoticeAdapter;
import com.belmerix.model.SystemMessage;
import com.belmerix.util.HttpConnectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoticeAsyncTask extends AsyncTask<String, Integer, List<SystemMessage>>{

	private List<SystemMessage> ls ;
	private ProgressDialog progDialog = null;
	private NoticeAdapter adapter;
	private ListView lv;
	private String URL = "http://203.0.113.1:8080/BelmeRix/partrecord/getSysMessageList";
	private Context context;
	
	public NoticeAsyncTask(ListView lv,NoticeAdapter adapter,Context context){
		this.lv = lv;
		this.adapter = adapter;
		this.context = context;
	}
	
	@Override
	protected List<SystemMessage> doInBackground(String... arg0) {
		// Stays null on every failure path. A network error or bad JSON is caught below. A null
		// map from an empty reply throws at list.get and is also caught. A missing "systemmessage"
		// key returns null. In each case onPostExecute leaves the list view as it was.
		List<SystemMessage> ls = null;
		try {
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("json","json"));
			par.add(new BasicNameValuePair("username",arg0[0]));
			String u = HttpConnectUtil.connect(URL, par);
			Gson g = new Gson();
			Map<String,List<SystemMessage>> list = 
					g.fromJson(u, new TypeToken<Map<String,List<SystemMessage>>>(){}.getType());
			ls = list.get("systemmessage");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ls ;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(List<SystemMessage> result) {
		if (progDialog != null)
			progDialog.dismiss();
		if(result!=null){
			// The adapter field is replaced by a new adapter built over result and then set on the
			// view. A null result leaves both the field and the view untouched.
			adapter = new NoticeAdapter(context, result);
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

	public List<SystemMessage> getLs() {
		return ls;
	}

	public void setLs(List<SystemMessage> ls) {
		this.ls = ls;
	}

}
