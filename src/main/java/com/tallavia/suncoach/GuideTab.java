/*
 * Gives MoreTab the content of four guide items. Each item index maps to a text key prefix, a page
 * count and one drawable per page. For example, item 0 has 7 pages, and page indices 0 to 6 each
 * map to an image.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;

public class GuideTab extends MoreTab {
	public GuideTab(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	public String getTextIDForItemIndex(int index) {
		// Any index outside 0 to 3 yields null.
		switch(index) {
		case 0: return "SUN_SMART";
		case 1: return "APPLICATION_TIPS";
		case 2: return "FOR_KIDS";
		case 3: return "AFTER_SUN";
		default: return null;
		}
	}
	
	@Override
	public int getNumberOfPagesForItemIndex(int index) {
		// Each count must match the page cases below: a page beyond those cases gets image 0.
		switch(index) {
		case 0: return 7;
		case 1: return 4;
		case 2: return 3;
		case 3: return 3;
		default: return 1;
		}
	}
	
	@Override
	public int getImageIDForItemIndexAndPageIndex(int itemIndex, int pageIndex) {
		switch(itemIndex) {
		case 0: // Sun Smart
			switch(pageIndex) {
			case 0: return R.drawable.cover_up;
			case 1: return R.drawable.seek_shade;
			case 2: return R.drawable.sunscreen;
			case 3: return R.drawable.be_careful;
			case 4: return R.drawable.fooled;
			case 5: return R.drawable.reflected;
			case 6: return R.drawable.geographical;
			default: break;
			}
			break;
		case 1: // Application Tips
			switch(pageIndex) {
			case 0: return R.drawable.how_much;
			case 1: return R.drawable.layers;
			case 2: return R.drawable.body_parts;
			case 3: return R.drawable.every2hours;
			default: break;
			}
			break;
		case 2: // For Kids
			switch(pageIndex) {
			case 0: return R.drawable.children;
			case 1: return R.drawable.protect_children;
			case 2: return R.drawable.babies;
			default: break;
			}
			break;
		case 3: // After Sun
			switch(pageIndex) {
			case 0: return R.drawable.drink_water;
			case 1: return R.drawable.soothe_repair;
			case 2: return R.drawable.if_burnt;
			default: break;
			}
			break;
		default: break;
		}
		// Reached for any unknown item or page index. MorePage treats 0 as no image and hides its
		// image view.
		return 0;
	}
}
