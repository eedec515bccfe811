/*
 * Shows a pageable collection of items in an Android list that can optionally switch to a grid.
 * Subclasses supply row layouts, row binding, header, footer and the page loader through
 * overridable hooks. The list and the grid share one adapter over the items field, and currentMode
 * decides which one is visible. When the adapter builds the view for the last item, checkLoadNext
 * runs the loader through Invoker and appends the page it returns. setItems must be called first:
 * until then items is null and the count is zero, so the add, update, remove and paging paths do
 * nothing.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.vn.daltenor.R;
import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.Loader;
import com.vn.daltenor.iinterface.PaginatedLoader;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class ListView<T> extends FrameLayout{
	
	/**
	 * The single adapter shared by listView and gridView, so both widgets show the same items.
	 */
	BaseAdapter baseAdapter;
	android.widget.ListView listView;
	/**
	 * Null unless supportGridMode() returns true, and the grid setters below assume it exists.
	 */
	GridView gridView;
	OnItemClicked<T> onItemClicked;
	OnItemLongClicked<T> onItemLongClicked;
	Loader<T> loader;
	List<T> items;
	IProgressWatcher progressIndicator;
	boolean isLoading = false;
	boolean noResult = false;
	int pageSize = 10;
	/**
	 * The page to request next; the load offset is nextPageIndex * pageSize. It starts at -1, but
	 * setItems and reset set it to 0, and no load can start before setItems has run.
	 */
	int nextPageIndex = -1;
	/**
	 * Handle of the load in flight, cancelled by setItems and reset.
	 */
	private ICancelableTask task;
	private DisplayMode currentMode = DisplayMode.List;
	/**
	 * Set only by setSelectedItem, and it does not move the visible selection.
	 */
	int selectedIndex = -1;
	private OnItemsObserverListerner observerListerner;
	
	public enum DisplayMode {
		List,
		Grid
	}
	
	public void setObserverListerner(OnItemsObserverListerner observerListerner) {
		this.observerListerner = observerListerner;
	}

	/**
	 * getHeaderView, getFooterView, supportGridMode and getGridColumnWidthDimenId are called here,
	 * before any subclass constructor body runs, so overrides must not depend on subclass fields.
	 */
	public ListView(Context context) {
		super(context);
		//init views
		listView = new android.widget.ListView(context);
		// A colour with zero alpha, used both as the background and as the cache colour hint so
		// the list draws no opaque background.
		int color = Color.parseColor("#00000000");
		setListViewBackgroundColor(color);
		setListViewBackgroudCache(color);
		addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		//setup default view
		baseAdapter = new BaseAdapter() {
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public int getCount() {
				return items == null ? 0 : items.size();
			}
			
			@Override
			public Object getItem(int position) {
				return items.get(position);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// The layout follows the current mode. Both layout hooks return 0 by default,
					// so a subclass must override the one its mode uses.
					convertView = LayoutInflater.from(getContext()).inflate(isShowList() ? getItemLayoutId() : getItemGridLayoutId(), null);
				}
				T item = items.get(position);
				if(isShowList()){
					setupItem(position, item, convertView);
				} else{
					setupGridItem(position, item, convertView);
				}
				// Building the last row is what triggers the next page. For example, with 10
				// items, drawing position 9 calls checkLoadNext.
				if(position == items.size()-1){
					checkLoadNext();
				}
				return convertView;
			}
		};
		
		View headerView = getHeaderView();
		if(headerView != null){
			// The header is added as not selectable, so taps on it never reach the item click
			// listener.
			listView.addHeaderView(headerView, null, false);
		}
		
		View footerView = getFooterView();
		if(footerView != null){
			listView.addFooterView(footerView, null, false);
		}
		
		// The header takes adapter position 0 in the ListView, so its click positions are shifted
		// by one below. The grid has no header and shares the listeners unshifted.
		final boolean supportHeader = headerView != null;
		listView.setAdapter(baseAdapter);
		final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(onItemClicked != null){
					if(supportHeader && parent == listView){
						position--;
					}
					// getItemAt returns null instead of throwing when the position is outside
					// items.
					onItemClicked.clicked(position, getItemAt(position));
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
		
		final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				if(onItemLongClicked != null){
					if(supportHeader && parent == listView){
						position--;
					}
					// The callback's return value tells the widget whether the long click was
					// consumed; with no callback it is left unconsumed.
					return onItemLongClicked.longClicked(position, getItemAt(position), clickedView);
				}
				return false;
			}
		};
		
		listView.setOnItemLongClickListener(itemLongClickListener);
		
		//grid
		if(supportGridMode()){
			gridView = new GridView(context);
			gridView.setOnItemClickListener(itemClickListener);
			gridView.setOnItemLongClickListener(itemLongClickListener);
			// AUTO_FIT fits as many columns of columnWidth as the width allows and stretches them
			// to fill it. For example, 1080 px wide with 300 px columns gives 3 columns of 360 px.
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setNumColumns(GridView.AUTO_FIT);
			int columnWidth = getResources().getDimensionPixelSize(getGridColumnWidthDimenId());
			gridView.setColumnWidth(columnWidth);
			gridView.setAdapter(baseAdapter);
			gridView.setVisibility(GONE); //initial hide
			addView(gridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		//default show list
		showList();
	}
	
	public boolean isShowList(){
		return DisplayMode.List == currentMode;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		listView.setOnScrollListener(l);
		if(gridView != null){
			gridView.setOnScrollListener(l);
		}
	}

	protected boolean supportGridMode() {
		return false;
	}
	
	protected int getGridColumnWidthDimenId(){
		return R.dimen.grid_item_width;
	}
	
	public void showList(){
		currentMode = DisplayMode.List;
		listView.setVisibility(VISIBLE);
		if(gridView != null){
			gridView.setVisibility(GONE);
		}
	}
	
	/**
	 * The same index goes to both widgets, but when there is a header the list counts it as
	 * position 0, while the grid has no header.
	 */
	public void setSelectionIndex(int index){
		listView.setSelection(index);
		if(gridView != null){
			gridView.setSelection(index);
		}
	}
	
	public void showGrid(){
		// Ignored when the grid is unsupported, so currentMode stays List.
		if(!supportGridMode()){
			return;
		}
		currentMode = DisplayMode.Grid;
		listView.setVisibility(GONE);
		if(gridView != null){
			gridView.setVisibility(VISIBLE);
		}
	}
	
	public void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}
	
	public void setOnItemClicked(OnItemClicked<T> onItemClicked){
		this.onItemClicked = onItemClicked;
	}
	
	public void setOnItemLongClicked(OnItemLongClicked<T> onItemLongClicked){
		this.onItemLongClicked = onItemLongClicked;
	}
	
	public void setProgressIndicator(IProgressWatcher progressIndicator){
		this.progressIndicator = progressIndicator;
	}
	
	public void setDeviderHeight(int deviderHeight){
		listView.setDividerHeight(deviderHeight);
	}
	
	public void setDeviderDrawable(Drawable deviderDrawable){
		listView.setDivider(deviderDrawable);
	}
	
	public void setListViewBackgroundColor(int color){
		listView.setBackgroundColor(color);
	}
	
	public void setListViewBackgroudCache(int color){
		listView.setCacheColorHint(color);
	}
	
	/**
	 * Requires grid support, since gridView is null otherwise.
	 */
	public void setGridViewBackgroundColor(int color){
		gridView.setBackgroundColor(color);
	}
	
	public void setGridViewBackgroudCache(int color){
		gridView.setCacheColorHint(color);
	}
	
	/**
	 * Reports only for a PaginatedLoader with an observer set: onNoItem when the list is empty,
	 * otherwise the loaded count and the loader's total. It reads the loader that the last
	 * checkLoadNext cached.
	 */
	private void notifyItems(){
		int nbItems = getItemCount();
		if(loader != null && loader instanceof PaginatedLoader && observerListerner != null){
			if(nbItems == 0){
				observerListerner.onNoItem();
			} else{
				observerListerner.onGotItems(nbItems, ((PaginatedLoader<T>)loader).getTotalResult());
			}
		}
	}
	
	/**
	 * The loader is fetched again on each call. isLoading blocks overlapping loads, and noResult
	 * stops paging for good until setItems() or reset().
	 */
	private void checkLoadNext(){
		loader = getLoader();
		if(loader == null){
			return;
		}
		if(isLoading || noResult){
			return;
		}
		isLoading = true;
		
		Task<Void, List<T>> loadTask = new Task<Void, List<T>>() {
			
			@Override
			public String getDescription(){
				return null;
			}
			
			@Override
			public List<T> operate(Void... params) {
				// For example, pageSize 10 and nextPageIndex 2 request offset 20 with count 10.
				return loader.loadNext(nextPageIndex * pageSize, pageSize);
			}
			
			@Override
			public boolean handleErrorInUI(Throwable e) {
				// Clearing the flag without setting noResult lets the next draw of the last row
				// retry the same page.
				isLoading = false;
				return false;
			}
			
			@Override
			public void updateUI(List<T> networkData) {
				isLoading = false;
				// An empty or null page ends paging. The observer hears of it, through onNoItem,
				// only when nothing was ever loaded.
				if(networkData == null || networkData.size() == 0){
					noResult = true;
					if(getItemCount() == 0){
						notifyItems();
					}
					return;
				}
				// The page index advances only on a non-empty page.
				nextPageIndex ++;
				items.addAll(networkData);
				refreshListView();
				notifyItems();
			}
		};
		
		// Without a progress indicator an empty watcher is passed, so Invoker always receives one.
		task = Invoker.invoke(loadTask, progressIndicator == null ? new IProgressWatcher() {
			
			@Override
			public void onTaskEnds() {
				
			}
			
			@Override
			public void onTaskBegins() {
				
			}
			
			@Override
			public void onInfo(String message) {
				
			}
		} : progressIndicator, (Void)null);
	}

	/**
	 * Returning null, as this default does, turns paging off entirely.
	 */
	protected Loader<T> getLoader() {
		return null;
	}
	
	protected int getItemLayoutId(){
		return 0;
	}
	
	protected int getItemGridLayoutId(){
		return 0;
	}
	
	protected void setupItem(int position, T item, View view){
		
	}
	
	protected void setupGridItem(int position, T item, View view){
		
	}
	
	protected View getFooterView(){
		return null;
	}
	
	protected View getHeaderView(){
		return null;
	}
	
	/**
	 * Used by findItem. The default matches nothing, so findItem returns -1 unless this is
	 * overridden.
	 */
	protected boolean isEqual(String id, T item){
		return false;
	}
	
	/**
	 * When fireEvent is set and a click callback exists, position must index an existing item,
	 * because items.get is called directly.
	 */
	public void setSelectedItem(int position, boolean fireEvent){
		selectedIndex = position;
		if(onItemClicked != null && fireEvent){
			onItemClicked.clicked(position, items.get(position));
		}
	}
	
	/**
	 * must call select Item before
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public T getItemAt(int position){
		if(items == null || position >= items.size() || position < 0){
			return null;
		}
		return items.get(position);
	}
	
	public void setItems(List<T> list){
		 // Copies the list, so later changes to the caller's list are not shown. Drops a load in
		 // flight, resets paging to page 0 and starts loading the next page at once.
		 if(task != null){
			 task.cancel();
		 }
		 items = new ArrayList<T>(list);
		 nextPageIndex = 0;
		 noResult = isLoading = false;
		 refreshListView();
		 checkLoadNext();
	}
	
	public void addItem(T item){
		// Inserts at the front, not at the end.
		addItem(0, item);
	}
	
	/**
	 * Replaces the element at index; an index outside the list throws from List.remove.
	 */
	public void updateItem(int index, T item){
		if(items == null)
			return;
		items.remove(index);
		items.add(index, item);
		refreshListView();
	}
	
	public int findItem(String id){
		if(items == null){
			return -1;
		}
		int count = getItemCount();
		for(int i=0; i<count; i++){
			if(isEqual(id, items.get(i))){
				return i;
			}
		}
		return -1;
	}
	
	public void addItem(int position, T item){
		if(items == null)
			return;
		items.add(position, item);
		refreshListView();
	}
	
	public void removeItem(int position){
		if(items == null || position < 0 || position >= getItemCount())
			return;
		items.remove(position);
		refreshListView();
	}
	
	/**
	 * Removes every element equal to item, using the stored element's equals. For example,
	 * removing b from [a, b, b, c]: index 1 matches and the list becomes [a, b, c], then i steps
	 * back to 1 and matches again, leaving [a, c].
	 */
	public void removeItem(T item){
		int count = getItemCount();
		for(int i=0; i<count; i++){
			if(getItemAt(i).equals(item)){
				removeItem(i);
				// the list shrank, so stay on the same index
				i--;
				count--;
			}
		}
	}
	
	public void refreshListView(){
		if(baseAdapter != null){
			baseAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike setItems, this starts no load. With the list empty no row is drawn, so paging resumes
	 * only after setItems.
	 */
	public void reset(){
		if(task != null){
			task.cancel();
			task = null;
		}
		if(items != null){
			// The list object is kept, so items stays non-null and the add methods keep working.
			items.clear();
			
		}
		nextPageIndex = 0;
		noResult = false;
		isLoading = false;
		refreshListView();
	}
	
	public interface OnItemClicked<T>{
		public void clicked(int position, T item);
	}
	
	public interface OnItemLongClicked<T>{
		public boolean longClicked(int position, T item, View clickedView);
	}
	
	public interface OnItemsObserverListerner{
		public void onGotItems(int nb, int totalNb);
		public void onNoItem();
	}
	
	public int getItemCount(){
		return items != null ? items.size() : 0;
	}

	/**
	 * Returns the live list, so changes made to it show after refreshListView.
	 */
	public List<T> getItems() {
		return items;
	}

}
