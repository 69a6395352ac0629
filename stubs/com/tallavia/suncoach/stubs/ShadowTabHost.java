/*
 * Lets Android's own TabHost run under Robolectric, as on a device. Robolectric's shadows of
 * android.widget.TabHost and TabHost.TabSpec replace the tab host with a bare list of tab specs:
 * the TabWidget stays empty and no tab view is ever hidden. These two shadows (named in
 * robolectric.properties, so every run has them) take their place and implement nothing.
 */
package com.tallavia.suncoach.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
