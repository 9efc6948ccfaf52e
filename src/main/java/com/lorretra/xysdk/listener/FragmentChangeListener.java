package com.lorretra.xysdk.listener;

import com.lorretra.xysdk.dialog.PagedFragment;

/**
 * Implemented by the page host: shows a page on top of the current one, or closes one.
 */
public interface FragmentChangeListener {
    void onFragmentShow(PagedFragment fragment);

    /**
     * Each page's back button passes the page itself here.
     */
    void onFragmentHide(PagedFragment fragment);
}
