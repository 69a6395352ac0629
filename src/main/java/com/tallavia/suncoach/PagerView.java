/*
 * Turns a horizontal scroll view into a pager whose single child is a LinearLayout of full-width
 * pages. A fling moves one page, and a release or cancel without a fling snaps to the page nearest
 * the scroll position. Both go through setSelectedIndex, which clamps the index, tells the
 * listener of a change and smooth-scrolls to that page. The wasReleased flag links that scroll to
 * onScrollChanged, which reports onPagerStopped once the scroll lands exactly on the selected
 * page's offset.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class PagerView extends HorizontalScrollView {
   private int selectedIndex = 0;
   private GestureDetector gestureDetector;
   
   private PagerListener listener;
   /**
    * True from the start of a smooth scroll in setSelectedIndex until onScrollChanged sees it
    * reach the target.
    */
   private boolean wasReleased;

   public PagerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      gestureDetector = new GestureDetector(context, new GestureListener());
      
      listener = null;
      wasReleased = false;
   }

   public int getSelectedIndex() {
      return selectedIndex;
   }

   public void setSelectedIndex(int selectedIndex) {
      // update selected index (keep in range)
      
      selectedIndex = Math.max(0, Math.min(getNumberOfPages() - 1, selectedIndex));
      
      // The index is clamped to 0..pages-1 first; with no pages the upper bound is -1 and the
      // result is 0.
      if (this.selectedIndex != selectedIndex) {
         this.selectedIndex = selectedIndex;
         
         // The listener hears only real changes; a snap back to the same page scrolls without
         // onPagerChanged.
         if (listener != null) {
            listener.onPagerChanged(this, selectedIndex);
         }
      }
      
      // scroll to right page
      
      int viewWidth = getWidth();
      // Pages sit one view width apart: page 2 in a 400-wide view is at offset 800.
      int offsetX = viewWidth * selectedIndex;
      int scrollX = getScrollX();
      
      if (scrollX != offsetX) {
         smoothScrollTo(offsetX, 0);
         
         // Set only when a scroll actually starts, so a pager already on target never reports
         // onPagerStopped.
         wasReleased = true;
      }
   }
   
   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      
      if (listener != null && wasReleased) {
         int viewWidth = getWidth();
         int offsetX = viewWidth * selectedIndex;
         int scrollX = getScrollX();
         
         // Intermediate positions are passed over; only reaching the exact target offset ends the
         // snap.
         if (scrollX == offsetX) {
            wasReleased = false;
            
            listener.onPagerStopped(this, selectedIndex);
         }
      }
   }

   public PagerListener getListener() {
      return listener;
   }

   public void setListener(PagerListener listener) {
      this.listener = listener;
   }

   public void previous() {
      scrollDirection(-1);
   }
   
   public void next() {
      scrollDirection(1);
   }
   
   public void scrollDirection(int direction) {
      setSelectedIndex(getSelectedIndex() + direction);
   }
   
   public int getNumberOfPages() {
      return getContentView().getChildCount();
   }
   
   public View getPage(int index) {
      LinearLayout contentView = getContentView();

      return contentView.getChildAt(index);
   }
   
   public View getCurrentPage() {
      return getPage(selectedIndex);
   }
   
   public LinearLayout getContentView() {
      // The pages live in this first child; getNumberOfPages, getPage and clearContent all go
      // through it.
      return (LinearLayout) getChildAt(0);
   }
   
   private class GestureListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
         int direction;

         // A leftward fling has negative x velocity and moves to the next page; zero or positive
         // goes back one.
         if (velocityX < 0) {
            direction = 1;
         } else {
            direction = -1;
         }

         scrollDirection(direction);
         return true;
      }
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled;
      
      // A fling consumed by the detector is already handled, so that up event does not also snap.
      if (gestureDetector.onTouchEvent(event)) {
         handled = true;
      } else {
         switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
               int viewWidth = getWidth();
               int scrollX = getScrollX();

               // Integer division rounds to the nearest page: width 400 and scrollX 650 give (650
               // + 200) / 400 = 2.
               setSelectedIndex(Math.round((scrollX + viewWidth / 2) / viewWidth));

               handled = true;
               break;
            default:
               // Other events keep the scroll view's normal dragging.
               handled = super.onTouchEvent(event);
               break;
         }
      }
      
      return handled;
   }
   
   public static interface PagerListener {
      public void onPagerChanged(PagerView pagerView, int selectedIndex);
      public void onPagerStopped(PagerView pagerView, int selectedIndex);
   }
   
   public void clearContent() {
      // selectedIndex is left unchanged here; the next setSelectedIndex call clamps it to the new
      // page count.
      getContentView().removeAllViews();
   }
}
