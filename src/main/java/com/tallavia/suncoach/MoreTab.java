/*
 * Builds a two-level panel: a menu of four items and, for the picked item, a set of swipeable
 * pages shown in a pager with a dot indicator. The constructor fills the menu and loads four slide
 * animations. A click on an item fills the pager, then slides the menu out and the pages in, and
 * back() reverses this either animated or at once. Subclasses supply each item's text ID, its page
 * count and each page's image. Which panel is showing is read only from the two layouts'
 * visibility, which the animation callbacks set, so isAnimating, isShowingMenu and isShowingPage
 * all depend on that shared state.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public abstract class MoreTab extends Tab implements View.OnClickListener, Animation.AnimationListener {
   /**
    * Items are indexed 0 to 3, and that index is what the abstract getters receive.
    */
   private static final int numberOfItems = 4;
   
   /**
    * Item layouts in menu order, so a view's position in this list is its item index, as onClick
    * relies on.
    */
   private List<LinearLayout> itemViews;
 
   private Animation animationOutLeft;
   private Animation animationInLeft;
   private Animation animationOutRight;
   private Animation animationInRight;
 
   public MoreTab(Context context, AttributeSet attrs) {
      super(context, attrs);
      
      LinearLayout itemsLayout = getMenuLayout();
      
      // create and init item layouts
      
      itemViews = new Vector<LinearLayout>(numberOfItems);

      for (int itemIndex = 0; itemIndex < numberOfItems; itemIndex++) {
         LinearLayout itemView;
         
         // create item
         
         View.inflate(context, R.layout.more_menu_item, itemsLayout);
         
         // View.inflate with a root returns the root itself, so the new item is fetched as the
         // menu's last child.
         itemView = (LinearLayout) itemsLayout.getChildAt(itemsLayout.getChildCount() - 1);
         itemViews.add(itemView);
         
         // init item
         
         String textID = getTextIDForItemIndex(itemIndex);
         
         TextView headingView = (TextView) itemView.findViewById(R.id.item_heading);
         // Keys come from the subclass's text ID: ID X gives MENU_X_HEADING here and MENU_X_TEXT
         // below.
         headingView.setText(LocalizationManager.getKeyUpperCase("MENU_" + textID + "_HEADING"));
         
         TextView textView = (TextView) itemView.findViewById(R.id.item_text);
         textView.setText(LocalizationManager.getKeyUpperCase("MENU_" + textID + "_TEXT"));
         
         itemView.setOnClickListener(this);
         
         // add "horizontal rule in layout, between items"
         
         if (itemIndex < numberOfItems - 1) {
            // Dividers go only between items, so four items get three dividers.
            View.inflate(context, R.layout.more_menu_divider, itemsLayout);
         }
      }
      
      StyleManager.setFont(this);
      
      // localize text
      
      getBackButton().setText(LocalizationManager.getKeyUpperCase("MORE_BACK"));
      
      // set up pager listener
      
      getPager().setListener(getPageIndicator());
      
      // load animations

      animationOutLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
      // This tab listens to all four animations, and the callbacks tell them apart by identity.
      animationOutLeft.setAnimationListener(this);
      animationInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
      animationInLeft.setAnimationListener(this);
      animationOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
      animationOutRight.setAnimationListener(this);
      animationInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
      animationInRight.setAnimationListener(this);
   }

   private Button getBackButton() {
      return (Button) getPagesLayout().findViewById(R.id.back_button);
   }

   private PagerView getPager() {
      return (PagerView) getPagesLayout().findViewById(R.id.pager);
   }

   private PageIndicatorView getPageIndicator() {
      return (PageIndicatorView) getPagesLayout().findViewById(R.id.page_indicator);
   }

   private LinearLayout getMenuLayout() {
	   return (LinearLayout) getContentView().findViewById(R.id.menu);
   }

   private LinearLayout getPagesLayout() {
	   return (LinearLayout) getContentView().findViewById(R.id.pages);
   }
   
   @Override
   public void onClick(View clickedItemView) {
      // Clicks while both layouts are visible, that is during a slide, are ignored, so pages are
      // not added on top of an open set.
      if (!isAnimating()) {
         // display selection
         
         for (LinearLayout itemView: itemViews) {
            // Only the clicked item ends up selected; every other item is cleared.
            itemView.setSelected(itemView == clickedItemView);
         }
         
         // create pages
         
         int itemIndex = itemViews.indexOf(clickedItemView);
         int numberOfPages = getNumberOfPagesForItemIndex(itemIndex);
         // Page keys are 1-based: with text ID X, page index 0 uses prefix MORE_X_1 and page index
         // 1 uses MORE_X_2.
         String textIDPrefix = "MORE_" + getTextIDForItemIndex(itemIndex) + "_";
         
         PagerView pager = getPager();
         
         for (int pageIndex = 0; pageIndex < numberOfPages; pageIndex++) {
            String pageTextIDPrefix = textIDPrefix + (pageIndex + 1);
            
            // A page whose _DISABLED key reads true is skipped, so the pager can hold fewer pages
            // than the subclass reports.
            boolean disabled = LocalizationManager.getKeyBoolean(pageTextIDPrefix + "_DISABLED");
            
            if (!disabled) {
               int imageID = getImageIDForItemIndexAndPageIndex(itemIndex, pageIndex);
               boolean headingPadding = getHeadingPaddingForItemIndexAndPageIndex(itemIndex, pageIndex);
               MorePage page = new MorePage(getContext(), pageTextIDPrefix, imageID, headingPadding);
               
               pager.getContentView().addView(page);
            }
         }
         
         getPageIndicator().setPageIndex(0);
         // The count comes from the pager's actual children, which already leave out disabled
         // pages.
         getPageIndicator().setNumberOfPages(pager.getNumberOfPages());
         
         // display pages
         
         getMenuLayout().startAnimation(animationOutLeft);
         // onAnimationStart makes both layouts visible, and the end of animationOutLeft hides the
         // menu.
         getPagesLayout().startAnimation(animationInLeft);
      }
   }
   
   public abstract int getImageIDForItemIndexAndPageIndex(int itemIndex, int pageIndex);
   public abstract int getNumberOfPagesForItemIndex(int itemIndex);
   public abstract String getTextIDForItemIndex(int itemIndex);
   
   /**
    * Default for subclasses that never pad headings; override to turn padding on per page.
    */
   public boolean getHeadingPaddingForItemIndexAndPageIndex(int itemIndex, int pageIndex) {
      return false;
   }
   
   @Override
   public void onActivate() {
      // Activation snaps straight to the menu with no animation.
      reset(false);
   }
   
   @Override 
   public void onReselect() {
      // Reselecting while the menu is showing does nothing; only an open page panel slides back.
      if (isShowingPage()) {
         reset(true);
      }
   }
   
   public void reset(boolean animated) {
      // remove selection
      
      clearSelection();
         
      // display menu
         
      back(animated);
   }
   
   /**
    * Both layouts are visible only from an animation's start until its out animation ends, so this
    * is true during a slide.
    */
   public boolean isAnimating() {
      return getMenuLayout().getVisibility() == View.VISIBLE && getPagesLayout().getVisibility() == View.VISIBLE;
   }

   public boolean isShowingMenu() {
      return getMenuLayout().getVisibility() == View.VISIBLE;
   }
   
   public boolean isShowingPage() {
      return getPagesLayout().getVisibility() == View.VISIBLE;
   }
   
   @Override
   public void onAnimationRepeat(Animation animation) {
      // do nothing
   }

   @Override
   public void onAnimationStart(Animation animation) {
      // Any slide needs both panels on screen, so whichever of the four animations starts shows
      // both.
      getMenuLayout().setVisibility(View.VISIBLE);
      getPagesLayout().setVisibility(View.VISIBLE);
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      // Only the two out animations finish a switch; the ends of the in animations change nothing.
      if (animation == animationOutLeft) {
         getMenuLayout().setVisibility(View.INVISIBLE);
      } else if (animation == animationOutRight) {
         getPagesLayout().setVisibility(View.INVISIBLE);
         // Returning to the menu empties the pager, so the next click builds its pages from
         // scratch.
         getPager().clearContent();
         clearSelection();
      }
   }

   public void clearSelection() {
      for (LinearLayout itemView: itemViews) {
         itemView.setSelected(false);
      }
   }
   
   public void back(boolean animated) {
      if (animated) {
         // Cleanup for this path runs later, in onAnimationEnd, when animationOutRight ends.
         getMenuLayout().startAnimation(animationInRight);
         getPagesLayout().startAnimation(animationOutRight);
      } else {
         // display menu
         
         getMenuLayout().setVisibility(View.VISIBLE);
         
         // remove pages
         
         getPagesLayout().setVisibility(View.INVISIBLE);
         // Same end state as the animated path, but applied immediately.
         getPager().clearContent();
         
         // remove selection
         
         clearSelection();
      }
   }
   
   @Override
   public void onButtonPressed(int id) {
      // The back button slides back to the menu; every other button goes to Tab's handling.
      switch (id) {
         case R.id.back_button:
            back(true);
            break;
         default:
            super.onButtonPressed(id);
            break;
      }
   }
   
   @Override
   public int getContentLayoutID() {
      return R.layout.tab_more;
   }
}
