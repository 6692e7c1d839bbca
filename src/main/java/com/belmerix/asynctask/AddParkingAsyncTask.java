/*
 * Sends one parking-lot record to the server in the background and shows a spinner that can't be
 * cancelled while the request runs. onPreExecute opens the spinner, doInBackground posts the
 * record and returns the raw reply from HttpConnectUtil.connect, and onPostExecute closes the
 * spinner on the UI thread.
 */
package com.belmerix.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belmerix.model.PartRecord;
import com.belmerix.util.HttpConnectUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//添加停车场
public class AddParkingAsyncTask extends AsyncTask<String, Integer, String> {

	private PartRecord pr = new PartRecord();
	private ProgressDialog progDialog = null;
	private String URL = "http://203.0.113.1:8080/BelmeRix/partrecord/addPartRecord";
	private Context context;
	
	public AddParkingAsyncTask(PartRecord pt){
		this.pr = pt;
	}
	
	public AddParkingAsyncTask(PartRecord pt,Context context){
		this.pr = pt;
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Fields are read from pr when the task runs rather than when it is built, so edits made
		// to the record before execute() are the ones sent.
		List<NameValuePair> par = new ArrayList<NameValuePair>();
		par.add(new BasicNameValuePair("json","json"));
		par.add(new BasicNameValuePair("username",pr.getUserName()));
		par.add(new BasicNameValuePair("partname",pr.getPartName()));
		par.add(new BasicNameValuePair("partaddress",pr.getPartAddress()));
		return HttpConnectUtil.connect(URL, par);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		// Closes the spinner whatever reply came back; progDialog stays null only if onPreExecute
		// never ran.
		if (progDialog != null)
			progDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在添加...");
		progDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
