package com.tallavia.suncoach;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The TabsActivity class encapsulates a tabbed view that shows 4 tabs and a large content area.
 * It makes sure all of the correct events are generated and relayed to the current tab and also
 * relays every important event to all of its tabs.
 */
public class TabsActivity extends Activity implements TabHost.OnTabChangeListener, ReselectableTabHost.OnTabReselectListener {

    /* Called when the activity is first created. We need to create all of the tabs and then
     * switch to the correct one based on whether a setting is currently active. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Call the superclass implementation.
        super.onCreate(savedInstanceState);

        // Set the localized background.
        Tools.setLocalizedBackground(this);

        // Set the content view and get resources.
        setContentView(R.layout.tabs_activity);
        Resources resources = getResources();

        // Get a reference to the tab host and set it up (mandatory).
        ReselectableTabHost tabHost = getTabHost();
        // setup() must run before any addTab, because this host is looked up by id rather than
        // being managed by a TabActivity.
        tabHost.setup();

        // We also need to disable the divider between the tabs.
        tabHost.getTabWidget().setDividerDrawable(null);

        // For each one of our tabs we need to update some values and then add them to the tabHost.
        String tabNames[] = {"start", "timer", "guide", "information"};
        // These three arrays are read by the same index and must keep the same length and order.
        // Tab index 1 is hard-coded as the timer tab further down.
        int drawableIDs[] = {R.drawable.tab_bar_suncoach, R.drawable.tab_bar_timer, R.drawable.tab_bar_guide, R.drawable.tab_bar_information};
        int viewIDs[] = {R.id.tab_start, R.id.tab_timer, R.id.tab_guide, R.id.tab_information};

        // We get the layout inflator for our tabs.
        LayoutInflater inflator = getLayoutInflater();

        for (int i = 0; i < tabNames.length; i++) {

            // We need a tab name, icon drawable ID, and view ID.
            String tabName = tabNames[i];
            int drawableID = drawableIDs[i];
            int viewID = viewIDs[i];

            // Update the tab with item values and then add it to the tabHost.
            TabHost.TabSpec newTab = tabHost.newTabSpec(tabName);

            // Load the correct tab title from the localization keys.
            String title = LocalizationManager.getKey("TAB_" + tabName.toUpperCase(Locale.US));

            // We also need a drawable icon.
            Drawable icon = resources.getDrawable(drawableID);

            // Construct the real view.
            View realTabView = inflator.inflate(R.layout.tab, null);

            // Get references to the title and icon.
            TextView tabTitle = (TextView) realTabView.findViewById(R.id.title);
            // The tab layout must contain views with ids title and icon; a missing one gives null
            // and the setters below then fail.
            ImageView tabIcon = (ImageView) realTabView.findViewById(R.id.icon);

            // Update them with the values.
            tabTitle.setTypeface(StyleManager.getFont());
            tabTitle.setText(title);
            tabIcon.setImageDrawable(icon);

            // Set the indicator and content for the tab.
            newTab.setIndicator(realTabView);
            // getCurrentTab and getTabs cast children of the tab content view to Tab by position.
            // Each of these content views must be a Tab, and child i of the content view is taken
            // to be the view of tab i.
            newTab.setContent(viewID);

            // Add the tab to the host.
            tabHost.addTab(newTab);
        }

        // Register as the tab change listener.
        tabHost.setOnTabChangedListener(this);
        // The listener must be registered before the initial setCurrentTab below, because that
        // switch relies on onTabChanged to activate the timer tab.
        tabHost.setOnTabReselectListener(this);

        // If the timer is currently running, we need to change to the timer tab now.
        if (StorageManager.getBoolean("TIMER_IS_ACTIVE", false)) {
            // Index 1 is "timer" in the arrays above. Switching away from tab 0 fires
            // onTabChanged, which calls onActivate, so it is not called here as well.
            tabHost.setCurrentTab(1);
        } else {
            // The first addTab already makes tab 0 current, so no change event fires for it and it
            // has to be activated directly here; otherwise the start tab would never receive
            // onActivate at launch.
            getCurrentTab().onActivate();
        }

        // Update the tab indicator to show the currently selected tab.
        updateTabSelection();
    }

    /* Called when the activity is being minimized. */
    @Override
    protected void onPause() {

        // Call the superclass implementation.
        super.onPause();

        // Relay the call to all of our tabs.
        for (Tab tab : getTabs()) {
            // Pause, resume and destroy go to every tab, not only the current one, so hidden tabs
            // receive them too.
            tab.onPause();
        }
    }

    /* Called when the activity is being reopened. */
    @Override
    protected void onResume() {

        // Call the superclass implementation.
        super.onResume();

        // Relay the call to all of our tabs.
        for (Tab tab : getTabs()) {
            tab.onResume();
        }
    }

    /* Called when the activity is being destroyed. */
    @Override
    protected void onDestroy() {

        // Call the superclass implementation.
        super.onDestroy();

        // Relay the call to all of our tabs.
        for (Tab tab : getTabs()) {
            tab.onDestroy();
        }
    }

    /**
     * A convenience function for getting a reference to the tab host.
     *
     * @return The tab host.
     */
    public ReselectableTabHost getTabHost() {

        // Return a reference to the tab host.
        return (ReselectableTabHost) findViewById(android.R.id.tabhost);
    }

    /* Called when the tab is changed and gives us a name string for the new tab. We need
     * to update the tab indicator and also relay this call so that the new tab can be
     * activated. */
    @Override
    public void onTabChanged(String tabId) {

        // Update the tab selection image.
        updateTabSelection();

        // Now we need to tell the new tab that it has been activated.
        getCurrentTab().onActivate();
    }

    /* Called when the currently selected tab is tapped again. */
    @Override
    public void onTabReselected(int tabId) {

        // Simply forward on to the current tab.
        getCurrentTab().onReselect();
    }

    /**
     * A convenience method that updates the tab indicator by showing the currently selected tab
     * hiding all of the deselected ones.
     */
    public void updateTabSelection() {

        // We need to get hold of the tab host and tab widget for our tabs.
        TabHost tabHost = getTabHost();
        TabWidget tabWidget = tabHost.getTabWidget();

        // We also need to know which tab is the current one.
        int current = tabHost.getCurrentTab();

        // We also need a fading drawable for nonselected tabs.
        Drawable nonselected = getResources().getDrawable(R.drawable.tab_fade);

        // For each one of our tab views.
        for (int i=0; i<tabWidget.getTabCount(); i++) {

            // Get the current tab view.
            FrameLayout tabView = (FrameLayout) tabWidget.getChildTabViewAt(i);

            // Now we need to either set the fade drawable as the foreground, or
            // set it to null depending on whether this tab is selected.
            tabView.setForeground(i == current ? null : nonselected);
        }
    }

    /**
     * A function called when the settings button is pressed.
     *
     * @param button The button view sending the event.
     */
    public void onSettingsButtonPressed(View button) {

        // Open the full screen activity.
        Intent intent = new Intent(this, FullScreenActivity.class);
        startActivity(intent);
    }

    /* Called when a button is pressed. */
    public void onButtonPressed(View button) {

        // Relay the call to the current tab.
        getCurrentTab().onButtonPressed(button.getId());
    }

    /**
     * Convenience method for getting a reference to the current tab.
     *
     * @return The tab that is currently selected.
     */
    public Tab getCurrentTab() {

        // Retrieve the tab host.
        TabHost host = getTabHost();

        // Return the currently selected Tab.
        return (Tab) host.getTabContentView().getChildAt(host.getCurrentTab());
    }

    /**
     * Convenience method for getting a reference to a list of all the tabs.
     *
     * @return A list of reference to all the tabs.
     */
    public List<Tab> getTabs() {

        // Get our only host.
        TabHost tabHost = getTabHost();

        // Retrieve the group that holds all of the children.
        ViewGroup tabs = tabHost.getTabContentView();

        // Create the list we shall return.
        List<Tab> ret = new Vector<Tab>(tabs.getChildCount());

        // Now we should add the children as tabs to our list.
        for (int i=0; i<tabs.getChildCount(); i++) {
            // Every child of the content view is cast to Tab, so any other kind of child throws
            // ClassCastException. A new list is built on each call, so changing it does not affect
            // the host.
            ret.add((Tab) tabs.getChildAt(i));
        }

        // Return the list.
        return ret;
    }
}
