/*
 * Builds a reading-settings panel where the user picks day or night mode, one of five typefaces,
 * one of five text sizes and a screen brightness. onCreateView inflates the layout, reads the
 * saved night-mode and size choices from Prefs to highlight them, and wires the click handlers.
 * Each choice is saved to the shared preferences and passed on: night mode and size go to the host
 * activity through FragmentMenuCallBack, which onAttach sets, while a typeface goes to the
 * CustomCenterListener singleton. Every click handler does nothing beyond recoloring unless that
 * callback is set.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.baker.BakerDroidView;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.util.Prefs;

/**
 * onCreateView registers this object only for the five size buttons, so its seek bar and
 * checked-change methods run only if other code registers it on those widgets.
 */
public class SliderFragmentMenu extends Fragment implements
		SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private RecyclerView.Adapter mAdapter;
	private FragmentMenuCallBack mMenuCallback;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView recyclerView;
	private int brightness;
	private float mCurrentBrightness;
	private BakerDroidView mBaker = null;
	/**
	 * Last seek bar value, never below 20 once a change has arrived; onStopTrackingTouch applies
	 * and saves it.
	 */
	int progressValue = 0;
	/**
	 * Created in onCreateView, so every handler that reads or writes preferences relies on the
	 * view having been built first.
	 */
	private Prefs mPrefs;

	private RadioButton buttonFontSize1;
	private RadioButton buttonFontSize2;
	private RadioButton buttonFontSize3;
	private RadioButton buttonFontSize4;
	private RadioButton buttonFontSize5;
	
	private View buttonDay;
	private View buttonNight;
	private View buttonFontDefault;
	private View buttonFontAndada;
	private View buttonFontLato;
	private View buttonFontLora;
	private View buttonFontRaleway;
	
	
	
	private ImageView imgDay;
	private TextView lblDay;
	private ImageView imgNight;
	private TextView lblNight;
	private TextView lblDefault;
	private TextView lblAndada;
	private TextView lblLato;
	private TextView lblLora;
	private TextView lblRaleway;
	
	
	/**
	 * Saved size key read once when the view is built; the default textSizeThree checks the third
	 * radio button.
	 */
	private String fontsize;
	/**
	 * Saved night-mode flag, read once to choose the initial toggle highlight and background.
	 */
	private boolean nightmode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.fragment_fontsmode2, container, false);
		buttonDay = view.findViewById(R.id.buttonDay);
		
		buttonNight = view.findViewById(R.id.buttonNight);
		buttonFontDefault = view.findViewById(R.id.buttonDefault);
		buttonFontAndada = view.findViewById(R.id.buttonAndada);
		buttonFontLato = view.findViewById(R.id.buttonLato);
		buttonFontLora = view.findViewById(R.id.buttonLora);
		buttonFontRaleway = view.findViewById(R.id.buttonRaleway);
		
		
		lblDay = view.findViewById(R.id.lblDay);
		imgDay = view.findViewById(R.id.imgDay);
		
		lblNight = view.findViewById(R.id.lblNight);
		imgNight = view.findViewById(R.id.imgNight);
		
		lblDefault = view.findViewById(R.id.lblDefault);
		lblAndada = view.findViewById(R.id.lblAndada);
		lblLato = view.findViewById(R.id.lblLato);
		lblLora = view.findViewById(R.id.lblLora);
		lblRaleway = view.findViewById(R.id.lblRaleway);
		
		
		// Preferences are read before any handler is wired, so the first highlights show the last
		// saved state.
		mPrefs = new Prefs(this.getActivity());
		fontsize = mPrefs.getPreferences().getString("fontsMenuFontSize",
				"textSizeThree");
		nightmode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode",
				false);

		// Only this initial pass sets the container background; setDay and setNight recolor the
		// toggles alone.
		if (nightmode) {
			setNight();
			LinearLayout linearLayout = view.findViewById(R.id.containerView);
			linearLayout.setBackgroundColor(getResources().getColor(R.color.nightmode_color));
					
		} else {
			setDay();
			LinearLayout linearLayout = view.findViewById(R.id.containerView);
			linearLayout.setBackgroundColor(getResources().getColor(R.color.back_default_color));
		}
		// setFontColor reads currentFont itself, with "Default" when nothing is saved, so no font
		// field is needed here.
		setFontColor();
		
		
		// The toggle is highlighted at once, but the host is told and the flag saved only when a
		// callback is attached.
		buttonDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setDay();
				if (mMenuCallback != null) {
					mMenuCallback.onFontMenuHasChangeNightMode(false);
					mPrefs.getPreferences().edit().putBoolean("fontsMenuNightMode", false).apply();
				}
			}
		});
		
		buttonNight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				setNight();
				if (mMenuCallback != null) {
					mMenuCallback.onFontMenuHasChangeNightMode(true);
					mPrefs.getPreferences().edit().putBoolean("fontsMenuNightMode", true).apply();
					
				}
			}
		});
		
		// Each typeface handler saves the name under currentFont, sends it through the
		// CustomCenterListener singleton instead of the activity callback, then recolors labels;
		// apply updates the in-memory preferences at once, so setFontColor reads back the new
		// name.
		buttonFontDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuCallback != null) {
					mPrefs.getPreferences().edit().putString("currentFont", "Default").apply();
					CustomCenterListener.getInstance().fontSelected("Default");
					setFontColor();
				}
			}
		});
		
		buttonFontAndada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuCallback != null) {
					mPrefs.getPreferences().edit().putString("currentFont", "Andada").apply();
					CustomCenterListener.getInstance().fontSelected("Andada");
					setFontColor();
				}
			}
		});
		
		buttonFontLato.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuCallback != null) {
					mPrefs.getPreferences().edit().putString("currentFont", "Lato").apply();
					CustomCenterListener.getInstance().fontSelected("Lato");
					setFontColor();
				}
			}
		});
		
		buttonFontLora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuCallback != null) {
					// commit writes synchronously here, whereas the first three typefaces use
					// apply; in both cases setFontColor then sees the new value.
					mPrefs.getPreferences().edit().putString("currentFont", "Lora").commit();
					CustomCenterListener.getInstance().fontSelected("Lora");
					setFontColor();
				}
			}
		});
		
		buttonFontRaleway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuCallback != null) {
					mPrefs.getPreferences().edit().putString("currentFont", "Raleway").commit();
					CustomCenterListener.getInstance().fontSelected("Raleway");
					setFontColor();
				}
			}
		});
		
		

		
		// All five size buttons share this fragment's onClick, which tells them apart by identity.
		buttonFontSize1 = view.findViewById(R.id.button_fontsize1);
		buttonFontSize2 = view.findViewById(R.id.button_fontsize2);
		buttonFontSize3 = view.findViewById(R.id.button_fontsize3);
		buttonFontSize4 = view.findViewById(R.id.button_fontsize4);
		buttonFontSize5 = view.findViewById(R.id.button_fontsize5);

		buttonFontSize1.setOnClickListener(this);
		buttonFontSize2.setOnClickListener(this);
		buttonFontSize3.setOnClickListener(this);
		buttonFontSize4.setOnClickListener(this);
		buttonFontSize5.setOnClickListener(this);
		
		
		// A saved key outside the five known values leaves every size button unchecked.
		switch (fontsize) {
			case "textSizeOne":				buttonFontSize1.setChecked(true);				break;
			case "textSizeTwo":				buttonFontSize2.setChecked(true);				break;
			case "textSizeThree":			buttonFontSize3.setChecked(true);				break;
			case "textSizeFour":			buttonFontSize4.setChecked(true);				break;
			case "textSizeFive":			buttonFontSize5.setChecked(true);				break;
		}

		return view;
	}
	
	
	/**
	 * Accent filter and primary_dark label for the day toggle, dark gray for the night toggle;
	 * setNight below is the mirror image.
	 */
	private void setDay(){
		imgDay.setColorFilter(Color.parseColor("#3C998D"));
		lblDay.setTextColor(getResources().getColor(R.color.primary_dark));
		imgNight.setColorFilter(getResources().getColor(android.R.color.darker_gray));
		lblNight.setTextColor(getResources().getColor(android.R.color.darker_gray));
	}
	
	private void setNight(){
		imgNight.setColorFilter(Color.parseColor("#3C998D"));
		lblNight.setTextColor(getResources().getColor(R.color.primary_dark));
		imgDay.setColorFilter(getResources().getColor(android.R.color.darker_gray));
		lblDay.setTextColor(getResources().getColor(android.R.color.darker_gray));
	}
	
	
	/**
	 * For each of the five known names exactly one label gets primary_dark and the other four dark
	 * gray; any other name changes no label.
	 */
	private void setFontColor(){
		
		String fontName = mPrefs.getPreferences().getString("currentFont", "Default");
		

		if(fontName.equals("Default")){
			lblDefault.setTextColor(getResources().getColor(R.color.primary_dark));
			lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
		if(fontName.equals("Andada")){
			lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblAndada.setTextColor(getResources().getColor(R.color.primary_dark));
			lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
		if(fontName.equals("Lato")){
			lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLato.setTextColor(getResources().getColor(R.color.primary_dark));
			lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
		if(fontName.equals("Lora")){
			lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLora.setTextColor(getResources().getColor(R.color.primary_dark));
			lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
		if(fontName.equals("Raleway")){
			lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
			lblRaleway.setTextColor(getResources().getColor(R.color.primary_dark));
		}
	}
	

	/**
	 * A host that does not implement FragmentMenuCallBack fails attachment with a
	 * ClassCastException, so every host of this menu must implement it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mMenuCallback = (FragmentMenuCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement FragmentCallbacks.");
		}
	}

	/**
	 * Clamps low values, so progress 5 stores 20 and 120 stores 120; nothing is applied until the
	 * touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		if(progresValue <=20){
			progressValue = 20;
		}else{
			progressValue = progresValue;	
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		 // Applies the value to the system setting and the window, then saves it under
		 // fontsmenuBrightNess.
		 changeBrightnessScreenWindow(progressValue);
		 mPrefs.getPreferences().edit().putInt("fontsmenuBrightNess", progressValue).commit();
	}

	/**
	 * Same effect as the day and night buttons without recoloring them: tells the host and commits
	 * the flag.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mMenuCallback != null) {
			mMenuCallback.onFontMenuHasChangeNightMode(isChecked);
			mPrefs.getPreferences().edit().putBoolean("fontsMenuNightMode", isChecked).commit();
		}
		
	}

	/**
	 * Implemented by the host activity; onFontMenuHasChange receives one of the size keys
	 * textSizeOne to textSizeFive, while typeface changes bypass this interface.
	 */
	public interface FragmentMenuCallBack {
		void onFontMenuHasChangeNightMode(boolean nightMode);
		void onFontMenuHasChange(String fontName);
	}

	/**
	 * Each match tells the host the size key and commits it under fontsMenuFontSize, the key
	 * onCreateView reads back to check a button.
	 */
	@Override
	public void onClick(View v) {

		if(v == buttonFontSize1){
			if (mMenuCallback != null) {
				mMenuCallback.onFontMenuHasChange("textSizeOne");
				mPrefs.getPreferences().edit().putString("fontsMenuFontSize", "textSizeOne").commit();
			}
		}

		if(v == buttonFontSize2){
			if (mMenuCallback != null) {
				mMenuCallback.onFontMenuHasChange("textSizeTwo");
				mPrefs.getPreferences().edit().putString("fontsMenuFontSize", "textSizeTwo").commit();
			}
		}

		if(v == buttonFontSize3){
			if (mMenuCallback != null) {
				mMenuCallback.onFontMenuHasChange("textSizeThree");
				mPrefs.getPreferences().edit().putString("fontsMenuFontSize", "textSizeThree").commit();
			}
		}

		if(v == buttonFontSize4){
			if (mMenuCallback != null) {
				mMenuCallback.onFontMenuHasChange("textSizeFour");
				mPrefs.getPreferences().edit().putString("fontsMenuFontSize", "textSizeFour").commit();
			}
		}

		if(v == buttonFontSize5){
			if (mMenuCallback != null) {
				mMenuCallback.onFontMenuHasChange("textSizeFive");
				mPrefs.getPreferences().edit().putString("fontsMenuFontSize", "textSizeFive").commit();
			}
		}


	}
	
	/**
	 * Sets both the system-wide brightness setting and this window's own override; writing
	 * Settings.System needs the write-settings permission, and getActivity must be non-null, so
	 * the fragment has to be attached.
	 */
	private void changeBrightnessScreenWindow(int brightnessValue){
	    Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
	    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
	    // Scales from 0 to 255 into the 0 to 1 window range using the field, not brightnessValue. For
	    // example, 255 gives 1.0 and the floor of 20 gives about 0.078.
	    layout.screenBrightness = progressValue / 255.0F;
	    getActivity().getWindow().setAttributes(layout);
	  }
}
