/*
 * Runs the first-run flow and the settings screen: the disclaimer, then the quick start guide,
 * then the skin type and location settings. Each continue press marks one stage as read and
 * rebuilds the screen, and the last press leaves. The activity registers as a ConditionsListener
 * for its whole life, so city and loading changes from ConditionsManager refresh the location
 * label, the spinner and the continue button. The BOX_STYLE intent extra chooses between the boxed
 * and the transparent settings layout.
 */
package com.tallavia.suncoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FullScreenActivity extends Activity implements ChooserView.ChooserListener, ConditionsManager.ConditionsListener, DialogInterface.OnClickListener {
	
	/**
	 * Read once in onCreate; false when there are no extras or the extra is absent.
	 */
	private boolean boxStyle;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        Tools.setLocalizedBackground(this);
        
        // Listen to conditions
        ConditionsManager.addConditionsListener(this);
        
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
        	boxStyle = false;
        } else {
        	boxStyle = extras.getBoolean("BOX_STYLE", false);
        }

        // Update
        update();
    }
    
    /**
     * Starts the spinner animation each time the window gains focus; update covers the case where
     * focus already came before the settings layout was set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	if(hasFocus) {
    		startSpinner();
    	}
    }
    
    private void startSpinner() {
        ImageView spinner = getSpinner();
        if(spinner != null) {
	        AnimationDrawable frameAnimation = (AnimationDrawable) spinner.getDrawable();
	        if(!frameAnimation.isRunning()) {
	        	frameAnimation.start();
	        }
        }
    }

	/**
	 * Replaces the whole content view each time it runs, so the views looked up later depend on
	 * which of the three stages is current.
	 */
	public void update() {
        
        if(!StorageManager.getReadDisclaimer()) {
        	showInfoBox("DISCLAIMER");
        } else if(!StorageManager.getReadQuickstartGuide()) {
        	showInfoBox("QUICK_GUIDE");
        } else {
		
	        // Setup content view
	    	setContentView(boxStyle ? R.layout.settings_box : R.layout.settings_transparent);
	    	
	    	// Setup screen elements
			StyleManager.setFont(getBox());
		
			getSkinTypeHeading().setText(LocalizationManager.getKeyUpperCase("SETTINGS_SKIN_TYPE_HEADER"));
			SkinTypeChooser chooser = getSkinTypeChooser();
			chooser.setValueIndex(ConditionsManager.getSkinTypeIndex());
			chooser.setListener(this);
			updateSkinTypeText();
			
			getLocationHeading().setText(LocalizationManager.getKeyUpperCase("SETTINGS_LOCATION_HEADER"));
			
			setContinueButtonText(LocalizationManager.getKeyUpperCase("SETTINGS_CONTINUE"));
			setLocationButtonText(LocalizationManager.getKeyUpperCase("SETTINGS_SELECT_LOCATION"));
			
			if(hasWindowFocus()) {
				startSpinner();
			}
		
			updateFromConditions();
			
			// The alert appears only when there is no location provider, no latest city, no
			// earlier confirmation and a localized title. Closing it without the positive button
			// leaves the flag unset, so the next update shows it again.
			if(!GeoManager.hasLocationProvider() && GeoManager.getLatestCity() == null && !StorageManager.getBoolean("NO_PROVIDER_ALERTED", false)) {
				boolean hasText = LocalizationManager.hasKey("NO_PROVIDER_TITLE");
				if(hasText) {
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setTitle(LocalizationManager.getKey("NO_PROVIDER_TITLE"));
					dialog.setMessage(LocalizationManager.getKey("NO_PROVIDER_MESSAGE"));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, LocalizationManager.getKey("NO_PROVIDER_BUTTON"), this);
					dialog.show();
				}
			}
        }
	}
	
	/**
	 * Only the positive button is registered with this listener, so this records that the user
	 * confirmed the no-provider alert.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		StorageManager.setBoolean("NO_PROVIDER_ALERTED", true);
	}

	private TextView getLocationHeading() {
		return (TextView) findViewById(R.id.location_heading);
	}

	private TextView getSkinTypeHeading() {
		return (TextView) findViewById(R.id.skintype_heading);
	}

	public View getBox() {
		return findViewById(R.id.box);
	}

    public Button getContinueButton()
    {
    	return (Button) findViewById(R.id.button);
    }
    
    public ImageView getSpinner()
    {
    	return (ImageView) findViewById(R.id.spinner);
    }

	/**
	 * The localization key ends with the chooser's current value, so each skin type needs its own
	 * SETTINGS_SKIN_TYPE_ key.
	 */
	private void updateSkinTypeText() {
		TextView textView = getSkinTypeText();
		String key = "SETTINGS_SKIN_TYPE_" + getSkinTypeChooser().getValue();
		String text = LocalizationManager.getKeyUpperCase(key);
		textView.setText(text);
	}

	private TextView getSkinTypeText() {
		return (TextView) findViewById(R.id.skintype_text);
	}

	private SkinTypeChooser getSkinTypeChooser()
    {
    	return (SkinTypeChooser) findViewById(R.id.skintype_chooser);
    }
	
	/**
	 * Checks for null because the info-box layouts have no location button, yet conditions updates
	 * can still arrive while one is shown. The underline covers the whole text.
	 */
	private void setLocationButtonText(String text) {
		Button locationButton = (Button) findViewById(R.id.location_button);
		if(locationButton != null) {
	        SpannableString res = new SpannableString(text);
	        res.setSpan(new UnderlineSpan(), 0, text.length(), 0);
	        locationButton.setText(res);		
		}
	}

	private void setContinueButtonText(String text) {
		Button continueButton = getContinueButton();
		if(continueButton != null) {
			continueButton.setText(text);
		}
	}
	
	/** Shows the first-run info screen whose texts are looked up with the given key prefix. */
    private void showInfoBox(String key) {
        setContentView(R.layout.first_run_info);     
        StyleManager.setFont(findViewById(R.id.box));

        TextView header = (TextView) findViewById(R.id.heading);
        
        // For the key DISCLAIMER this reads DISCLAIMER_HEADING and, below, DISCLAIMER_TEXT.
        header.setText(LocalizationManager.getKey(key + "_HEADING", true));

        TextWebView text = (TextWebView) findViewById(R.id.text);
        text.text = LocalizationManager.getKey(key + "_TEXT");
        text.updateHTML();

        Button button = (Button) findViewById(R.id.button);
        button.setText(LocalizationManager.getKey("SETTINGS_CONTINUE", true));
    }


	/**
	 * Refreshes the label before storing the index. Storing it notifies the listeners, which
	 * include this activity.
	 */
	@Override
	public void onChooserChanged(ChooserView chooser, Object value, int index) {
		updateSkinTypeText();
		ConditionsManager.setSkinTypeIndex(index);
	}

	public void onPreviousSkintypeButtonPressed(View view) {
		getSkinTypeChooser().previous();
	}

	public void onNextSkintypeButtonPressed(View view) {
		getSkinTypeChooser().next();
	}

	public void onLocationButtonPressed(View view) {
		
		Intent intent = new Intent(this, SearchCityActivity.class);
		startActivity(intent);
	}

	/**
	 * Each press moves one stage: it marks the disclaimer read, then the guide read, and only
	 * after both calls exit.
	 */
	public void onContinueButtonPressed(View view) {
		if(!StorageManager.getReadDisclaimer()) {
			StorageManager.setReadDisclaimer(true);
			update();
		} else if(!StorageManager.getReadQuickstartGuide()) {
			StorageManager.setReadQuickstartGuide(true);
			update();
		} else {
			exit();
		}
	}
	
    public void exit() {

		// Launch tabs on exit only when this activity is the task root
		if (isTaskRoot()) {
			Intent tabsIntent =  new Intent(this, TabsActivity.class);
			startActivity(tabsIntent);
		}        				
		finish();
	}
	
	/**
	 * Removes the listener both here and in onDestroy; Vector.remove on a listener that is no
	 * longer present does nothing, so the second call does no harm.
	 */
	@Override
    public void finish() {
    	super.finish();
    	// Remove conditions listening
        ConditionsManager.removeConditionsListener(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Remove conditions listening, also when destroyed without finishing
		ConditionsManager.removeConditionsListener(this);
	}

	@Override
	public void onConditionsUpdated() {
		updateFromConditions();
	}
	
	/**
	 * A city with an empty description is shown with the localized current-place label instead of
	 * blank text.
	 */
	private void updateFromConditions() {
		
		// Set selected city
		GeoManager.City selectedCity = ConditionsManager.getSelectedCity();
		if(selectedCity == null) {
			setLocationButtonText(LocalizationManager.getKeyUpperCase("SETTINGS_SELECT_LOCATION"));
		}
		else {
			String description = selectedCity.getDescription();
			if(description.length() == 0) {
				setLocationButtonText(LocalizationManager.getKeyUpperCase("SEARCH_CITY_CURRENT_PLACE"));
			}
			else {
				setLocationButtonText(description);
			}
		}
		
		final ImageView spinner = getSpinner();
		if(spinner != null) {
		
			// The continue button is disabled and the spinner shown while any city, weather or UV
			// request is loading. The spinner null check skips this on the info-box screens, and
			// the continue button is assumed present whenever the spinner is.
			boolean enabled = ConditionsManager.isLoadingCity() == false && ConditionsManager.isLoadingWeather() == false && ConditionsManager.isLoadingUV() == false; 
			
			Button continueButton = getContinueButton();
			continueButton.setEnabled(enabled);
			
			spinner.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
		}
	}	
}
