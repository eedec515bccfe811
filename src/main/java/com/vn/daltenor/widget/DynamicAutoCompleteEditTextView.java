/*
 * Wraps a comma-tokenized MultiAutoCompleteTextView, with a ProgressBar laid over it, and fills
 * its dropdown from a growing list of items fetched from a content provider. Items arrive by two
 * paths. The adapter's Filter calls provide on the filter thread when no load is running. Each
 * non-empty edit also posts a delayed CancelRunnable that runs an Invoker task and refreshes the
 * adapter in updateUI. Both paths merge results into the shared items list under its lock and skip
 * items already present, and suggestions are the items the summarizer matches against the current
 * token. Choosing a suggestion records it in selectedItems, rewrites the text from the summaries
 * and notifies OnItemSelected listeners.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

import com.vn.daltenor.R;
import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.ISummarizer;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses supply the row layout through getItemLayoutId and bind rows in setupView; a
 * summarizer has to be set before any selection, because selected calls it without a null check.
 */
public abstract class DynamicAutoCompleteEditTextView<T extends Object> extends
		FrameLayout {

	/**
	 * provide returns candidates for a filter string, limited by maxResult; getComparator may
	 * return null, and then matches keep their list order.
	 */
	public static interface IContentProvider<T extends Object> {
		public List<T> provide(String filter, int maxResult);

		public Comparator<T> getComparator(String filter);
	}

	/**
	 * When the provider implements this, the delayed task calls provideExactly instead of provide,
	 * while the adapter's Filter still calls provide.
	 */
	public static interface IExactlyContentProvider<T extends Object> extends IContentProvider<T> {
		public List<T> provideExactly(String filter, int maxResult);
	}

	/**
	 * Every item loaded or set, guarded by synchronizing on the list itself, because the UI
	 * thread, the filter thread and task callbacks all read and write it.
	 */
	List<T> items = new ArrayList<T>();
	/**
	 * Chosen items without duplicates; cleared when the text becomes empty and, in single mode,
	 * before each selection.
	 */
	List<T> selectedItems = new ArrayList<T>();
	List<OnItemSelected<T>> onItemSelecteds = new ArrayList<OnItemSelected<T>>();
	ProgressBar progressBar;
	MultiAutoCompleteTextView autoCompleteTextView;
	IContentProvider<T> contentProvider;
	/**
	 * Passed to providers and used to cap the sorted filter results; default 50.
	 */
	int maxResult = 50;
	DynamicAdapter dynamicAdapter;
	ISummarizer<T> summarizer;
	
	public void setMaxResult(int maxResult) {
		this.maxResult = maxResult;
	}

	public void setSummarizer(ISummarizer<T> summarizer) {
		this.summarizer = summarizer;
	}

	public void setContentProvider(IContentProvider<T> contentProvider) {
		this.contentProvider = contentProvider;
	}

	/**
	 * Copies the list, so later changes by the caller do not reach the widget; null becomes an
	 * empty list.
	 */
	public void setItems(List<T> items) {
		if (items == null) {
			items = new ArrayList<T>();
		}
		this.items = new ArrayList<T>(items);
	}

	/**
	 * Returns the live list, not a copy, so callers see later selections.
	 */
	public List<T> getSelectedItem() {
		return this.selectedItems;
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		autoCompleteTextView.addTextChangedListener(textWatcher);
	}

	public void addOnItemSelectedListener(OnItemSelected<T> onItemSelected) {
		this.onItemSelecteds.add(onItemSelected);
	}

	public void removeOnItemSelectedListener(OnItemSelected<T> onItemSelected) {
		this.onItemSelecteds.remove(onItemSelected);
	}

	public MultiAutoCompleteTextView getAutoCompleteTextView() {
		return autoCompleteTextView;
	}

	/**
	 * Posted with a delay after each edit; canceling it before it runs stops the fetch, and
	 * canceling it after run also cancels the started task.
	 */
	private class CancelRunnable implements Runnable {
		private boolean cancel = false;

		public void setCancel(boolean cancel) {
			this.cancel = cancel;

			if (task != null && cancel) {
				task.cancel();
			}
		}

		private ICancelableTask task;

		@Override
		public void run() {
			// Does nothing when no provider is set or when cancelTask ran before the delay
			// expired.
			if (contentProvider != null && !this.cancel) {
				final String text = getToken();
				// The task captures the token as it is when the delay expires, and provideExactly
				// is preferred over provide when the provider supports it.
				this.task = Invoker.invoke(new Task<Void, List<T>>() {
					@Override
					public List<T> operate(Void... params) throws Exception {
						System.out.println("get more..... " + text);
						List<T> contents = null;
						if (contentProvider instanceof IExactlyContentProvider<?>) {
							contents = ((IExactlyContentProvider<T>)contentProvider).provideExactly(text, maxResult);
						} else {
							contents = contentProvider.provide(text, maxResult);
						}
						
						return contents;
					}


					@Override
					protected void onTaskCanceled() {
						super.onTaskCanceled();

						System.out.println("task wask cancel: " + text);
					}

					@Override
					public void updateUI(List<T> result) {
						// Only items that existed rejects by equals are added, so duplicates from
						// repeated fetches are dropped.
						if (result != null) {
							synchronized (items) {
								for (final T item : result) {
									if (!existed(item)) {
										System.out.println("Add more " + item
												+ " with " + text);
										items.add(item);
									}
								}
							}
						}

						// This rebuilds the visible list from all items using the current token
						// rather than the token this task was started with.
						dynamicAdapter.notifyDataSetChangedImpl();

						System.out.println("notify changed: " + text + ", "
								+ dynamicAdapter.getCount() + " items: "
								+ items.size());
					}

					@Override
					public boolean handleErrorInUI(Throwable ex) {
						return true;
					}
				}, new ProgressWatcher(), (Void) null);
			}
		}

	}

	/**
	 * The most recently scheduled fetch; each edit cancels it and replaces it.
	 */
	CancelRunnable cancelRunnable;

	/**
	 * True lets several comma-separated selections accumulate and skips autoBind; false makes each
	 * selection replace the previous one.
	 */
	boolean supportMultiAutoComplete = true;

	public DynamicAutoCompleteEditTextView(Context context) {
		super(context);
		removeAllViews();

		this.autoCompleteTextView = new MultiAutoCompleteTextView(context);

		this.autoCompleteTextView.setTextColor(Color.BLACK);
		// A threshold of 1 starts filtering after a single typed character.
		this.autoCompleteTextView.setThreshold(1);
		this.autoCompleteTextView.setSingleLine(true);
		this.autoCompleteTextView.setMinLines(1);
		this.autoCompleteTextView.setMaxLines(1);
		// getToken uses the same tokenizer rule to find the token handed to providers.
		MultiAutoCompleteTextView.CommaTokenizer commaTokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
		this.autoCompleteTextView.setTokenizer(commaTokenizer);

		this.progressBar = new ProgressBar(context);
		progressBar.setVisibility(INVISIBLE);

		int size = getResources().getDimensionPixelSize(
				R.dimen.progress_item_width);

		System.out.println("Size: " + size);

		// The progress bar overlays the right end of the field.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.weight = 1f;
		textParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		addView(autoCompleteTextView, textParams);
		FrameLayout.LayoutParams progressParams = new LayoutParams(size, size);
		progressParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

		addView(progressBar, progressParams);

		// The widget's own watcher schedules fetches; watchers added through
		// addTextChangedListener run alongside it.
		this.autoCompleteTextView.addTextChangedListener(this.textWatcher);

		this.dynamicAdapter = new DynamicAdapter();
		this.autoCompleteTextView.setAdapter(dynamicAdapter);

		this.autoCompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// setValid(false) makes the filter pass triggered by the rewritten text
						// reuse loaded items instead of calling the provider, and it hides the
						// progress bar.
						cancelTask();

						dynamicAdapter.setValid(false);
						selected(position,
								(T) parent.getItemAtPosition(position), true);
					}
				});
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Clearing the text clears all selections and schedules no fetch.
			if (TextUtils.isEmpty(s)) {
				selectedItems.clear();
			} else {
				try {
					// When autoBind found an exact match the text already names a selection, so no
					// fetch is scheduled.
					if (!autoBind()) {
						cancelTask();

						// A fresh runnable per edit keeps the previous one's cancel flag from
						// carrying over, so only the last edit within the delay fetches.
						cancelRunnable = new CancelRunnable();

						// wait longer while the adapter is still loading
						postDelayed(cancelRunnable,
								dynamicAdapter.isLoading() ? 1500 : 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Only in single mode with a summarizer: if the whole text equals an item's summary, selects
	 * the first such item without rewriting the text and returns true. Example: for an item
	 * summarized "abc", text "abc" selects it and "ab" returns false.
	 */
	private synchronized boolean autoBind() {
		if (supportMultiAutoComplete || summarizer == null) {
			return false;
		}

		final String text = getText();
		synchronized (items) {
			for (final T item : items) {
				final String summarize = summarizer.summarize(item);
				if (text.equals(summarize)) {
					selected(0, item, false);
					return true;
				}
			}
		}

		return false;
	}
	
	public void setSupportMultiAutoComplete(boolean supportMultiAutoComplete) {
		this.supportMultiAutoComplete = supportMultiAutoComplete;
	}

	/**
	 * Adds the object once, rebuilds the text from the summaries of all selected items, moves the
	 * cursor to the end and notifies every listener, even when the object was already selected. In
	 * multi mode each summary is followed by a comma, so "a" and "b" give "a,b,".
	 */
	private void selected(int position, T object, boolean setValue) {
		if (!supportMultiAutoComplete) {
			this.selectedItems.clear();
		}

		if (!this.selectedItems.contains(object)) {
			this.selectedItems.add(object);
		}

		StringBuilder builder = new StringBuilder();
		for (T selectedItem : this.selectedItems) {
			builder.append(summarizer.summarize(selectedItem) + (supportMultiAutoComplete ? "," : ""));
		}

		if (setValue) {
			// The watcher is detached while the text is written, so the rewrite neither clears
			// selections nor schedules a fetch. It is reattached after 500 ms, so edits inside
			// that window are not watched.
			this.autoCompleteTextView.removeTextChangedListener(textWatcher);

			setText(builder.toString());
			
			postDelayed(new Runnable() {
				@Override
				public void run() {
					autoCompleteTextView.addTextChangedListener(textWatcher);
				}
			}, 500);
		}

		autoCompleteTextView.setSelection(builder.length());

		for (OnItemSelected<T> listener : this.onItemSelecteds) {
			listener.onItemSelected(object);
		}
	}

	/**
	 * Adds the object to items when no item is same as it, then selects it and writes the text
	 * either way; subclasses can override same to change this match.
	 */
	public void setSelectedItem(T object) {
		boolean existed = false;

		synchronized (this.items) {
			for (final T item : this.items) {
				if (same(item, object)) {
					existed = true;
					break;
				}
			}
		}

		if (existed) {
			selected(0, object, true);
		} else {
			synchronized (this.items) {
				this.items.add(object);
			}
			selected(0, object, true);
		}
	}

	public String getText() {
		return this.autoCompleteTextView.getText().toString();
	}

	// The token being typed, as the text view's tokenizer gives it to the filter.
	private String getToken() {
		Editable text = this.autoCompleteTextView.getText();
		int end = this.autoCompleteTextView.getSelectionEnd();
		// For the text "a, b" with the cursor at the end, findTokenStart skips the comma and the
		// space, so "b" is returned.
		return text.subSequence(new MultiAutoCompleteTextView.CommaTokenizer().findTokenStart(text, end), end).toString();
	}

	/**
	 * Default match test for setSelectedItem; t0 must not be null.
	 */
	protected boolean same(T t0, T t1) {
		return t0.equals(t1);
	}

	public void setMaxLines(int maxLines) {
		this.autoCompleteTextView.setMaxLines(maxLines);
	}

	public void setMinLine(int minLines) {
		this.autoCompleteTextView.setMinLines(minLines);
	}

	public void setText(String text) {
		this.autoCompleteTextView.setText(text);
	}

	/**
	 * Holds the visible suggestions, separate from the outer items list it filters; the text view
	 * runs performFiltering on a worker thread and publishResults on the UI thread.
	 */
	private class DynamicAdapter extends BaseAdapter implements Filterable {
		List<T> items = new ArrayList<T>();
		/**
		 * Set while a filter pass calls the provider, so overlapping passes reuse loaded items and
		 * edits wait longer before fetching.
		 */
		private boolean isLoading = false;
		/**
		 * Cleared after a click so that the next filter pass skips the provider once; that pass
		 * sets it back to true.
		 */
		private boolean valid = true;
		ProgressWatcher progressWatcher = new ProgressWatcher();

		public DynamicAdapter() {
		}

		public void setValid(boolean valid) {
			this.valid = valid;
			if (!valid) {
				progressWatcher.onTaskEnds();
			}
		}

		private Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces the visible list wholesale; an empty result invalidates the data set
				// instead of reporting a change.
				items = (List<T>) results.values;
				if (getCount() > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}

				System.out.println("Got " + getCount() + " suggestion...");
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint gives an empty result and clears isLoading.
				if (constraint == null) {
					FilterResults filterResults = new FilterResults();
					filterResults.values = new ArrayList<T>();
					filterResults.count = 0;
					isLoading = false;
					return filterResults;
				}

				// Only one pass at a time calls the provider; the call runs off the UI thread, so
				// the progress bar is toggled through posts.
				if (!isLoading && valid) {
					isLoading = true;
					String filter = constraint.toString();
					List<T> value = null;

					if (contentProvider != null) {
						post(new Runnable() {

							@Override
							public void run() {
								progressWatcher.onTaskBegins();
							}
						});
						// Uses provide even when the provider is an IExactlyContentProvider.
						value = contentProvider.provide(filter,
								maxResult);

						post(new Runnable() {

							@Override
							public void run() {
								progressWatcher.onTaskEnds();
							}
						});

						System.out.println("Loading: " + filter + " provided: "
								+ value);
					}

					if (value != null) {
						synchronized (DynamicAutoCompleteEditTextView.this.items) {
							for (final T item : value) {
								if (!existed(item)) {
									System.out.println("Add " + item);
									DynamicAutoCompleteEditTextView.this.items
											.add(item);
								} else {
									System.out.println("Does not add " + item);
								}
							}
						}
					}

					// Results come from all merged items, not only this fetch, so earlier matches
					// stay visible.
					FilterResults items = getItems(filter);

					isLoading = false;

					return items;
				}

				// A pass skipped because of a click re-enables loading for the next one.
				if (!valid) {
					valid = true;
				}

				return getItems(constraint.toString());
			}

			// Matches, sorts with the provider's comparator if there is one, and keeps the first
			// maxResult; with maxResult 50 and 80 matches, the first 50 in sort order are shown.
			private FilterResults getItems(String constraint) {
				List<T> objs = filterObj(constraint);

				Comparator<T> comparator = contentProvider == null ? null
						: contentProvider.getComparator(constraint);

				if (comparator != null) {
					Collections.sort(objs, comparator);
				}

				if (objs.size() > maxResult) {
					objs = objs.subList(0, maxResult);
				}

				System.out.println("After sort: " + objs.size());

				FilterResults filterResults = new FilterResults();

				filterResults.values = objs;
				filterResults.count = objs.size();

				return filterResults;
			}
		};

		@Override
		public Filter getFilter() {
			return this.filter;
		}

		public boolean isLoading() {
			return isLoading;
		}

		@Override
		public int getCount() {
			// items is null when a FilterResults carried null values.
			return this.items == null ? 0 : this.items.size();
		}

		/**
		 * Refilters against the current token without sorting or capping at maxResult.
		 */
		public void notifyDataSetChangedImpl() {
			this.items = filterObj(getToken());
			super.notifyDataSetChanged();
		}

		@Override
		public T getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated from getItemLayoutId without a parent and filled by setupView,
				// which does nothing by default.
				convertView = LayoutInflater.from(getContext()).inflate(
						getItemLayoutId(), null);
			}

			setupView(position, getItem(position), convertView);

			return convertView;
		}
	}

	/**
	 * Returns each item the summarizer matches to the filter, dropping duplicates by equals; with
	 * no summarizer nothing matches and the list is empty.
	 */
	private List<T> filterObj(String filter) {
		System.out.println("Before filter " + items.size() + " with " + filter);

		List<T> list = new ArrayList<T>();

		synchronized (this.items) {
			for (final T item : this.items) {
				if (summarizer != null && summarizer.matched(filter, item)) {
					if (!list.contains(item)) {
						list.add(item);
					}
				}
			}
		}

		System.out.println("After filter " + list.size() + " with " + filter);
		return list;
	}

	/**
	 * Membership by equals; both merge paths call it while holding the items lock.
	 */
	private boolean existed(T item) {
		return this.items != null && this.items.contains(item);
	}

	/**
	 * Shows the progress bar while a fetch runs and hides it afterwards, ignoring info messages;
	 * the filter path calls it on the UI thread through post.
	 */
	private class ProgressWatcher implements IProgressWatcher {

		@Override
		public void onTaskBegins() {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTaskEnds() {
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onInfo(String info) {

		}

	}

	public void setHint(String hint) {
		this.autoCompleteTextView.setHint(hint);
	}

	/**
	 * Row layout for suggestions; subclasses may override it.
	 */
	protected int getItemLayoutId() {
		return R.layout.auto_complete_item;
	}

	public static interface OnItemSelected<T extends Object> {
		public void onItemSelected(T object);
	}

	/**
	 * Marks the pending runnable as canceled, which also cancels its task if one started, and
	 * removes it from the queue if it has not run yet.
	 */
	private void cancelTask() {
		if (cancelRunnable != null) {
			cancelRunnable.setCancel(true);

			removeCallbacks(cancelRunnable);
		}
	}

	/**
	 * Hook for subclasses to bind an item to a fresh or recycled row; empty by default.
	 */
	protected void setupView(int position, T item, View convertView) {
	}
}
