/*
 * Draws a row of dots, one per page, centred in the view, with the current page's dot solid white
 * and the rest faint. It serves as a PagerView listener: each page change updates the count and
 * the current index. The setters redraw only when a value actually changes, and nothing is drawn
 * with one page or fewer.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View implements PagerView.PagerListener {
   private Paint whitePaint;
   private Paint transparentPaint;
   private int pageIndex;
   private int numberOfPages;
   
   public PageIndicatorView(Context context, AttributeSet attrs) {
      super(context, attrs);
      
      whitePaint = new Paint();
      whitePaint.setColor(Color.WHITE);
      whitePaint.setAntiAlias(true);
      
      transparentPaint = new Paint(whitePaint);
      // Same colour and anti-aliasing, with reduced alpha for the dots of pages not shown.
      transparentPaint.setAlpha(0x51);

      pageIndex = 0;
      // Starting at one page means nothing is drawn until a larger count is set.
      numberOfPages = 1;
   }
   
   public int getPageIndex() {
      return pageIndex;
   }
   
   public void setPageIndex(int pageIndex) {
      if (this.pageIndex != pageIndex) {
         this.pageIndex = pageIndex;
        
         invalidate();
      }
   }
   
   public int getNumberOfPages() {
      return numberOfPages;
   }
   
   public void setNumberOfPages(int numberOfPages) {
      if (this.numberOfPages != numberOfPages) {
         this.numberOfPages = numberOfPages;
        
         invalidate();
      }
   }
   
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      
      if (numberOfPages > 1) {
         float circleRadius = 3.5f * StyleManager.getDensity();
         float circleWidth = circleRadius * 2;
         float circlePadding = 10f * StyleManager.getDensity();
         
         // Example at density 1 with three pages: radius 3.5, dot width 7, gap 10, total 3*7 +
         // 2*10 = 41; in a 100-wide view x starts at 29.5 and moves 17 per dot.
         float totalWidth = getNumberOfPages() * circleWidth + (getNumberOfPages() - 1) * circlePadding;
         
         float circleX = (getWidth() - totalWidth) / 2;
         float circleY = getHeight() / 2;
         
         for (int pageIndex = 0; pageIndex < getNumberOfPages(); pageIndex++) {
            canvas.drawCircle(circleX, circleY, circleRadius, (pageIndex == getPageIndex()) ? whitePaint : transparentPaint);
            circleX += circleWidth + circlePadding; 
         }
      }
   }

   @Override
   public void onPagerChanged(PagerView pager, int selectedIndex) {
      // The count is re-read from the pager on every change, so added or removed pages show up at
      // the next page change.
      setNumberOfPages(pager.getNumberOfPages());
      setPageIndex(selectedIndex);
   }

   @Override
   public void onPagerStopped(PagerView pager, int selectedIndex) {
      // do nothing
   }
}
