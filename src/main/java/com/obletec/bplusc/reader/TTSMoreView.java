/*
 * Text-to-speech panel for the reader: it inflates its layout into itself, keeps references to the
 * play button, the speed bar, the voice and engine radios and the hint texts, and paints them from
 * ThemeResources. Clicks go to three listener objects built with this view, and each one serves
 * several widgets that carry ReaderButton tags; speed changes go to a SpeedSeekListener. The
 * reader pushes state back through the public setters, many of which are alternate names for a few
 * core methods. The not-installed hints are recomputed from ReaderPreferences and PluginUtils when
 * the more panel opens or closes, on switching to the local voice, and on refresh.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.paper.MarqueeText;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.TTSTextSwitcher;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * TTS control panel: play button, speed bar and voice settings.
 */
public class TTSMoreView extends RelativeLayout {

    private Context context;
    protected SpeedChangeListener controlListener;
    private ImageButton playButton;
    private RelativeLayout playButtonLayout;
    private TextView playStatusText;
    protected SeekBar seekBar;
    /**
     * Null until setMoreListener or setItemActionListener is called.
     */
    TtsItemActionListener moreListener;

    private RadioButton femaleVoiceRadio;
    private RadioButton maleVoiceRadio;
    private RadioButton localVoiceRadio;
    private RadioButton onlineVoiceRadio;
    private TextView voiceTypeText;
    private TextView slowSpeedText;
    private TextView fastSpeedText;
    private TextView speedText;
    private MarqueeText marqueeText;
    private TextView onlineVoiceText;
    private LinearLayout moreLayout;
    private ImageView moreButton;
    private TextView maleNotInstalledText;
    private TextView femaleNotInstalledText;
    private TTSTextSwitcher textSwitcher;
    /**
     * Each of these three listeners is built with this view and is attached to several widgets at
     * the end of initView.
     */
    private View.OnClickListener voiceClickListener = new TtsItemClickListener(this);
    private View.OnClickListener playClickListener = new TtsItemSelectListener(this);
    private View.OnClickListener ttsModeClickListener = new TtsItemToggleListener(this);

    /**
     * All three constructors end in initView, so every widget field is assigned before any public
     * method can run.
     */
    public TTSMoreView(Context context) {
        super(context);
        initView(context);
    }

    public TTSMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TTSMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Initialize view, inflate layout and initialize widgets.
     * 
     * @param context Context
     */
    private void initView(Context context) {
        this.context = context;
        // Inflating with this view as root puts the layout's children directly under this
        // RelativeLayout, so findViewById on this view finds them.
        LayoutInflater flater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flater.inflate(R.layout.bottombar_tts_layout, this);
        playButtonLayout = (RelativeLayout)findViewById(R.id.tts_item_playbtn);
        seekBar = (SeekBar)this.findViewById(R.id.seek_control_panel_seekbar);
        playButton = (ImageButton)this.findViewById(R.id.tts_play);
        playStatusText = (TextView)this.findViewById(R.id.tts_play_status_text);
        marqueeText = (MarqueeText)findViewById(R.id.marquee_textview);
        // 添加文字切换效果
        textSwitcher = (TTSTextSwitcher)findViewById(R.id.switch_textview);
        // The switcher is made visible and initialised only inside MnPaperReader; elsewhere it
        // keeps the visibility the layout gives it and init is not called.
        if (this.context instanceof MnPaperReader) {
            textSwitcher.setVisibility(View.VISIBLE);
            textSwitcher.init(this.context);
        }

        femaleVoiceRadio = (RadioButton)findViewById(R.id.tts_voice_choise_female);
        maleVoiceRadio = (RadioButton)findViewById(R.id.tts_voice_choise_male);
        localVoiceRadio = (RadioButton)findViewById(R.id.tts_local_voice);
        onlineVoiceRadio = (RadioButton)findViewById(R.id.tts_online_voice);
        slowSpeedText = (TextView)findViewById(R.id.reader_textview_speed_slow);
        fastSpeedText = (TextView)findViewById(R.id.reader_textview_speed_fast);
        speedText = (TextView)findViewById(R.id.tts_textview_speed);
        voiceTypeText = (TextView)findViewById(R.id.reader_textview_voice_type);
        onlineVoiceText = (TextView)findViewById(R.id.reader_textview_voice_online);
        moreButton = (ImageView)findViewById(R.id.reader_tts_more);
        moreLayout = (LinearLayout)findViewById(R.id.reader_tts_more_linearlayout);
        maleNotInstalledText = (TextView)findViewById(R.id.setting_tts_male_no_install_text);
        femaleNotInstalledText = (TextView)findViewById(R.id.setting_tts_female_no_install_text);
        // The bar runs from 0 to 80 and the stored speed is offset by 10, so speeds 10 to 90 fit
        // onto it; for example, a stored speed of 50 shows as progress 40.
        seekBar.setMax(80);
        int progress = ReaderPreferences.getTtsVoiceSpeed() - 10;
        seekBar.setProgress(progress);
        // The seek listener is attached only after the initial setProgress, so loading the saved
        // speed does not report a change.
        setupSeekBar();
        // Android 2.1 (API 7)：单独设置SeekBar的左右内边距
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            seekBar.setPadding(
                (int)getResources().getDimension(R.dimen.seek_bar_padding_left),
                0,
                (int)getResources().getDimension(R.dimen.seek_bar_padding_right),
                0);
        }

        // Each widget carries a ReaderButton tag; the play layout and the play button share both
        // tag and listener.
        femaleVoiceRadio.setTag(ReaderButton.VOICE_FEMALE);
        maleVoiceRadio.setTag(ReaderButton.VOICE_MALE);
        localVoiceRadio.setTag(ReaderButton.TTS_LOCAL);
        onlineVoiceRadio.setTag(ReaderButton.TTS_ONLINE);
        playButtonLayout.setTag(ReaderButton.TTSPLAYBUTTON);
        playButton.setTag(ReaderButton.TTSPLAYBUTTON);
        moreButton.setTag(ReaderButton.TTSMOREBUTTON);
        localVoiceRadio.setOnClickListener(ttsModeClickListener);
        onlineVoiceRadio.setOnClickListener(ttsModeClickListener);
        playButtonLayout.setOnClickListener(playClickListener);
        playButton.setOnClickListener(playClickListener);
        moreButton.setOnClickListener(playClickListener);
        femaleVoiceRadio.setOnClickListener(voiceClickListener);
        maleVoiceRadio.setOnClickListener(voiceClickListener);
        // applyTheme dereferences the text and radio fields, so it has to come after all the
        // lookups above.
        applyTheme();
    }
    
    /**
     * Sends an analytics event through TrackManager, using the context this view was built with.
     */
    final void reportEvent(String event, String label) {
        TrackManager.getInstance().onEvent(context, event, label);
    }
    
    /**
     * Initialize the SeekBar for speed adjusting.
     */
    protected void setupSeekBar(){
        // A max of 80 matches the offset of 10 used when loading and in setVoiceConfig, which
        // gives speeds 10 to 90.
        seekBar.setMax(80);
        seekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this));
    }
    
    /**
     * Update textSwitcher progress.
     */
    public void updateTextSwitcher(float rate,int processId ,int idx ,int chunkcnt){
    	// The arguments go to the switcher unchanged; outside MnPaperReader, initView never
    	// initialised the switcher.
    	textSwitcher.updateProgress(rate, processId, idx, chunkcnt);
    }
    /**
     * Set the item action listener.
     * 
     * @param moreListener
     */
    public void setMoreListener(TtsItemActionListener moreListener) {
        this.moreListener = moreListener;
    }
    
    /**
     * Set speed change listener for speed adjust.
     * 
     * @param controlListener the listener to set.
     */
    public void setControlListener(SpeedChangeListener controlListener) {
        this.controlListener = controlListener;
    }
    
    /**
     * Check the radio button of the given voice.
     * 
     * @param voice
     */
    public void selectVoice(ReaderButton voice){
        // Both radios are cleared first, so any value other than VOICE_FEMALE or VOICE_MALE leaves
        // neither one checked.
        femaleVoiceRadio.setChecked(false);
        maleVoiceRadio.setChecked(false);
        switch(voice){
            case VOICE_FEMALE:
                femaleVoiceRadio.setChecked(true);
                break;
            case VOICE_MALE:
                maleVoiceRadio.setChecked(true);
                break;
            default:
                break;
        }
    }
    
    /**
     * 设置文字切换控件的文字内容
     * @param title 文字标题
     */
    public void setSwitchText(String title){
    	textSwitcher.setSwitchText(title);
    }
    
    /**
     * Switch voice mode,add the online and local control 
     * 
     * @param voiceFlag true  online   false  local
     */
    public void switchVoiceMode(boolean voiceFlag){
	if (voiceFlag) {
	    // Without a network, the online request only shows a toast; both radios keep their
	    // previous state.
	    if (NetworkManager.getInstance(context).isNetworkAvailable() == false) {
            Toast.makeText(context, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
		} else {
		    // Online mode changes only the radios; the not-installed hints stay as they were.
		    onlineVoiceRadio.setClickable(true);
            onlineVoiceRadio.setChecked(true);
            localVoiceRadio.setChecked(false);
		}
	} else {
	    localVoiceRadio.setClickable(true);
        onlineVoiceRadio.setChecked(false);
        localVoiceRadio.setChecked(true);
        // Hints are recomputed from ReaderPreferences, so they follow the saved mode rather than
        // the radio just checked.
        updateNotInstalledHints();
	}
        
    }

    /**
     * Update play status according to given argument.
     * 
     * @param playIcon true - display pause icon; false - display play icon and clicking-to-play text.
     * @param playText true - display loading text; false - display playing text.
     * @param isSpeak not used.
     */
    public void updatePlayState(boolean playIcon, boolean playText, boolean isSpeak) {
        // (true, true) gives the pause icon with the loading text, (true, false) the pause icon
        // with the playing text, and (false, either) the play icon with the click-to-play text.
        if (playIcon) {
            playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_btn_pause));
            if(playText) {
                playStatusText.setText(R.string.tts_voice_loading);
            } else {
                playStatusText.setText(R.string.tts_voice_isplaying);
            }
        } else {
            playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_btn_play));
            playStatusText.setText(R.string.tts_voice_clicktoplay);
        }
    }

    /**
     * Show more settings panel.
     */
    public void showMorePanel(){
        // The more panel and the more button are shown in turn: opening the panel hides the
        // button, and hideMorePanel does the reverse.
        moreLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        updateNotInstalledHints();
    }
    
    /**
     * Check the radio button of the given TTS engine.
     * 
     * @param operation
     */
	public void selectTtsEngine(ReaderButton operation) {
		// Works like selectVoice: both engine radios are cleared, then at most one is checked.
		localVoiceRadio.setChecked(false);
		onlineVoiceRadio.setChecked(false);
		switch (operation) {
		case TTS_LOCAL:
			localVoiceRadio.setChecked(true);
			break;
		case TTS_ONLINE:
			onlineVoiceRadio.setChecked(true);
			break;
		default:
            break;
		}
	}
	
	/**
	 * Shows text on the switcher directly, whereas setSwitchText sets its title; both hand the
	 * text to TTSTextSwitcher.
	 */
	public void showSwitchText(String text){
    	textSwitcher.showSwitchText(text);
    }
	/**
	 * 设置语速分割线和语速布局是否可见
	 * @param visible true为可见，false为隐藏
	 */
	public void setSpeedLayoutVisible(boolean visible){
		// After this call, either the speed rows and status text are visible or the switcher is,
		// never both, so only one status area is on screen.
		if(visible){
			((RelativeLayout)findViewById(R.id.textview_speed)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.tts_speed_layout)).setVisibility(View.VISIBLE);
			playStatusText.setVisibility(View.VISIBLE);
			textSwitcher.setVisibility(View.GONE);
		}else{
			((RelativeLayout)findViewById(R.id.textview_speed)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.tts_speed_layout)).setVisibility(View.GONE);
			playStatusText.setVisibility(View.GONE);
			textSwitcher.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Icon-only update for use with the switcher: needIcon picks the pause or play icon, and with
	 * the pause icon isSpeak also puts the loading text on the switcher; playStatusText is left
	 * alone in both branches.
	 */
	public void setPlayingState(boolean needIcon, boolean isSpeak, boolean needText) {
        if(needIcon){  
            playButton.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.tts_btn_pause));
            if(isSpeak) {
                showSwitchText(getResources().getString(R.string.tts_voice_loading));
            }
        }else{
            playButton.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.tts_btn_play));
        }
    }

    /**
     * Hide more settings panel.
     */
    public void hideMorePanel(){
        moreLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        updateNotInstalledHints();
    }
    
    public void updateNotInstalledHints() {
        // Online voices need no local plug-in, so both hints are hidden. In local mode, each hint
        // is visible only when PluginUtils reports its voice resource missing. INVISIBLE keeps the
        // hints' space, so the radios do not shift.
        boolean isOnline = ReaderPreferences.isTtsVoiceOnline();
        if(isOnline){
            maleNotInstalledText.setVisibility(View.INVISIBLE);
            femaleNotInstalledText.setVisibility(View.INVISIBLE);
        }else {
            if(PluginUtils.isMaleTtsResourceExists()) {
                maleNotInstalledText.setVisibility(View.INVISIBLE);
            }else {
                maleNotInstalledText.setVisibility(View.VISIBLE);
            }
            
            if(PluginUtils.isFemaleTtsResourceExists()) {
                femaleNotInstalledText.setVisibility(View.INVISIBLE);
            }else {
                femaleNotInstalledText.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Apply theme to view.
     */
    public void applyTheme() {
        // Colours and drawables are fetched from ThemeResources on each call, so calling this
        // after a theme switch repaints the panel; the play button and the seek bar are not themed
        // here.
        playStatusText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
        
        slowSpeedText.setTextColor(ThemeResources.getColor(R.color.tts_text_color));
        fastSpeedText.setTextColor(ThemeResources.getColor(R.color.tts_text_color));
        speedText.setTextColor(ThemeResources.getColor(R.color.tts_text_color));
        voiceTypeText.setTextColor(ThemeResources.getColor(R.color.tts_text_color));
        onlineVoiceText.setTextColor(ThemeResources.getColor(R.color.tts_text_color));
        femaleVoiceRadio.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_radiobtn_female));
        maleVoiceRadio.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_radiobtn_male));
        femaleVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
        maleVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
        localVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
        onlineVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    }

    /**
     * Alias of setMoreListener; the methods below up to setVoiceConfig are likewise thin aliases
     * of the core methods above.
     */
    public void setItemActionListener(TtsItemActionListener listener) {
        setMoreListener(listener);
    }

    /**
     * Alias of updatePlayState, as is updateState below.
     */
    public void updatePlayButton(boolean playIcon, boolean playText, boolean isSpeak) {
        updatePlayState(playIcon, playText, isSpeak);
    }

    public void updateState(boolean playIcon, boolean playText, boolean isSpeak) {
        updatePlayState(playIcon, playText, isSpeak);
    }

    /**
     * true for the online voice, false for the local one.
     */
    public void setOnlineMode(boolean online) {
        switchVoiceMode(online);
    }

    /**
     * show and showMoreOptions only open the more panel; they do not change this view's own
     * visibility.
     */
    public void show() {
        showMorePanel();
    }

    public void showMoreOptions() {
        showMorePanel();
    }

    /**
     * true opens the more panel and false closes it; both paths recompute the not-installed hints.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            showMorePanel();
        } else {
            hideMorePanel();
        }
    }

    /**
     * A voice plug-in or the network changed: the not-installed hints are worked out again.
     */
    public void refresh() {
        updateNotInstalledHints();
    }

    public void refreshPanel() {
        updateNotInstalledHints();
    }

    /**
     * refreshView and updateUIResource only reapply the theme.
     */
    public void refreshView() {
        applyTheme();
    }

    public void updateUIResource() {
        applyTheme();
    }

    /**
     * setContentText sets the switcher title, while setPlayingText below shows text on it.
     */
    public void setContentText(String text) {
        setSwitchText(text);
    }

    public void setPlayingText(String text) {
        showSwitchText(text);
    }

    /**
     * Checks the radio button of the given engine, TTS_LOCAL or TTS_ONLINE.
     */
    public void resetVoiceMode(ReaderButton engine) {
        selectTtsEngine(engine);
    }

    public void selectSource(ReaderButton engine) {
        selectTtsEngine(engine);
    }

    /**
     * resetVoiceMode, selectSource and this method all check one engine radio through
     * selectTtsEngine.
     */
    public void setButtonState(ReaderButton engine) {
        selectTtsEngine(engine);
    }

    /**
     * Shows the speed of the given voice settings on the speed bar (speeds 10 to 90).
     */
    public void setVoiceConfig(TtsVoiceConfig config) {
        // A null config leaves the bar unchanged. The speed is clamped to 10–90 before the offset,
        // so 95 gives progress 80, 5 gives 0 and 35 gives 25; once a listener is attached,
        // setProgress reports a changed value to it with fromUser false.
        if (config != null) {
            seekBar.setProgress(Math.max(0, Math.min(80, config.getSpeed() - 10)));
        }
    }
}
