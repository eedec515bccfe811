/*
 * Shows a list of collapsible sections as one flat Android list: each section contributes a header
 * row and, when open, one row per item. The adapter derives its count, and the object at each
 * position, by walking the sections in order. It hands Section objects to the subclass's header
 * hooks and items to its item hooks. Click callbacks receive that flat position and the object
 * found there, which is either a Section or an item.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.vn.daltenor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionListView<T> extends LinearLayout{

	android.widget.ListView listView;
	BaseAdapter baseAdapter;
	/**
	 * Stored as given by setSections without a copy, so reset clears the caller's list.
	 */
	List<Section<T>> sections;
	ListView.OnItemClicked<Object> onItemClicked;
	ListView.OnItemLongClicked<Object> onItemLongClicked;

	public void setSections(List<Section<T>> sections) {
		this.sections = sections;
		notifyChanged();
	}
	
	public void notifyChanged(){
		if(baseAdapter != null){
			baseAdapter.notifyDataSetChanged();
		}
	}
	
	public void reset(){
		if(sections != null){
			sections.clear();
		}
		notifyChanged();
	}
	
	public void setOnItemClicked(ListView.OnItemClicked<Object> onClick){
		this.onItemClicked = onClick;
	}

	/**
	 * getHeaderView and getFooterView run here, before any subclass constructor body, so they
	 * cannot use subclass fields.
	 */
	public SectionListView(Context context) {
		super(context);
		listView = new android.widget.ListView(context);
		listView.setBackgroundColor(Color.parseColor("#00000000"));
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		removeAllViews();
		addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		//setup default view
		final View header = getHeaderView();
		if(header != null){
			listView.addHeaderView(header, null, false);
		}

		final View footer = getFooterView();
		if(footer != null){
			listView.addFooterView(footer, null, false);
		}

		baseAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public int getCount() {
				if(sections == null){
					return 0;
				}
				int i = 0;
				for(Section<T> section : sections){
					// For example, section A open with 2 items and section B closed give 3 + 1 = 4
					// rows.
					i += section.getItemCount();
				}
				return i;
			}

			@Override
			public Object getItem(int position) {
				// This is the same walk as getCount. With the sections above, position 0 is A,
				// positions 1 and 2 are A's items and position 3 is B; a position past the end
				// gives null.
				int i = 0;
				for(Section<T> section : sections){
					if(i == position){
						return section;
					}
					if(section.isOpenned()){
						for(T t : section.getItems()){
							i ++;
							if(i == position){
								return t;
							}
						}
					}
					i++;
				}
				return null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object object = getItem(position);
				if(object instanceof Section){
					// Both row kinds share one recycle pool, since the view type count is not
					// overridden. The ralatedTag Boolean therefore marks a view as a header (true)
					// or an item (false).
					boolean isHeaderView = convertView != null && convertView.getTag(R.id.ralatedTag) != null ? ((Boolean) convertView.getTag(R.id.ralatedTag)).booleanValue() : false;
					if(convertView == null || !isHeaderView){
						convertView = createSectionHeaderView((Section<T>) object, position);
					}
					convertView.setTag(R.id.ralatedTag, Boolean.valueOf(true));
					initHeaderView(convertView, (Section<T>) object, position);
				} else{
					boolean isItemView = convertView != null && convertView.getTag(R.id.ralatedTag) != null ? ((Boolean) convertView.getTag(R.id.ralatedTag)).booleanValue() : false;
					// Here the flag is true when the recycled view was a header, and only then is
					// a new item view created.
					if(convertView == null || isItemView){
						convertView = createItemView((T)object, position);
					}
					convertView.setTag(R.id.ralatedTag, Boolean.valueOf(false));
					initItemView(convertView, (T)object, position);
				}
				return convertView;
			}
		};
		listView.setAdapter(baseAdapter);
		final boolean supportHeader = header != null;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if(onItemClicked != null){
					if(supportHeader){
						// A header row shifts positions by one, and the adjusted position is then
						// looked up with getItem.
						position--;
					}
					Object object = baseAdapter.getItem(position);
					onItemClicked.clicked(position, object);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				if(onItemLongClicked != null){
					if(supportHeader){
						position--;
					}
					Object object = baseAdapter.getItem(position);
					return onItemLongClicked.longClicked(position, object, clickedView);
				}
				return false;
			}
		});
	}
	
	public void setOnItemLongClicked(ListView.OnItemLongClicked<Object> onLongClick){
		this.onItemLongClicked = onLongClick;
	}
	
	public void setDeviderHeight(int deviderHeight){
		listView.setDividerHeight(deviderHeight);
	}
	
	public abstract void initHeaderView(View convertView, Section<T> section, int position);
	
	public abstract void initItemView(View convertView, T t, int position);
	
	public abstract View createItemView(T t, int position);
	
	public abstract View createSectionHeaderView(Section<T> section, int position);
	
	protected View getFooterView(){
		return null;
	}
	
	protected View getHeaderView(){
		return null;
	}

	public static class Section<T>{
		private String title;
		private String des;
		private boolean openned = true;
		private List<T> items = new ArrayList<T>();

		public List<T> getItems() {
			return items;
		}

		public void setItems(List<T> items) {
			this.items = items;
			// A null list becomes an empty one, so getItems never returns null.
			if(items == null){
				this.items = new ArrayList<T>();
			}
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public boolean isOpenned() {
			return openned;
		}

		public void setOpenned(boolean openned) {
			this.openned = openned;
		}

		public int getItemCount() {
			// The header row counts even for a closed or empty section; for example, an open
			// section with 3 items takes 4 rows.
			return 1 + (items != null && openned ? items.size() : 0);
		}
	}


}
