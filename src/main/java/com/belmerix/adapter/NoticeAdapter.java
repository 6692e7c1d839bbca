/*
 * Supplies rows for a list of system messages: sender, send time and content. With a user name,
 * the constructor starts NoticeThread, which fetches JSON through SendNet, parses the
 * systemmessage entry with Gson into ls, then messages the handler. The handler rebuilds mData on
 * the main thread and calls notifyDataSetChanged. With a list, the rows are built at once. mData
 * holds one map per row that getView reads by key, and the static isSelected is shared by all
 * instances and reset on every init.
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
import com.belmerix.model.SystemMessage;
import com.belmerix.util.DateUtil;
import com.belmerix.util.SendNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名：NoticeAdapter <br/>
 * 描述：提供NoticeFragmnet的Adapter <br/>
 */
public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String name;
	/**
	 * Static, so every instance of this adapter writes the same map; each init replaces it with
	 * one false entry per row.
	 */
	public static Map<Integer, Boolean> isSelected;
	private List<Map<String, Object>> mData;
	private List<Map<String, Object>> listisSelected;
	private List<SystemMessage> ls;
	// 线程取得列表后，在主线程里重新加载并刷新
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			init(name);
			notifyDataSetChanged();
		}
	};

	// 传入上下文和数据list
	public NoticeAdapter(Context context, String name) {
		this.mInflater = LayoutInflater.from(context);
		this.name = name;
		new NoticeThread().start(); // 启动获得系统信息的线程
		// This runs right after the thread starts; if ls is still null, init ends in its catch
		// block and the list shows one blank row until the handler refreshes it.
		init(name);
	}

	// 传入上下文和对象list
	public NoticeAdapter(Context context, List<SystemMessage> list) {
		this.mInflater = LayoutInflater.from(context);
		init(list);
	}

	public NoticeAdapter() {

	}

	/**
	 * Reads the field ls, not its parameter; any exception, such as a null ls, gives a single row
	 * of empty strings, so getCount is never 0 after this.
	 */
	private void init(String name) {
		try {
			// 初始化map
			mData = new ArrayList<Map<String, Object>>();
			listisSelected = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ls.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sendname", ls.get(i).getSendName()); // 加载发送人名称
				map.put("noticedateitem", DateUtil.DateToStr(ls.get(i)
						.getsMDate())); // 加载发送时间
				map.put("noticecontent", ls.get(i).getContent()); // 加载发送内容
				mData.add(map);
			}
		} catch (Exception e) {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sendname", ""); // 加载发送人名称
			map.put("noticedateitem", ""); // 加载发送时间
			map.put("noticecontent", ""); // 加载发送内容
			mData.add(map);
		}

		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mData.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Same as the name variant, but reads the given list, which shadows the field ls.
	 */
	private void init(List<SystemMessage> ls) {
		try {
			// 初始化map
			mData = new ArrayList<Map<String, Object>>();
			listisSelected = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ls.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sendname", ls.get(i).getSendName()); // 加载发送人名称
				map.put("noticedateitem", DateUtil.DateToStr(ls.get(i)
						.getsMDate())); // 加载发送时间
				map.put("noticecontent", ls.get(i).getContent()); // 加载发送内容
				mData.add(map);
			}
		} catch (Exception e) {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sendname", ""); // 加载发送人名称
			map.put("noticedateitem", ""); // 加载发送时间
			map.put("noticecontent", ""); // 加载发送内容
			mData.add(map);
		}

		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mData.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No row object or id is exposed; the row data is reachable only through getView.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Rows are recycled: a fresh view is inflated and its TextViews are cached in a ViewHolder
		// tag only when convertView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.notice_fragment_items, null);

			holder.sendname = (TextView) convertView
					.findViewById(R.id.sendname);

			holder.noticecontent = (TextView) convertView
					.findViewById(R.id.noticecontent);

			holder.noticedateitem = (TextView) convertView
					.findViewById(R.id.noticedateitem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString throws if a map value is null, so every row map must hold all three keys with
		// non-null values.
		holder.sendname.setText(mData.get(position).get("sendname").toString());
		holder.noticecontent.setText(mData.get(position).get("noticecontent")
				.toString());
		holder.noticedateitem.setText(mData.get(position).get("noticedateitem")
				.toString());
		return convertView;
	}

	public final class ViewHolder {
		public TextView sendname;
		public TextView noticecontent;
		public TextView noticedateitem;
	}

	// Json转换为对象的方法，直接输入json的内容，输出类的对象集合
	class NoticeThread extends Thread {
		public void run() {
			Message ms = new Message();
			String u = SendNet.getSysMessageList(name);// 根据用户名获得系统信息列表
			try {
				// 定义解析json的对象
				Gson gson = new Gson();

				Map<String, List<SystemMessage>> m = gson.fromJson(u,
						new TypeToken<Map<String, List<SystemMessage>>>() {
						}.getType());// 解析json字符str

				// If parsing fails, ls keeps its old value, and the message below is still sent so
				// the handler always rebuilds.
				ls = m.get("systemmessage");// 从map中拿到systemmessage的值，作为List<SystemMessage>的对象列表
			} catch (Exception e) {
				e.printStackTrace();
			}
			ms.arg1 = 1;
			// arg1 is set but handleMessage ignores the message contents.
			handler.sendMessage(ms);
		}
	}
}
