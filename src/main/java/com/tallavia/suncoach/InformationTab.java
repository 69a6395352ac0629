/*
 * Gives MoreTab the content of four information items: for each item, a text key prefix, a page
 * count and the drawable for each page. Item 0 has a separate image for each of its 12 pages. Item
 * 3 has an image only on its first page. Items 1 and 2 have none. Item 1 also asks for heading
 * padding on every page.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;

public class InformationTab extends MoreTab {
	public InformationTab(Context context, AttributeSet attributes) {
		super(context, attributes);
	}
	
	@Override
	public String getTextIDForItemIndex(int index) {
		switch(index) {
		case 0: return "PRODUCTS";
		case 1: return "WHAT_IS_UV";
		case 2: return "SUN_COACH_APP";
		case 3: return "ABOUT_TALLAVIA";
		default: return null;
		}
	}
	
	@Override
	public int getNumberOfPagesForItemIndex(int index) {
		switch(index) {
		// Must match the twelve image cases below; any further page would get 0.
		case 0: return 12;
		case 1: return 5;
		case 2: return 1;
		case 3: return 2;
		default: return 1;
		}
	}
	
	@Override
	public int getImageIDForItemIndexAndPageIndex(int itemIndex, int pageIndex) {
		switch(itemIndex) {
		case 0: // Products
			switch(pageIndex) {
			case 0: return R.drawable.sun_zone_logo;
			case 1: return R.drawable.sunzone_25;
			case 2: return R.drawable.sunzone_white;
			case 3: return R.drawable.sunzone_50;
			case 4: return R.drawable.sunzone_kids;
			case 5: return R.drawable.sunzone_10;
			case 6: return R.drawable.sunzone_15;
			case 7: return R.drawable.sunzone_30;
			case 8: return R.drawable.aftersun_balm;
			case 9: return R.drawable.aftersun_milk;
			case 10: return R.drawable.selftan_mist;
			case 11: return R.drawable.selftan_gel;
			default: return 0;
			}
		// No images for these items on any page; 0 means no image.
		case 1: // What is UV?
			return 0;
		case 2: // Sun Coach App
			return 0;
		case 3: // About Tallavia
			switch(pageIndex) {
			case 0: return R.drawable.tallavia_logo;
			default: return 0;
			}
		default: return 0;
		}
	}

	@Override
	public boolean getHeadingPaddingForItemIndexAndPageIndex(int itemIndex, int pageIndex) {
		// True only for item 1, whatever the page index.
		switch(itemIndex) {
		case 1:
			return true;
		default:
			return false;
		}
	}
}
