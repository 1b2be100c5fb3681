/*
 * Applies font-size and brightness steps from the display settings panel to the reader and saves
 * preferences; theme, line spacing, page-turn and mode changes are ignored.
 */
package com.obletec.bplusc.reader.paper;

import android.view.WindowManager;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PageChangeListener;
import com.obletec.bplusc.reader.ReaderButton;

class ReaderSettingListener  implements PageChangeListener {
final MnPaperReader reader;
	
	ReaderSettingListener(MnPaperReader mnPaperReader){
		reader = mnPaperReader;
	}
	@Override
	public void onFontChange(ReaderButton msgType) {
		adjustFontSize(msgType);
	}
	/**
	 * Adjust font size
	 * @param msgType
	 */
	private void adjustFontSize(ReaderButton msgType) {
		switch (msgType) {
		case FONTINCREASE:
			// The font level stays within 1 to 5: an increase at 5 stays 5, a decrease at 1 stays
			// 1.
			if (reader.fontLevel >= 5) {
				reader.fontLevel = 5;
			} else {
				reader.fontLevel++;
			}
			reader.applyFontLevel();
			break;
        case FONTDECREASE:
			if (reader.fontLevel <= 1) {
				reader.fontLevel = 1;
			} else {
				reader.fontLevel--;
			}
			reader.applyFontLevel();
			break;
		default:
			break;
		}
		// Set the font to save
		ReaderPreferences.commit();
	}

	@Override
	public void onBrightnessChange(ReaderButton msgType) {
		adjustBrightness(msgType);
	}
	
	/**
	 * Adjust the brightness;
	 * @param msgType
	 */
	private void adjustBrightness(ReaderButton msgType) {
		// Each step starts from the saved value, not the reader's field, so the saved setting
		// drives every change.
		reader.brightness = ReaderPreferences.getSettingNight();
		WindowManager.LayoutParams oldLp = reader.getWindow().getAttributes();
		switch (msgType) {
		case LIGHTUP:
			// Steps of 30 within 30 to 255: 240 goes up to 255, and 50 goes down to 30 because 20
			// is at or below 30; the window brightness is the value over 255, so 255 gives 1.0.
			if (reader.brightness + 30 >= 255) {
				reader.brightness = 255;
			} else {
				reader.brightness += 30;
			}
			reader.updateBrightnessButtons();
			oldLp.screenBrightness = reader.brightness
					/ 255.0F;
			reader.getWindow().setAttributes(oldLp);
			// Set brightness for preferences
			ReaderPreferences.setSettingNight(reader.brightness);
			break;
		case LIGHTDOWN:
			if (reader.brightness - 30 <= 30) {
				reader.brightness = 30;
			} else {
				reader.brightness -= 30;
			}
			reader.updateBrightnessButtons();
			oldLp.screenBrightness = reader.brightness
					/ 255.0F;
			reader.getWindow().setAttributes(oldLp);
			ReaderPreferences.setSettingNight(reader.brightness);
			break;
		default:
			break;
		}
		// commit runs for every message type, even ones that change nothing.
		ReaderPreferences.commit();
	}

	@Override
	public void onThemeChange(ReaderButton msgType) {
		
	}

	@Override
	public void onLineSpacingChange(ReaderButton msgType) {
		
	}

	@Override
	public void onPageTurnChange(ReaderButton msgType) {
		
	}

	@Override
	public void onModeChange(ReaderButton msgType) {
		
	}
}
