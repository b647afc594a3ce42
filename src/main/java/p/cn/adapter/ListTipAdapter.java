/*
 * Adapter that shows one tag string per row from a fixed array.
 */
package p.cn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.caltalia.R;

/**
 * 联系人页的字母标签列表 (A–Z)，每行一个标签
 */
public class ListTipAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] tags;

	public ListTipAdapter(LayoutInflater inflater, String[] tags) {
		this.inflater = inflater;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.length;
	}

	@Override
	public Object getItem(int position) {
		return tags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no view can be reused, and its text is set every time
		// because a recycled row still shows its old tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.invite_friend_sms_item_tag, parent, false);
		}
		((TextView) convertView.findViewById(R.id.invite_friend_sms_item_tag_text)).setText(tags[position]);
		return convertView;
	}
}
