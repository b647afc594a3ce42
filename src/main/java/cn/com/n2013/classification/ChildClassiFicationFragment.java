/*
 * Shows a flat list of classification names and opens the product listing for the tapped entry.
 * The list view is built once from the "classificationData" argument and then kept in a field, so
 * later view creations reuse it instead of rebuilding it. nofityDataChange later swaps in a new
 * list and adapter. A tap's position is used directly as an index into classifications, so the
 * adapter's strings and that list must stay in the same order.
 */
package cn.com.n2013.classification;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.bean.Classification;
import cn.com.dalmetra.ui.ClassProductActivity;
import cn.com.dalmetra.utils.DpToPxUtil;

import java.util.ArrayList;

public class ChildClassiFicationFragment extends Fragment implements OnItemClickListener {

	private ArrayAdapter<String> classiFicationAdapter;

	private ArrayList<Classification> classifications;

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// listView outlives the fragment's view, so only the first call reads the arguments and
		// builds the list. Later calls reuse it.
		if(listView == null) {
			Bundle bundle = getArguments();
			classifications = bundle.getParcelableArrayList("classificationData");
			classiFicationAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.child_list_text_item,getItems(classifications));
			listView = new ListView(getActivity());
			listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			listView.setDivider(getResources().getDrawable(R.drawable.line));
			listView.setDividerHeight(DpToPxUtil.dip2px(getActivity(), 1));
			listView.setCacheColorHint(0);
			listView.setBackgroundColor(Color.WHITE);
			listView.setOnItemClickListener(this);
		}else {
			// A view can have only one parent, and adding one that is still attached throws
			// IllegalStateException. So the retained list is removed from its old container before
			// it is returned.
			ViewGroup parent = (ViewGroup)listView.getParent();
			if(parent != null) {
				parent.removeView(listView);
			}
		}
		
		listView.setAdapter(classiFicationAdapter);
		return listView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * This needs onCreateView to have run first, because it uses listView. It also replaces
	 * classifications, so later taps index into the new list.
	 */
	public void nofityDataChange(ArrayList<Classification> classifications) {
		this.classifications = classifications;
		classiFicationAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.child_list_text_item,getItems(classifications));
		listView.setAdapter(classiFicationAdapter);
	}

	/**
	 * The array runs parallel to the list, with item i taking the TypeName of element i. An empty
	 * list gives an empty array and an empty list view.
	 */
	private String[] getItems(ArrayList<Classification> classificationList) {
		String[] items = new String[classificationList.size()];
		for (int i = 0; i < items.length; i++) {
			Classification classification = classificationList.get(i);
			items[i] = classification.TypeName;
		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Classification classification = classifications.get(position);
		Intent intent = new Intent(getActivity(), ClassProductActivity.class);
		intent.putExtra("typeId", classification.TypeId);
		intent.putExtra("typeName",classification.TypeName);
		startActivity(intent);
	}

}
