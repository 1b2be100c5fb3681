/*
 * Forwards each reader settings button event to the LocalBookReader given at construction, usually
 * passing the button straight through. Two handlers do more: the day/night handler works out the
 * new mode from the stored theme, and the page-turn handler can also switch to day mode.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PageChangeListener;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * 本地书籍阅读器页面设置监听
 */
class LocalBookReaderListener implements PageChangeListener
{

    /**
     * 本地阅读器
     */
    final LocalBookReader reader;

    /**
     * 构造器
     * 
     * @param reader 本地阅读器
     */

    LocalBookReaderListener(LocalBookReader reader)
    {
        this.reader = reader;
    }

    /** A font family was picked from the font list. */
    public void onPageLayoutChanged(ReaderButton button)
    {
        reader.applyFontFamily(button);
    }

    /** The day/night button: switches to the other mode. */
    @Override
    public void onModeChange(ReaderButton button)
    {
        // The new mode is the inverse of the preference read now, so the toggle relies on the
        // preference matching the mode on screen.
        reader.setNightMode(!ReaderPreferences.isNightTheme());
    }

    @Override
    public void onFontChange(ReaderButton button)
    {
        reader.changeFontSize(button);
    }

    @Override
    public void onBrightnessChange(ReaderButton button)
    {
        reader.changeBrightness(button);
    }

    @Override
    public void onLineSpacingChange(ReaderButton button)
    {
        reader.applyLineSpacing(button);
    }

    @Override
    public void onPageTurnChange(ReaderButton button)
    {
        reader.setFlipAnimation(button);

        /*
         * 当夜间模式开启的时候，选择日间模式的同时，调用外部皮肤改变
         */
        if (ReaderPreferences.isNightTheme() && reader.setNightMode(false))
        {
            // The && short-circuits: in day theme setNightMode is not called at all. The broadcast
            // goes out only when the theme was night and setNightMode(false) returned true.
            LocalBookReader.instance.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
        }
    }

    @Override
    public void onThemeChange(ReaderButton button)
    {
        reader.setTheme(button);
    }

}
