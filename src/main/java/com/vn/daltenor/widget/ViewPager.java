/*
 * Shows a list of items as swipeable pages by wrapping an androidx ViewPager in a LinearLayout,
 * with subclasses supplying page views, titles, an optional indicator and a Loader through
 * overridable hooks. Each page is either inflated from getItemLayoutId or built by getItemView,
 * then bound by setupView and tagged with its position. When the adapter instantiates the last
 * page, checkLoadNext runs the Loader on a Task through Invoker, appends the returned batch to
 * items and refreshes the adapter. The fields items, nextPageIndex, isLoading and noResult are
 * shared by setItems and reset and by the task callbacks; both of those methods cancel the running
 * task and clear the paging state.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.viewpagerindicator.PageIndicator;
import com.vn.daltenor.R;
import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.Loader;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.util.List;

public abstract class ViewPager<T> extends LinearLayout {
	List<T> items;
	PagerAdapter pagerAdapter;
	androidx.viewpager.widget.ViewPager pager;
	private IProgressWatcher progressIndicator;
	private ICancelableTask task;

	private Loader<T> loader;

	/**
	 * Passed to loadNext as the batch size; nothing shown changes it from 1.
	 */
	private int pageSize = 1;
	/**
	 * Counts non-empty batches received, so after two batches the next call is loadNext(2,
	 * pageSize).
	 */
	private int nextPageIndex;
	private boolean noResult;
	PageIndicator pageIndicator;

	public ViewPager(Context context) {
		super(context);
		init();
	}

	public void setOffscreenPageLimit(int limit) {
		pager.setOffscreenPageLimit(limit);

	}

	public T getItemAt(int position) {
		return (items == null) ? null : items.get(position);
	}

	public void setPageTransformer(boolean reverseDrawingOrder, androidx.viewpager.widget.ViewPager.PageTransformer transformer) {
		pager.setPageTransformer(reverseDrawingOrder, transformer);
	}

	public ViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		pager = new androidx.viewpager.widget.ViewPager(getContext());

		pagerAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				View v = (View) object;
				container.removeView(v);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return ViewPager.this.getPageTitle(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				int itemLayoutId = getItemLayoutId();
				View view;
				// The view is inflated with no parent, so its size comes from the MATCH_PARENT
				// params given to addView below.
				if (itemLayoutId != 0) {
					view = LayoutInflater.from(getContext()).inflate(itemLayoutId, null);
				} else {
					view = getItemView(position, items.get(position));
				}
				container.addView(view, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				setupView(position, items.get(position), view);

				// reaching the last page loads the next batch
				if (position == items.size() - 1) {
					ViewPager.this.checkLoadNext();
				}

				// The position tag lets getCurrentView match a child view to the current item,
				// because the pager's children are not kept in position order.
				view.setTag(getPositionTagKey(), position);
				return view;
			}

			@Override
			public int getCount() {
				return (items == null) ? 0 : items.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all live
				// pages, so appended items and rebinding through setupView show up.
				return POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

		};

		pager.setAdapter(pagerAdapter);
		addView(pager, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		pageIndicator = getPageIndicator();
		if (pageIndicator != null) pageIndicator.setViewPager(pager);
	}

	protected int getPositionTagKey() {
		return R.id.ralatedTag;
	}

	public View getCurrentView() {
		int currentItem = pager.getCurrentItem();
		int count = pager.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = pager.getChildAt(i);
			Object tag = v.getTag(getPositionTagKey());
			if (tag != null && tag instanceof Integer && ((Integer) tag) == currentItem) return v;
		}
		// Returns null when the current page has not been instantiated yet.
		return null;
	}

	public void setOnPageChangeListener(androidx.viewpager.widget.ViewPager.OnPageChangeListener listener) {
		pager.setOnPageChangeListener(listener);

		if (pageIndicator != null) pageIndicator.setOnPageChangeListener(listener);
	}

	public int getCurrentItemIndex() {
		return pager.getCurrentItem();
	}

	protected int getItemLayoutId() {
		return 0;
	}

	protected PageIndicator getPageIndicator() {
		return null;
	}

	protected String getPageTitle(int position) {
		return "title";
	}

	protected void setupView(int index, T item, View view) {
	}

	protected View getItemView(int position, T item) {
		return null;
	}

	public void setItems(List<T> items) {
		if (task != null) task.cancel();
		// The list is kept, not copied, and updateUI later calls addAll on it, so it must be
		// modifiable.
		this.items = items;
		nextPageIndex = 0;
		noResult = isLoading = false;
		refreshView();
		// Starts the first batch at once, without waiting for the last page to be instantiated.
		checkLoadNext();
	}

	public void setSelection(int index) {
		pager.setCurrentItem(index, true);
	}

	public void reset() {
		if (task != null) task.cancel();
		task = null;
		if (items != null) items.clear();
		nextPageIndex = 0;
		noResult = false;
		isLoading = false;

		refreshView();
	}

	public int getItemCount() {
		return (items != null) ? items.size() : 0;
	}

	private boolean isLoading;

	private void checkLoadNext() {
		// The loader is fetched from the hook on every call, so a subclass can return a different
		// one over time.
		loader = getLoader();

		if (loader == null) {
			return;
		}

		// Only one load runs at a time, and once a batch comes back empty or null no further
		// batches are requested until setItems or reset.
		if (isLoading || noResult) {
			return;
		}

		isLoading = true;

		Task<Void, List<T>> loadTask = new Task<Void, List<T>>() {

			@Override
			public List<T> operate(Void... params) {
				// nextPageIndex is read when the task runs, not when it is created.
				return loader.loadNext(nextPageIndex, pageSize);
			}

			@Override
			public boolean handleErrorInUI(Throwable e) {
				// Only isLoading is cleared on error, and noResult stays false, so the next time
				// the last page is instantiated the same batch index is requested again.
				isLoading = false;
				return false;
			}

			@Override
			public void updateUI(List<T> result) {
				isLoading = false;
				if (result == null || result.size() == 0) {
					noResult = true;
					return;
				}

				// The index advances only for a non-empty batch, and the adapter is refreshed
				// after the append so the new pages are counted.
				nextPageIndex++;
				items.addAll(result);
				refreshView();
			}

		};

		// A no-op watcher is used when setProgressIndicator was never called.
		IProgressWatcher progressWatcher = (progressIndicator != null) ? progressIndicator : new IProgressWatcher() {

			@Override
			public void onInfo(String info) {
				//do nothing
			}

			@Override
			public void onTaskBegins() {
				//do nothing
			}

			@Override
			public void onTaskEnds() {
				//do nothing
			}

		};

		// The handle is kept so setItems and reset can cancel a load that is still running.
		task = Invoker.invoke(loadTask, progressWatcher, (Void) null);
	}

	protected Loader<T> getLoader() {
		return null;
	}

	public void setProgressIndicator(IProgressWatcher progressIndicator) {
		this.progressIndicator = progressIndicator;
	}

	/**
	 * Because getItemPosition returns POSITION_NONE, this rebuilds every instantiated page, not
	 * just the changed ones.
	 */
	public void refreshView() {
		if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
	}
}
