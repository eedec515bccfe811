/*
 * Extends the platform spinner with an adapter that reads from its own copied item list instead of
 * the ArrayAdapter's internal array. The displayed text comes from valueOf, while getSelectedItem
 * returns the original object. Subclasses can restyle dropdown rows through setupView and choose
 * layouts through the two layout hooks. setItems replaces the list and refreshes the adapter.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class Spinner extends android.widget.Spinner{
	
	ArrayAdapter<Object> adapter;
	List<Object> items;
	
	public Spinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Spinner(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// getLayoutItemId and getDropdownLayoutId are called from the constructors, before any
		// subclass constructor body runs.
		adapter = new ArrayAdapter<Object>(context, getLayoutItemId()) {

			@Override
			public int getCount() {
				return items != null ? items.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				// Returns text rather than the object, and the ArrayAdapter row shows that text.
				// With the default valueOf, each element must be non-null.
				final Object objItem = items.get(position);
				return valueOf(position, objItem);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				setupView(position, items.get(position), view);
				return view;
			}
		};
		adapter.setDropDownViewResource(getDropdownLayoutId());
		setAdapter(adapter);
	}
	
	public void updateView(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setSelectedItem(Object defaultObject){
		if(items == null){
			return;
		}
		int index = -1;
		// A null argument selects the first row; an object that equals no element leaves the
		// selection unchanged.
		if(defaultObject == null){
			setSelection(0);
			return;
		}
		for(int i=0; i<items.size(); i++){
			if(defaultObject.equals(items.get(i))){
				index = i;
				break;
			}
		}
		if(index != -1){
			setSelection(index);
		}
	}
	
	@Override
	public Object getSelectedItem() {
		int selectedItemPosition = getSelectedItemPosition();
		// With no selection (position -1) or no items yet there is nothing selected.
		return selectedItemPosition < 0 || items == null ? null : items.get(selectedItemPosition);
	}
	
	protected String valueOf(int position, Object valueOfObject){
		return valueOfObject.toString();
	}
	
	public void setItems(List<Object> items){
		 this.items = items == null ? new ArrayList<Object>() : new ArrayList<Object>(items);
		 updateView();
	}
	
	protected void setupView(int position, Object object, View view){
	}
	
	protected int getDropdownLayoutId(){
		return android.R.layout.simple_spinner_dropdown_item;
	}
	
	protected int getLayoutItemId(){
		return android.R.layout.simple_spinner_item;
	}

}
