// Stand-in for the ViewPagerIndicator library's PageIndicator: the served apklib is built on the
// old support-library ViewPager, while com.vn.daltenor.widget.ViewPager hands it an androidx one.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Lacks the library's setCurrentItem and notifyDataSetChanged.
 */
public interface PageIndicator {
    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
