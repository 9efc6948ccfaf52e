/*
 * Keeps a queue of page names, read from the "nextPage" argument list, and offers them one at a
 * time to a subclass hook. checkNextPage takes the head and passes it, with the rest of the list,
 * to showNextPage. If the hook accepts it, paging stops until updateNextPage supplies a new list.
 * If it declines, the name goes back to the front. The default hook always declines, so nothing is
 * used up unless a subclass overrides it.
 */
package com.lorretra.xysdk.dialog;

import android.os.Bundle;

import com.lorretra.xysdk.listener.FragmentChangeListener;

import java.util.ArrayList;

public abstract class PagedFragment extends BaseFragment {
    protected int                index = 0;
    /**
     * True only while a non-empty list is pending and no page has been accepted yet.
     */
    private   boolean            hasNextPage;
    protected ArrayList<String>  nextPages;
    protected FragmentChangeListener fragmentChangeListener;

    public FragmentChangeListener getFragmentChangeListener() {
        return fragmentChangeListener;
    }

    public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener) {
        this.fragmentChangeListener = fragmentChangeListener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void getParameter(Bundle data) {
        nextPages = data.getStringArrayList("nextPage");
        hasNextPage = !(nextPages==null||nextPages.isEmpty());
    }

    protected void checkNextPage(){
        if(hasNextPage&&nextPages!=null&&!nextPages.isEmpty()){
            String next = nextPages.remove(0);
            if(showNextPage(next,nextPages)){
                hasNextPage = false;
            }else{
                // not shown, keep it queued
                nextPages.add(0,next);
            }
        }
    }

    /**
     * Subclasses override this to display the page; returning true marks it as consumed.
     */
    protected boolean showNextPage(String nextPage,ArrayList<String> nextPages){
        return false;
    }

    /**
     * Replaces the queue and immediately offers its head again, so a null or empty list simply
     * disables paging.
     */
    protected void updateNextPage(ArrayList<String> nextPages){
        this.nextPages = nextPages;
        hasNextPage = !(nextPages==null||nextPages.isEmpty());
        checkNextPage();
    }

    public abstract void updateData();
}
