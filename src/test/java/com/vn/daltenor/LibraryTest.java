/*
 * Drives the library's widgets and image loader under Robolectric the way an app would. Each test
 * builds a widget, often as an anonymous subclass that supplies a loader or item views, then feeds
 * it items or an image source and checks the items, clicks, views or drawables that result. The
 * loaders here are lambdas that slice a fixed list by offset and count, so a request past the end
 * gets an empty page. The error handler that one test installs on Invoker is cleared after every
 * test. The Ends class at the bottom counts IProgressWatcher task ends.
 */
package com.vn.daltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.cyvetro.parentportal2.StandIns;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.ISummarizer;
import com.vn.daltenor.iinterface.Loader;
import com.vn.daltenor.imageloader.SuperImageLoader;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;
import com.vn.daltenor.widget.ImageView;
import com.vn.daltenor.widget.ListView;
import com.vn.daltenor.widget.SectionListView;
import com.vn.daltenor.widget.Spinner;
import com.vn.daltenor.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * The library's widgets and loaders, used as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The Robolectric application context, used by widgets that need no Activity; tests that
     * attach a view to a window or need an InputMethodManager build an Activity instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noErrorHandle() {
        // setErrorHandle is called on the class, so the handler is static state; without this
        // reset, the collecting handler from the paging test would stay installed for every later
        // test.
        Invoker.setErrorHandle(null);
    }

    @Test
    public void listViewPagesByOffsetRetriesAfterAnErrorAndGridClicksAreUnshifted() {
        // Twenty-five items, 0 to 24, so paging in tens gives pages of 10, 10 and 5.
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < 25; i++) all.add(i);
        List<Throwable> errors = new ArrayList<>();
        // Every error the library reports through Invoker lands in this list; the loader below
        // also reads it to decide whether to fail.
        Invoker.setErrorHandle(errors::add);
        List<Integer> clicked = new ArrayList<>();
        ListView<Integer> list = new ListView<Integer>(context) {
            @Override
            protected boolean supportGridMode() { return true; }
            @Override
            protected int getItemGridLayoutId() { return android.R.layout.simple_list_item_1; }
            @Override
            protected View getHeaderView() { return new View(getContext()); }
            @Override
            protected Loader<Integer> getLoader() {
                return (offset, count) -> {
                    // Only the first request for offset 10 fails: once the handler has recorded
                    // that error, errors is no longer empty and the same request succeeds, which
                    // is how the test shows that a later bind retries the page.
                    if (offset == 10 && errors.isEmpty()) throw new IllegalStateException("offline");
                    // Both ends are clamped to 25, so offset 20 gives items 20 to 24 and offset 25
                    // gives an empty list instead of an IndexOutOfBoundsException.
                    return all.subList(Math.min(offset, 25), Math.min(offset + count, 25));
                };
            }
        };
        list.setOnItemClicked((position, item) -> clicked.add(item));
        list.showGrid();
        list.setItems(new ArrayList<>());
        // The first page is ten items, so the item count stops at 10 until a bind near the end
        // asks for more.
        StandIns.idleUntil(() -> list.getItemCount() == 10);
        // Child 0 is the plain ListView that carries the header view and child 1 is the GridView
        // that showGrid switched to.
        GridView grid = (GridView) list.getChildAt(1);
        grid.getAdapter().getView(9, null, grid); // binding the last cell asks for the next page: it fails
        StandIns.idleUntil(() -> errors.size() == 1);
        // n is 10 and then 20. Binding cell 9 again retries the failed page, which brings the
        // count to 20. Binding cell 19 then fetches the last five, which brings it to 25. That is
        // why the expected size is min(n + 10, 25).
        for (int n = 10; n < 25; n += 10) {
            grid.getAdapter().getView(n - 1, null, grid);
            int size = Math.min(n + 10, 25);
            StandIns.idleUntil(() -> list.getItemCount() == size);
        }
        assertEquals(all, list.getItems());

        // The grid has no header row, so position 3 gives item 3. In the list, position 0 is the
        // header view, so position 3 gives item 2. Together these give [3, 2].
        grid.performItemClick(null, 3, 3);
        ((android.widget.ListView) list.getChildAt(0)).performItemClick(null, 3, 3); // row 3 under the header
        assertEquals(Arrays.asList(3, 2), clicked);

        // Offset 25 returns an empty slice, so the list stays at 25 items.
        grid.getAdapter().getView(24, null, grid); // asks for the page past the end
        // Even after a page past the end has been asked for, an empty new list must restart paging
        // at offset 0 and get items 0 to 9.
        list.setItems(new ArrayList<>()); // a new list pages again from the start
        StandIns.idleUntil(() -> list.getItemCount() == 10);
        assertEquals(all.subList(0, 10), list.getItems());
    }

    @Test
    public void viewPagerShowsTheItemsItIsGivenAndPagesAgainForANewList() {
        List<String> more = new ArrayList<>();
        Ends ends = new Ends();
        ViewPager<String> pager = new ViewPager<String>(context) {
            @Override
            protected View getItemView(int position, String item) {
                TextView page = new TextView(getContext());
                page.setText(item);
                return page;
            }
            @Override
            protected Loader<String> getLoader() {
                // The slice is copied because a subList of more would throw
                // ConcurrentModificationException once more.add changes the backing list.
                return (offset, count) -> new ArrayList<>(more.subList(Math.min(offset, more.size()), Math.min(offset + count, more.size())));
            }
        };
        pager.setProgressIndicator(ends);
        // Attaches the pager to a live Activity's window before any items are given to it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        // more is still empty at this point, so the page asked for after a and b comes back empty.
        // The wait needs exactly one onTaskEnds and a current page.
        pager.setItems(new ArrayList<>(Arrays.asList("a", "b"))); // the loader has no more
        StandIns.idleUntil(() -> ends.count.get() == 1 && pager.getCurrentView() != null);
        assertEquals("a", ((TextView) pager.getCurrentView()).getText().toString());

        more.add("c");
        // An empty new list restarts paging at offset 0, and the loader now returns only c, so c
        // becomes the single page and the current view.
        pager.setItems(new ArrayList<>());
        StandIns.idleUntil(() -> pager.getItemCount() == 1 && pager.getCurrentView() != null);
        assertEquals("c", ((TextView) pager.getCurrentView()).getText().toString());
    }

    @Test
    public void helpersTakeAFieldInADialogAndASpinnerWithNoSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The field's context is a ContextThemeWrapper with a dialog theme, not the Activity
        // itself. The keyboard must still show, as the shadow InputMethodManager's visibility flag
        // confirms.
        UIUtil.showKeyboard(new EditText(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog)));
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // The Spinner has no adapter and no items, so getSelectedItem must return null instead of
        // failing.
        assertNull(new Spinner(activity).getSelectedItem());
    }

    @Test
    public void sectionListViewCollapsesTheClickedSection() {
        // Two sections with three items in all. Both start open, as the first row count shows.
        SectionListView.Section<String> a = new SectionListView.Section<>(), b = new SectionListView.Section<>();
        a.setTitle("A");
        a.setItems(new ArrayList<>(Arrays.asList("a1", "a2")));
        b.setTitle("B");
        b.setItems(new ArrayList<>(Arrays.asList("b1")));
        SectionListView<String> sections = new SectionListView<String>(context) {
            @Override
            public void initHeaderView(View v, Section<String> section, int position) { ((TextView) v).setText(section.getTitle()); }
            @Override
            public void initItemView(View v, String item, int position) { ((TextView) v).setText(item); }
            @Override
            public View createItemView(String item, int position) { return new TextView(getContext()); }
            @Override
            public View createSectionHeaderView(Section<String> section, int position) { return new TextView(getContext()); }
            @Override
            protected View getHeaderView() { return new View(getContext()); }
        };
        sections.setSections(new ArrayList<>(Arrays.asList(a, b)));
        sections.setOnItemClicked((position, item) -> {
            // For a section heading row, the click passes the Section itself as the item, hence
            // this cast. Flipping the open flag and then calling notifyChanged is what rebuilds
            // the rows.
            SectionListView.Section<?> section = (SectionListView.Section<?>) item;
            section.setOpenned(!section.isOpenned());
            sections.notifyChanged();
        });
        android.widget.ListView rows = (android.widget.ListView) sections.getChildAt(0);
        // The count includes the ListView header row, so positions are shifted by one: A's heading
        // is position 1.
        assertEquals(6, rows.getAdapter().getCount()); // header view, A, a1, a2, B, b1
        rows.performItemClick(null, 1, 0);

        Adapter adapter = rows.getAdapter();
        // After A collapses, a1 and a2 drop out: header view, A, B, b1.
        assertEquals(4, adapter.getCount());
        // The B heading view is passed as the convertView for the b1 row. This checks that a
        // heading view is never reused for an item row: a separate view must come back, and each
        // must show its own text.
        View header = adapter.getView(2, null, rows), item = adapter.getView(3, header, rows);
        assertNotSame(header, item);
        assertEquals("B", ((TextView) header).getText().toString());
        assertEquals("b1", ((TextView) item).getText().toString());
    }

    @Test
    public void imageViewLoadsThroughTheImageLoaderAndShowsItsDefaultOnError() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/solidspot.png"));
        Uri uri = Uri.parse("content://lib.test/spot.png");
        // Robolectric's content resolver serves these PNG bytes for this URI. missing.png gets no
        // supplier, and the test expects loading it to end in the default image.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        SuperImageLoader loader = new SuperImageLoader(context);
        ImageView sized = new ImageView(context);
        sized.setImageLoader(loader);
        sized.setImageSource(uri.toString(), R.dimen.grid_item_width, R.dimen.grid_item_width);
        // With a height of 0 and no parent, the view has nothing to measure against, so the dimen
        // ids are the only size the loader can use.
        sized.layout(0, 0, 100, 0); // no height yet and no parent: the loader sizes by the dimens

        Drawable fallback = new ColorDrawable(Color.RED);
        // Overrides defaultImage so that the error case can be recognised by identity: the check
        // compares the drawable with this exact ColorDrawable.
        ImageView missing = new ImageView(context) {
            @Override
            public Drawable defaultImage() { return fallback; }
        };
        missing.setImageLoader(loader);
        missing.setImageSourceFixedSize("content://lib.test/missing.png", 40, 40); // not laid out

        // plain ImageViews, not laid out and with no parent, dimens or default image
        android.widget.ImageView plain = new android.widget.ImageView(context), broken = new android.widget.ImageView(context);
        Ends ends = new Ends();
        // Both calls pass the same watcher, so count reaches 2 only when the good load and the
        // broken load have both ended.
        loader.load(plain, uri.toString(), 0, ends);
        loader.load(broken, "content://lib.test/missing.png", 0, ends);
        // The broken view's drawable is not checked; only the fact that its load ended is.
        StandIns.idleUntil(() -> sized.getLoadedBitmap() != null && missing.getDrawable() == fallback
                && plain.getDrawable() != null && ends.count.get() == 2);
    }

    @Test
    public void aViewBoundAgainWhileItsPictureIsWrittenToTheDiskShowsThePicture() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/solidspot.png"));
        Uri uri = Uri.parse("content://lib.test/slow.png");
        AtomicInteger pieces = new AtomicInteger();
        // Each new stream counts its reads in pieces, so the test can tell when a load is partway
        // through the file.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                pieces.incrementAndGet();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it, because read cannot
                    // throw InterruptedException.
                    Thread.currentThread().interrupt();
                }
                // Each read is capped at 8 bytes and delayed by 20 ms, so reading the picture
                // takes many reads, and the second bind lands while the first load is still busy.
                return super.read(b, off, Math.min(len, 8));
            }
        });
        ImageView view = new ImageView(context);
        view.setImageLoader(new SuperImageLoader(context));
        view.setImageSourceFixedSize(uri.toString(), 40, 40);
        StandIns.idleUntil(() -> pieces.get() >= 2); // the first load is writing the disk copy
        // Laying the view out at 50 by 50 changes its size from zero, and that triggers the second
        // bind for the same URI.
        view.layout(0, 0, 50, 50); // onSizeChanged binds it again
        // The wait ends only once the second bind has produced a bitmap, even though it started
        // while the first load held the same picture.
        StandIns.idleUntil(() -> view.getLoadedBitmap() != null);
    }

    @Test
    public void autoCompleteSuggestsForTheTokenBeingTyped() {
        List<String> fruits = Arrays.asList("apple", "banana", "blueberry", "cherry");
        DynamicAutoCompleteEditTextView<String> view = new DynamicAutoCompleteEditTextView<String>(context) {
        };
        view.setSummarizer(new ISummarizer<String>() {
            // The summary is the word itself, and matched is a plain prefix test, the same rule
            // the content provider uses.
            public String summarize(String s) { return s; }
            public boolean matched(String filter, String s) { return s.startsWith(filter); }
        });
        view.setContentProvider(new DynamicAutoCompleteEditTextView.IContentProvider<String>() {
            public List<String> provide(String filter, int max) {
                return fruits.stream().filter(f -> f.startsWith(filter)).collect(Collectors.toList());
            }
            // No comparator is given; the expected order, banana then blueberry, is already the
            // order of the fruits list.
            public Comparator<String> getComparator(String filter) { return null; }
        });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        MultiAutoCompleteTextView text = view.getAutoCompleteTextView();
        // One finished token followed by a comma. With the cursor at its end, the b typed next
        // becomes the only token being completed, so apple plays no part in matching.
        text.setText("apple,");
        text.setSelection(6);
        text.append("b");
        // Only banana and blueberry start with b, so the adapter settles at two entries.
        StandIns.idleUntil(() -> text.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the delayed fetch starts
        // The wait ends once child 1 of the view is INVISIBLE again; only then are the adapter's
        // entries read.
        StandIns.idleUntil(() -> view.getChildAt(1).getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList("banana", "blueberry"), Arrays.asList(text.getAdapter().getItem(0), text.getAdapter().getItem(1)));
    }

    /**
     * count is an AtomicInteger so that the test thread reads increments made by whichever thread
     * calls onTaskEnds. onTaskBegins and onInfo are ignored.
     */
    private static class Ends implements IProgressWatcher {
        final AtomicInteger count = new AtomicInteger();
        public void onTaskBegins() { }
        public void onTaskEnds() { count.incrementAndGet(); }
        public void onInfo(String info) { }
    }
}
