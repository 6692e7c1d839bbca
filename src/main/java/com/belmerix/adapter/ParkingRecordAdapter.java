/*
 * Supplies rows for a user's parking reservation records: park name, date and address. With a user
 * name, the constructor starts ParkingRecordThread, which fetches JSON through SendNet, takes the
 * partrecord entry via Gson into ls, and signals the handler. The handler rebuilds mData on the
 * main thread and calls notifyDataSetChanged. A list constructor builds the rows directly. getView
 * reads each row map by the keys title, date and address.
 */
package com.belmerix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmerix.R;
import com.belmerix.model.PartRecord;
import com.belmerix.util.DateUtil;
import com.belmerix.util.SendNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名：ParkingRecordAdapter <br/>
 * 描述：提供ParkingRecordFragmnet的Adapter <br/>
 */
public class ParkingRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String name;
	/**
	 * Static and shared across instances; it is rebuilt only when the try block in init completes.
	 */
	public static Map<Integer, Boolean> isSelected;
	private List<Map<String, Object>> mData;
	private List<Map<String, Object>> listisSelected;
	private List<PartRecord> ls;
	// 线程取得列表后，在主线程里重新加载并刷新
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			init(name);
			notifyDataSetChanged();
		}
	};

	// 传入上下文和数据list
	public ParkingRecordAdapter(Context context, String name) {
		this.mInflater = LayoutInflater.from(context);
		this.name = name;
		new ParkingRecordThread().start(); // 启动获得停车记录列表的线程
		// If ls is still null when this runs, the catch block yields one placeholder row until the
		// fetch completes.
		init(name);
	}

	// 传入上下文和对象list
	public ParkingRecordAdapter(Context context, List<PartRecord> list) {
		this.mInflater = LayoutInflater.from(context);
		init(list);
	}

	public ParkingRecordAdapter() {

	}

	/**
	 * Uses the field ls, not the name argument; on any exception it falls back to a single row
	 * whose three values are single spaces.
	 */
	private void init(String name) {
		try {
			// 初始化map
			mData = new ArrayList<Map<String, Object>>();
			listisSelected = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ls.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", ls.get(i).getPartName()); // 加载预约停车场名称
				map.put("date", DateUtil.DateToStr(ls.get(i).getDate())); // 加载预约日期
				map.put("address", ls.get(i).getPartAddress()); // 加载预约停车场地址
				mData.add(map);
			}

			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < mData.size(); i++) {
				isSelected.put(i, false);
			}
		} catch (Exception e) {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", " "); // 加载预约停车场名称
			map.put("date", " "); // 加载预约日期
			map.put("address", " "); // 加载预约停车场地址
			mData.add(map);
		}
	}

	/**
	 * The parameter ls shadows the field, so the rows come from the passed list.
	 */
	private void init(List<PartRecord> ls) {
		try {
			// 初始化map
			mData = new ArrayList<Map<String, Object>>();
			listisSelected = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ls.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", ls.get(i).getPartName()); // 加载预约停车场名称
				map.put("date", DateUtil.DateToStr(ls.get(i).getDate())); // 加载预约日期
				map.put("address", ls.get(i).getPartAddress()); // 加载预约停车场地址
				mData.add(map);
			}

			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < mData.size(); i++) {
				isSelected.put(i, false);
			}
		} catch (Exception e) {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", " "); // 加载预约停车场名称
			map.put("date", " "); // 加载预约日期
			map.put("address", " "); // 加载预约停车场地址
			mData.add(map);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Views are inflated only when there is nothing to recycle; otherwise the cached
		// ViewHolder is taken from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.parkingrecord_fragment_items, null);

			holder.title = (TextView) convertView.findViewById(R.id.parkname);

			holder.address = (TextView) convertView
					.findViewById(R.id.parkaddress);

			holder.date = (TextView) convertView.findViewById(R.id.dateitem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row map must hold non-null title, address and date values, or toString throws.
		holder.title.setText(mData.get(position).get("title").toString());
		holder.address.setText(mData.get(position).get("address").toString());
		holder.date.setText(mData.get(position).get("date").toString());
		return convertView;
	}

	public final class ViewHolder {
		public TextView date;
		public TextView title;
		public TextView address;
	}

	class ParkingRecordThread extends Thread {
		public void run() {
			Message ms = new Message();
			String u = SendNet.getRecordPartList(name);// 根据用户名获得停车记录列表
			try {
				// 定义解析json的对象
				Gson gson = new Gson();

				Map<String, List<PartRecord>> m = gson.fromJson(u,
						new TypeToken<Map<String, List<PartRecord>>>() {
						}.getType());// 解析json字符str

				// On a fetch or parse failure ls is left unchanged, but the handler is still
				// signalled and rebuilds from whatever ls holds.
				ls = m.get("partrecord");// 从map中拿到partrecord的值，作为List<PartRecord>的对象列表
			} catch (Exception e) {
				e.printStackTrace();
			}
			ms.arg1 = 1;
			handler.sendMessage(ms);
		}
	}
}
