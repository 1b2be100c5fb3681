/*
 * Holds the reader's settings, sign-in state and stored credentials as key/value entries, reached
 * through static accessors so any code can read or change them without an instance. load opens the
 * file and builds the one shared editor, and it must come before any setter has an effect; a few
 * getters throw until then. The account number and password are stored encrypted with a fixed
 * local storage key, and migrateCredentials moves values written under a channel-specific key onto
 * that key. Values a setter stages stay invisible to the getters until a commit writes them. The
 * closing group mostly forwards to the earlier accessors under other names, so both names share
 * one key.
 */
package com.obletec.bplusc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.httpservice.crypto.Crypto;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;

/**
 * Static store over the private "CMReader" SharedPreferences file. While prefs is null, that is
 * before load, getters fall back to a fixed default. Most setters only stage values on one shared
 * editor, and those values reach storage only on commit(). Some setters commit by themselves (for
 * example setLastLoginType, setSkinMode, setGuestId, setFlippingMode), and each such call also
 * flushes every other pending change.
 */
public class ReaderPreferences
{
    /**
     * Set together with editor by load; both stay null until then.
     */
    protected static SharedPreferences  prefs  = null;
    
    /**
     * The one editor every setter stages on. Getters never read from it, and SharedPreferences
     * only shows committed changes, so a value put here stays invisible to every getter until a
     * commit writes it.
     */
    protected static SharedPreferences.Editor editor = null;
    
    /**
     * Each key string in these fields is shared by exactly one getter and one setter of this
     * class. Changing a string changes both sides at once and leaves any value saved under the old
     * string unread.
     */
    private static String               playStatusKey = "CURPlAYSTATUS";
    
    private static String               ttsVoiceSpeedKey = "TTS_VOICE_SPEED";
    
    private static String               ttsVoiceOnlineKey = "TTS_VOICE_ONLINE";
    
    private static String               ttsVoiceTypeKey = "TTS_VOICE_TYPE";
    
    private static String               ttsFirstReadKey = "TTS_FIRST_READ";
    
    private static String               backPosKey = "BACKPOS";

    private static String               fontPosKey = "FONTPOS";
    
    private static String               backAngleKey = "BACKANGLE";

    private static String               fontAngleKey = "FONTANGLE";
    
    private static String               fontColorKey = "FONTCOLOR";
    
    private static String               backColorKey = "BACKCOLOR";
    
    /**
     * When true at load, stored credentials are rewritten once from the channel key to the local
     * storage key. Either load or migrateCredentials clears it.
     */
    public static boolean pendingCredentialMigration = false;

    /**
     * Must run before any setter has an effect, and before the getters that have no null check.
     * The context only supplies the preferences file.
     */
    public static void load(Context context)
    {
        try
        {
            // MODE_PRIVATE keeps the file to this app, and every load opens the same named file,
            // so values committed earlier are read back.
            prefs = context.getSharedPreferences("CMReader", Context.MODE_PRIVATE);
            // Calling load again replaces the shared editor, so puts staged on the earlier editor
            // and not yet committed can no longer be written by commit.
            editor = prefs.edit();
            // Migration runs only after both prefs and editor are assigned, because
            // migrateCredentials skips its work while either is null. If it throws, the catch
            // skips the next line, so the flag stays true and the next load tries again.
            if(pendingCredentialMigration)
            {
                migrateCredentials();
                pendingCredentialMigration = false;
            }
        }
        catch(Exception e)
        {
            // Any failure is logged and swallowed, including one thrown from migrateCredentials.
            // Because prefs and editor are assigned before the migration runs, isReady can still
            // be true when only the migration failed.
            AppLogger.error("ReaderPreferences","Neu0001943 load(Activity a)="+e);
        }
    }
    
    public static boolean isReady()
    {
        // This is true once a load has assigned both fields. If getSharedPreferences succeeded but
        // edit threw, prefs is set, editor stays null and this returns false.
        return prefs != null && editor != null;
    }
    
    /**
     * Returns false before load. Otherwise it returns the result of Editor.commit, which writes
     * synchronously and covers every put staged by any setter since the last commit.
     */
    public static boolean commit()
    {
        if( editor == null )
        {
            return false;
        }
        return editor.commit();
    }    

    public static String getUserId()
    {
        if(prefs == null)
        {
            // Before load the same fallback is returned as for a missing key, so a caller cannot
            // tell the two cases apart from the value alone.
            return "00001";
        }
        else
        {
            return prefs.getString("user_id", "00001");
        }
    }
    
    public static void setUserId(String userId)
    {
        if( editor == null)
        {
            return;
        }
        // This only stages the value: getUserId keeps returning the old id until commit or a
        // self-committing setter runs.
        editor.putString("user_id", userId);
    }
    
    public static String getLoginImageId()
    {
        if(prefs == null)
        {
            return "";
        }
        else
        {
            return prefs.getString("LoginImageId", "");
        }
    }
    
    public static void setLoginImageId(String imageId)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("LoginImageId", imageId);
    }
    
    public static String getClientVersion()
    {
        if( prefs == null )
        {
            // Null, not an empty string, marks a missing client version, both before load and when
            // nothing is stored.
            return null;
        }
        return prefs.getString("client_version", null);
    }
    
    public static void setClientVersion(String clientVersion)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("client_version", clientVersion);
    }
    
    public static String getTimestamp()
    {
        if(prefs == null)
        {
            return "19700101000000";
        }
        else
        {
            return prefs.getString("timestamp", "19700101000000");
        }
    }
    
    public static void setTimestamp(String timestamp)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("timestamp", timestamp);
    }
    
    /**
     * This stages paper_timestamp, a key separate from the one setTimestamp writes, so the two
     * timestamps never overwrite each other.
     */
    public static void setPaperTimestamp(String paperTimestamp)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("paper_timestamp", paperTimestamp);
    }
    

    
    public static String getUpdateMessage()
    {
        if(prefs == null)
        {
            // Update message and update URL both fall back to null rather than an empty string, so
            // callers must check for null before using them.
            return null;
        }
        else
        {
            return prefs.getString("update_message", null);
        }
    }
    
    public static void setUpdateMessage(String updateMessage)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("update_message", updateMessage);
    }
    
    public static String getUpdateUrl()
    {
        if(prefs == null)
        {
            return null;
        }
        else
        {
            return prefs.getString("update_url", null);
        }
    }
    
    public static void setUpdateUrl(String updateUrl)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("update_url", updateUrl);
    }
    
    /**
     * This getter has no null check, so it must not be called before load or it throws
     * NullPointerException.
     */
    public static String getUpdateVersion()
    {
        return prefs.getString("update_version", "");
    }
    
    public static void setUpdateVersion(String updateVersion)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("update_version", updateVersion);
    }
    
    
    /**
     * The result is a boxed Boolean. Both fallbacks and the stored value are autoboxed from a
     * primitive, so it is never null.
     */
    public static Boolean getUpdateMust()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("update_must", false);
        }
    }
    
    public static void setUpdateMust(boolean updateMust)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("update_must", updateMust);
    }
    
    public static String getUpdateCounter()
    {
        if(prefs == null)
        {
            return "1";
        }
        else
        {
            // The update counter is kept as text and falls back to "1", while getCounter falls
            // back to "0". Callers convert the text to a number themselves.
            return prefs.getString("update_counter", "1");
        }
    }
    
    public static void setUpdateCounter(String updateCounter)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("update_counter", updateCounter);
    }
    
    public static String getPrecedeUpdateVersion()
    {
        if(prefs == null)
        {
            return "";
        }
        else
        {
            return prefs.getString("PRECEDE_UPDATE_VERSION", "");
        }
    }
    
    public static void setPrecedeUpdateVersion(String precedeUpdateVersion)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("PRECEDE_UPDATE_VERSION", precedeUpdateVersion);
    }
    
    public static String getCounter()
    {
        if(prefs == null)
        {
            return "0";
        }
        else
        {
            return prefs.getString("counter", "0");
        }
    }
    
    public static void setCounter(String counter)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("counter", counter);
    }
    
    public static String getEptAccountNumber()
    {
        if(prefs == null)
        {
            return "";
        }
        else
        {
            // This reads the stored cipher text. An empty or missing value is returned unchanged,
            // without calling Crypto.
            String eptAccountNumber = prefs.getString("eptAccountnumber", "");
            if(eptAccountNumber == null || "".equals(eptAccountNumber))
            {
                return eptAccountNumber;
            }
            else
            {
                // Decrypts with the bytes of the fixed local storage key string, the same bytes
                // setEptAccountNumber encrypts with. String.getBytes here uses the platform
                // default charset, so setter and getter must run under the same charset.
                return Crypto.decrypt(eptAccountNumber, "LOCAL_STORAGE_KEY_PLACEHOLDER".getBytes());
            }
        }
    }
    
    public static void setEptAccountNumber(String eptAccountNumber)
    {
        if( editor == null)
        {
            return;
        }
        
        // Null and empty input both store an empty string, so the getter then returns an empty
        // string for either without decrypting.
        if(eptAccountNumber == null || "".equals(eptAccountNumber))
        {
            editor.putString("eptAccountnumber", "");
        }
        else
        {
            // Only non-empty input is encrypted. The cipher text is staged like any other put and
            // needs a commit to reach storage.
            editor.putString("eptAccountnumber", Crypto.encrypt(eptAccountNumber, "LOCAL_STORAGE_KEY_PLACEHOLDER".getBytes()));
        }        
    }
    
    public static String getEptPassword()
    {
        if(prefs == null)
        {
            return "";
        }
        else
        {
            // This uses the same scheme as the account number: an empty or missing value comes
            // back as is, and anything else is decrypted with the local storage key bytes.
            String eptPassword = prefs.getString("eptPassword", "");
            if(eptPassword == null || "".equals(eptPassword))
            {
                return eptPassword;
            }
            else
            {
                return Crypto.decrypt(eptPassword, "LOCAL_STORAGE_KEY_PLACEHOLDER".getBytes());
            }
        }
    }
    
    public static void setEptPassword(String eptPassword)
    {
        if( editor == null)
        {
            return;
        }
        
        // Null or empty input stores an empty string rather than removing the key, so the key
        // stays present with no content.
        if(eptPassword == null || "".equals(eptPassword))
        {
            editor.putString("eptPassword", "");
        }
        else
        {
            editor.putString("eptPassword", Crypto.encrypt(eptPassword, "LOCAL_STORAGE_KEY_PLACEHOLDER".getBytes()));
        }
    }
    
    /**
     * Auto login, remember password and first login all fall back to false before load and when
     * unset.
     */
    public static boolean isAutoLogin()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("auto_login", false);
        }
    }
    
    public static void setAutoLogin(boolean autoLogin)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("auto_login", autoLogin);
    }
    
    public static boolean isRememberPassword()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("remember_password", false);
        }
    }
    
    public static void setRememberPassword(boolean rememberPassword)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("remember_password", rememberPassword);
    }
    
    public static boolean isFirstLogin()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_first_login", false);
        }
    }
    
    public static void setFirstLogin(boolean isFirstLogin)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("is_first_login", isFirstLogin);
    }
    
    public static boolean isNotPrompt()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("not_prompt", false);
        }
    }
    
    public static void setNotPrompt(boolean notPrompt)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("not_prompt", notPrompt);
    }
    
    public static boolean isBookshelfFlipClick()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_bookshelf_flip_click", false);
        }
    }
    
    public static void setBookshelfFlipClick(boolean isFlipOn)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("is_bookshelf_flip_click", isFlipOn);
    }
    
    public static boolean isHorizontalScreen()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_horizontal_screen", false);
        }
    }
    
    public static void setHorizontalScreen(boolean isHorizontalScreen)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("is_horizontal_screen", isHorizontalScreen);
    }
    
    public static boolean isBplusCShortcut() 
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("bplusc_shortcut", false);
        }
    }
    
    public static void setBplusCShortcut(boolean isBplusCShortcut) 
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("bplusc_shortcut", isBplusCShortcut);
    }
    
    public static boolean isOffline()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_offline", false);
        }
    }
    
    public static void setOffline(boolean isOffline)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("is_offline", isOffline);
    }
    
    public static int getLastLoginType()
    {
        if(prefs == null)
        {
            return -1;
        }
        else
        {
            // -1 is returned both before load and when no login type was stored, so it doubles as
            // the "none yet" value.
            return prefs.getInt("last_login_type", -1);
        }
    }
    
    public static void setLastLoginType(int type)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("last_login_type", type);
        // This commits at once, which also writes every other put staged on the shared editor
        // since the last commit. The boolean result of commit is ignored.
        editor.commit();
    }
    /**
     * Neither channel id accessor checks for null, so both need load to have run first.
     */
    public static void setChannelId(String channelId)
    {
        editor.putString("channel_id", channelId);
    }
    
    public static String getChannelId()
    {
        return prefs.getString("channel_id", null);
    }
    
    // Maps a content type code to its catalog id key; null for unknown types
    private static String catalogKeyForType(String type) {
    	String catalogidKey = null;
    	// Matching is on exact strings. "5" gives listenbook_catalogid, while "05" or " 5" match
    	// no branch and give null. A null type throws NullPointerException at the first equals.
    	if (type.equals("1")) {
			catalogidKey="book_catalogid";
		} else if (type.equals("5")) {
			catalogidKey="listenbook_catalogid";
		} else if (type.equals("3")) {
			catalogidKey="magzine_catalogid";
		} else if (type.equals("2")) {
			catalogidKey="comic_catalogid";
		} else if (type.equals("47")) {
			catalogidKey="physicalbook_catalogid";		
		}
    	return catalogidKey;
    }
    
    public static void setCatalogId(String catalogId,String type)
    {        
    	if( editor == null)
        {
            return;
        }
    	// setCatalogId and getCatalogId both resolve the key here, so a catalog id stored for a
    	// type code is read back from the same key for that code.
    	String catalogidKey = catalogKeyForType(type);
    	editor.putString(catalogidKey, catalogId);
    }
    
    public static String getCatalogId(String type)
    {
    	if( prefs == null )
        {
            // Before load this returns null before the type is looked up, so a null type does not
            // throw at that point.
            return null;
        }
    	String catalogidKey = catalogKeyForType(type);
        return prefs.getString(catalogidKey, null);
    }
    
    /**
     * Needs load first, like isSavePresetbookInfo below, which returns true when nothing is
     * stored.
     */
    public static void setSavePresetbookInfo(boolean savePresetbookInfo)
    {
        editor.putBoolean("save_presetbook_info", savePresetbookInfo);
    }
    
    public static boolean isSavePresetbookInfo()
    {
        return prefs.getBoolean("save_presetbook_info", true);
    }

    
    public static void setOfflineDownloadSetting(boolean offlineDownloadSetting)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("offline_download_setting", offlineDownloadSetting);
    }
    
    public static boolean isOfflineDownloadSetting()
    {
        if(prefs == null)
        {
            // This defaults to true, unlike most flags here, so offline download counts as enabled
            // until false is stored and committed.
            return true;
        }
        else
        {
            return prefs.getBoolean("offline_download_setting", true);
        }
    }
    
    public static void setOfflineDownloadRemind(boolean offlineDownloadRemind)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("offline_download_remind", offlineDownloadRemind);
    }
    
    public static boolean isOfflineDownloadRemind()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("offline_download_remind", false);
        }
    }
    
    public static void setOfflineReadLogin(boolean offline)
    {
    	if(editor == null)
    	{
    		return;
    	}
    	
    	editor.putBoolean("offline_read_login", offline);
    }
    
    public static void setLocalBookSortType(int sorttype)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("local_book_sort_type", sorttype);        
    }
    
    public static int getLocalBookSortType()
    {
        if(prefs == null)
        {
            // Sort type 1 is the fallback both before load and when no sort type was stored.
            return 1;
        }
        else
        {
            return prefs.getInt("local_book_sort_type", 1);
        }
    }
    
    public static void setScreenOffTimeout(int screenOffTimeout)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("screen_off_timeout", screenOffTimeout);
    }
    
    public static int getScreenOffTimeout()
    {
        if(prefs == null)
        {
            // 1000 * 60 = 60000. The same product is used before load and when nothing is stored.
            return 1000 * 60;
        }
        else
        {
            return prefs.getInt("screen_off_timeout", 1000 * 60);
            
        }
    }
    public static void setSystemScreenOffTimeout(int systemScreenOffTimeout)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("system_screen_off_timeout", systemScreenOffTimeout);
    }
    
    public static int getSystemScreenOffTimeout()
    {
        if(prefs == null)
        {
            // Returns -1 when no system timeout has been stored, and before load.
            return -1;
        }
        else
        {
            return prefs.getInt("system_screen_off_timeout", -1);            
        }
    }    
    public static void setSystemScreenBrightnessMode(int systemScreenBrightnessMode)
    {
        if( editor == null)
        {
            return;
        }
        // This is kept under system_screen_brightness_mode, a different key from brightness_mode,
        // which setBrightnessMode and getBacklightMode use.
        editor.putInt("system_screen_brightness_mode", systemScreenBrightnessMode);
    }
    
    public static int getSystemScreenBrightnessMode()
    {
        if(prefs == null)
        {
            return 0;
        }
        else
        {
            return prefs.getInt("system_screen_brightness_mode", 0);            
        }
    }
    
    // Picks the credential cipher key by the distribution channel of the build
    public static String getCipherKeyForChannel()
    {
    	// Reads the shared access source. If it is still null, initAccessSource is called once and
    	// the field is read again, and the contains calls below rely on that second read not being
    	// null.
    	String ACCESSSOURCE = ErrorMessages.accessSource;
        if (ACCESSSOURCE == null) {
        	ErrorMessages.initAccessSource();
        	ACCESSSOURCE = ErrorMessages.accessSource;
        }
        // The markers are checked in this order, so a source containing both "_prein_" and "_ICS_"
        // selects the prein key. contains is case-sensitive, so "_ics_" falls through to the
        // default key.
        if(ACCESSSOURCE.contains("_prein_")){
			return "PREIN_CHANNEL_KEY_PLACEHOLDER";
		}
		else if(ACCESSSOURCE.contains("_ICS_")){
			return "ICS_CHANNEL_KEY_PLACEHOLDER";
		}
		else if(ACCESSSOURCE.contains("_360_")){
			return "360_CHANNEL_KEY_PLACEHOLDER";
		}
		else
		{
			// Any source that matches none of the three markers gets this key. Every branch
			// returns a literal, so the result is never null.
			return "DEFAULT_CHANNEL_KEY_PLACEHOLDER";
		}
    }
    
 
    
    public static void setGexinCid(String gexinCid)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("gexin_cid", gexinCid);
    }
    
    public static String getGexinCid()
    {
        if(prefs == null)
        {
            return "";
        }
        else
        {
            return prefs.getString("gexin_cid", "");
        }
    }
    
     
    
    public static void setSkinMode(String skinMode)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("skin_mode", skinMode);
        // This commits at once and flushes all other staged puts as well. Once commit succeeds,
        // getSkinMode and its aliases return the new mode.
        editor.commit();
    }
    
    public static String getSkinMode()
    {
        if( prefs == null )
        {
            return "default";
        }
        // This falls back to "default" both before load and when no skin was chosen. getSkinName,
        // getCurrentSkin, getMode and getThemeName all return this.
        return prefs.getString("skin_mode", "default");
    }
    
    public static void setSkinCount(int skinCount)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("skin_count", skinCount);
        // This is self-committing like setSkinMode, so a skin count write also persists anything
        // else staged.
        editor.commit();
    }
    
    public static int getSkinCount()
    {
        if( prefs == null )
        {
            return 0;
        }
        return prefs.getInt("skin_count", 0);
    }
    public static void setSettingChannelClicked(int channel)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("SETTING_CHANNEL_CLICKED", channel);
        // This also commits at once, writing the clicked channel together with any other staged
        // values.
        editor.commit();
    }
    
    public static int getSettingChannelClicked()
    {
        if( prefs == null )
        {
            return 0;
        }
        return prefs.getInt("SETTING_CHANNEL_CLICKED", 0);
    }

    /**
     * Returns the raw instance, which is null before load. Writes made through it bypass the
     * shared editor and its staged values.
     */
    public static SharedPreferences getPrefs() {
		return prefs;
	}    
    
    public static boolean isSupportUserExperience()
    {
        if(prefs == null)
        {
            return true;
        }
        else
        {
            return prefs.getBoolean("support_user_experience", true);
        }        
    }
    
    public static void setSupportUserExperience(boolean supportUserExperience)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("support_user_experience", supportUserExperience);
    }
    public static boolean isWlanFirst()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("wlan_first", false);
        }  
    }
    public static void setWlanFirst(boolean notPrompt)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("wlan_first", notPrompt);
    }
    public static boolean isSettingOpenAudio()
    {
        if(prefs == null)
        {
            return true;
        }
        else
        {
            return prefs.getBoolean("setting_open_audio", true);
        }  
    }
    public static boolean isSettingOpenVibra()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("setting_open_vibra", false);
        }  
    }
    public static void setSettingOpenVibra(boolean openVibra)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("setting_open_vibra", openVibra);
    }
    /**
     * Needs load first; there is no fallback for a null prefs here.
     */
    public static int getSettingNight()
    {
        return prefs.getInt("Setting_night", 0);        
    }
    public static void setSettingNight(int night)
    {
        if(editor == null)
        {
            return;
        }
        editor.putInt("Setting_night", night);
    }
    public static void setSettingFontsize(int fontSize){
    	 if(editor == null){
    		 return;
    	 }
    	 editor.putInt("setting_fontsize", fontSize);
    }
    public static int getSettingFontsize(){
    	if( prefs == null ){
    		return 0;
    	}else{
    		return prefs.getInt("setting_fontsize", 0);
    	}
    }
    public static boolean isReaderMode(){
    	if( prefs == null){
    		return false;
    	}else{
    		return prefs.getBoolean("Setting_reader_mode", false);
    	}
    }
    public static void setReaderMode(boolean readerMode){
    	if(editor == null){
    		return;
    	}
    	editor.putBoolean("Setting_reader_mode", readerMode);
    }
    public static float getLineSpace(){
    	if(prefs == null){
    		return 1.25f;
    	}else{
    		// The line space falls back to 1.25 before load and while no value is stored.
    		// setLineSpace and setLineSpacing both write the same key.
    		return prefs.getFloat("setting_line_space", 1.25f);
    	}
    }
    public static void setLineSpace(float lineSpace){
    	if(editor == null){
    		return;
    	}
    	editor.putFloat("setting_line_space", lineSpace);
    }
    
    public static void setBackPos(float pos){
    	if(editor == null){
    		return;
    	}
    	// Staged under backPosKey. getBackPos falls back to 1.0 until this is committed.
    	editor.putFloat(ReaderPreferences.backPosKey, pos);
    }
    public static float getBackPos(){
    	if(prefs == null){
    		return 1.0f;
    	}
    	return prefs.getFloat(ReaderPreferences.backPosKey, 1.0f);
    }
    public static void setFontColor(int fontColor){
    	if(editor == null){
    		return;
    	}
    	editor.putInt(ReaderPreferences.fontColorKey, fontColor);
    }
    public static int getFontColor(){
    	if(prefs == null){
    		// Read as an ARGB color int, 0xFF000000 is opaque black. getBackColor's fallback
    		// 0xFFFFFFFF is opaque white, so an unset reader shows dark text on a light
    		// background.
    		return 0xFF000000;
    	}
    	return prefs.getInt(ReaderPreferences.fontColorKey, 0xFF000000);
    }
    public static void setBackColor(int backColor){
    	if(editor == null){
    		return;
    	}
    	editor.putInt(ReaderPreferences.backColorKey, backColor);
    }
    public static int getBackColor(){
    	if(prefs == null){
    		return 0xFFFFFFFF;
    	}
    	return prefs.getInt(ReaderPreferences.backColorKey, 0xFFFFFFFF);
    }
    public static void setFontPos(float pos){
    	if(editor == null){
    		return;
    	}
    	editor.putFloat(ReaderPreferences.fontPosKey, pos);
    }
    public static float getFontPos(){
    	if(prefs == null){
    		return -1.0f;
    	}
    	// The fallback here is -1.0, while getBackPos falls back to 1.0. The two positions have
    	// separate keys and separate defaults.
    	return prefs.getFloat(ReaderPreferences.fontPosKey, -1.0f);
    }
    
    public static void setBackAngle(float pos){
    	if(editor == null){
    		return;
    	}
    	editor.putFloat(ReaderPreferences.backAngleKey, pos);
    }
    public static float getBackAngle(){
    	if(prefs == null){
    		return 0.0f;
    	}
    	return prefs.getFloat(ReaderPreferences.backAngleKey, 0.0f);
    }
    public static void setFontAngle(float pos){
    	if(editor == null){
    		return;
    	}
    	editor.putFloat(ReaderPreferences.fontAngleKey, pos);
    }
    public static float getFontAngle(){
    	if(prefs == null){
    		return 1.5707963f;
    	}
    	return prefs.getFloat(ReaderPreferences.fontAngleKey, 1.5707963f);
    }
 
    
    public static void setHintWindowHidden(boolean hintWindowHiden)
    {
        if(editor == null)
        {
            return;
        }
        // Writes the negation into show_hint_window, the key setShowHintWindow writes directly.
        // setHintWindowHidden(true) stores false, so after a commit isShowHintWindow returns
        // false; whichever of the two setters ran last before the commit wins.
        editor.putBoolean("show_hint_window", !hintWindowHiden);
    }
    
    public static void setNightTheme(boolean isNightTheme)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("night_theme", isNightTheme);
        // This commits immediately. setNightThemeFlag writes the same key the same way, and
        // isNightMode, getNightModeEnabled and isNightThemeEnabled all read it through
        // isNightTheme.
        editor.commit();
    }
    
    public static boolean isNightTheme()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("night_theme", false);
        }  
    }
    
    public static void setNightThemeFlag(boolean isNightTheme)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("night_theme", isNightTheme);
        // Same key and the same immediate commit as setNightTheme, so the two setters are
        // interchangeable.
        editor.commit();
    }
    
    public static boolean isFirstInReader()
    {
        if(prefs == null)
        {
            // This defaults to true, so the first-time state holds until false is stored and
            // committed.
            return true;
        }
        else
        {
            return prefs.getBoolean("first_in_reader", true);
        }
    }
    
    public static void setFirstInReader(boolean isFirstInReader)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("first_in_reader", isFirstInReader);
    }
    
    public static void setDefaultFont(String defaultFont)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("default_font", defaultFont);
    }
    
    public static String getDefaultFont()
    {
        if(prefs == null)
        {
            return "normal";
        }
        else
        {
            return prefs.getString("default_font", "normal");
        }
    }
    public static void setVoicePlay(boolean voicePlay)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("voice_play", voicePlay);
        // This commits immediately, so voice_play persists along with every other value staged so
        // far.
        editor.commit();
    }
    
    public static boolean isVoicePlay()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("voice_play", false);
        }  
    }
    
    public static void setPresubCountValue(String value)
    {
        if( editor == null)
        {
            return;
        }
        // The value is stored as text, and nothing here checks that it is a number.
        editor.putString("presubCountValue", value);
    }
    
    public static void setMemoryAlwaysSetting(boolean value)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("memory_always_setting", value);
    }
    
    public static boolean isMemoryAlwaysSetting()
    {
        if(prefs == null)
        {
            return true;
        }
        else
        {
            // This defaults to true; getMemoryResident forwards here and setMemoryResident writes
            // the same key.
            return prefs.getBoolean("memory_always_setting", true);
        }
    }
    
    public static void setSettingAutoPlay(String autoPlay)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("setting_auto_play", autoPlay);
    }
    
    public static String getSettingAutoPlay()
    {
        if( prefs == null )
        {
            // The fallback "second2" is returned as a plain string. setSettingAutoPlay stages any
            // string, with no check against known values.
            return "second2";
        }
        return prefs.getString("setting_auto_play", "second2");
    }
    
    public static void setAutoplayVelocity(int velocity)
    {
        if( editor == null)
        {
            return;
        }
        // autoplay_velocity is read back by getAutoFlipSpeed, which falls back to 3.
        editor.putInt("autoplay_velocity", velocity);
    }
    
    public static void setAutoplayModeOn(boolean autoplayModeOn)
    {
        if( editor == null)
        {
            return;
        }
        // autoplay_mode_on is read back by getAutoFlip, which falls back to false.
        editor.putBoolean("autoplay_mode_on", autoplayModeOn);
    }
    
    public static void setSettingStorePosition(String storePosition)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("setting_store_position", storePosition);
    }
    
    public static String getSettingStorePosition()
    {
        if( prefs == null )
        {
            return "";
        }
        return prefs.getString("setting_store_position", "");
    }
    
    public static void setSettingDefault(boolean settingDefault)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("setting_default", settingDefault);
    }
    
    public static void setMnpaperFontLevel(int mnpaperFontLevel)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("mnpaper_font_level", mnpaperFontLevel);
    }
    
    public static int getMnpaperFontLevel()
    {
        if(prefs == null)
        {
            // Font level 3 is the fallback. getFontLevel and setFontLevel reach this key through
            // forwarding.
            return 3;
        }
        else
        {
            return prefs.getInt("mnpaper_font_level", 3);
        }
    }
    
    public static void setListenbookDownloadQuality(int quality)
    {
        if( editor == null)
        {
            return;
        }
        // The key string is spelled as it stands here, and setter and getter must keep the
        // identical spelling. getListenbookDownloadQuility, getDownloadCodeRate and
        // setListenbookDownloadQuility all reach this same key.
        editor.putInt("listenbook_download_quility", quality);
    }
    
    public static int getListenbookDownloadQuality()
    {
        if(prefs == null)
        {
            return 32;
        }
        else
        {
            // Returns 32 when no quality has been stored, and before load.
            return prefs.getInt("listenbook_download_quility", 32);
        }
    }
    
    public static void setKindlyRemind(boolean kindlyRemind)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("kindly_remind", kindlyRemind);
        // This commits immediately, unlike the neighbouring reminder and prompt flags, which only
        // stage.
        editor.commit();
    }
    
    public static boolean isKindlyRemind()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("kindly_remind", false);
        }
    }
    
    public static void setLatestEnteredChannel(String latestEnteredChannel)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("latest_entered_channel", latestEnteredChannel);
    }
    
    public static String getLatestEnteredChannel()
    {
        if( prefs == null )
        {
            return "";
        }
        return prefs.getString("latest_entered_channel", "");
    }
    
    public static void setNewspaperDownloadNetworkNotPrompt(boolean newspaperDownloadNetworkNotPrompt)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("newspaper_download_network_not_prompt", newspaperDownloadNetworkNotPrompt);
    }
    
    public static boolean isNewspaperDownloadNetworkNotPrompt()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("newspaper_download_network_not_prompt", false);
        }        
    }
    
    public static void setSendSaveAoiTokenSuccessed(boolean isSendSaveAoiTokenSuccessed)
    {
        if( editor == null)
        {
            return;
        }
        editor.putBoolean("is_send_save_aoi_token_successed", isSendSaveAoiTokenSuccessed);
    }
    
    public static boolean isSendSaveAoiTokenSuccessed()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_send_save_aoi_token_successed", false);
        }
    }
    public static void setSearchType(String searchType)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("search_type", searchType);
    }
    
    public static String getSearchType()
    {
        if( prefs == null )
        {
            // A search type of "electronicbook" is assumed until another type is stored. The
            // filters below fall back to empty strings.
            return "electronicbook";
        }
        return prefs.getString("search_type", "electronicbook");
    }
    
    public static void setSearchCpFilter(String searchCpFilter)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("search_cp_filter", searchCpFilter);
    }
    
    public static String getSearchCpFilter()
    {
        if( prefs == null )
        {
            return "";
        }
        return prefs.getString("search_cp_filter", "");
    }
    
    public static void setSearchCatagoryFilter(String searchCatagoryFilter)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("search_catagory_filter", searchCatagoryFilter);
    }
    
    public static String getSearchCatagoryFilter()
    {
        if( prefs == null )
        {
            return "";
        }
        return prefs.getString("search_catagory_filter", "");
    }
    
    public static void setStatusBarHeight(int statusBarHeight)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("status_bar_height", statusBarHeight);
    }
    
    public static int getStatusBarHeight()
    {
        if( prefs == null )
        {
            return 38;
        }
        // 38 is returned until a status bar height has been stored and committed.
        return prefs.getInt("status_bar_height", 38);
    }
    
    public static void setPdfPosition(int position)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("pdf_position", position);
    }
    
    public static int getPdfPosition()
    {
        if(prefs == null)
        {
            return 0;
        }
        else
        {
            return prefs.getInt("pdf_position", 0);
        }
    }
    
    public static int getTpLoginType()
    {
        if(prefs == null)
        {
            return -1;
        }
        else
        {
            return prefs.getInt("tp_login_type", -1);
        }
    }
    
    public static void setTpLoginType(int type)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("tp_login_type", type);
        // This commits at once. getTpLoginType returns -1 until then.
        editor.commit();
    }
    
    public static String getTpAuthToken()
    {
        if(prefs == null)
        {
            return "";
        }
        else
        {
            return prefs.getString("tp_auth_token", "");
        }
    }
    
    public static void setTpAuthToken(String token)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("tp_auth_token", token);
        // This commits at once, so the auth token persists without a separate commit call.
        editor.commit();
    }
    
    public static void setToken(String token)
    {
        if( editor == null)
        {
            return;
        }
        // token is a different key from tp_auth_token, and unlike setTpAuthToken this is only
        // staged.
        editor.putString("token", token);
    }
    
    public static String getToken()
    {
        if( prefs == null )
        {
            return "";
        }
        return prefs.getString("token", "");
    }
    
    public static boolean isBindSinaWibo()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_bind_sina_wibo", false);
        }
    }
    
    public static void setBindSinaWibo(boolean isBindSinaWibo)
    {
        if(editor == null)
        {
            return;
        }
        // Each bind flag has its own key, defaults to false and is only staged by its setter, so
        // binding state needs a commit to persist.
        editor.putBoolean("is_bind_sina_wibo", isBindSinaWibo);
    }
    
    public static boolean isBindTencentWibo()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_bind_tencent_wibo", false);
        }
    }
    
    public static void setBindTencentWibo(boolean isBindTencentWibo)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("is_bind_tencent_wibo", isBindTencentWibo);
    }
    
    public static boolean isBindRenrenWibo()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_bind_renren_wibo", false);
        }
    }
    
    public static void setBindRenrenWibo(boolean isBindRenrenWibo)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("is_bind_renren_wibo", isBindRenrenWibo);
    }
    
    public static boolean isBindShuoke()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_bind_shuoke", false);
        }
    }
    
    public static void setBindShuoke(boolean isBindShuoke)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("is_bind_shuoke", isBindShuoke);
    }
    
    public static boolean isBindKaixinWibo()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("is_bind_kaixin_wibo", false);
        }
    }
    
    public static void setBindKaixinWibo(boolean isBindKaixinWibo)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("is_bind_kaixin_wibo", isBindKaixinWibo);
    }
        
    public static void setGuestId(String guestId)
    {
        if( editor == null )
        {
            return;
        }
        editor.putString("guest_id", guestId);
        // The guest id is committed immediately, together with any other staged puts.
        editor.commit();
    }
    
    public static String getGuestId()
    {
        if( prefs == null )
        {
            return "";
        }
        
        return prefs.getString("guest_id", "");
    }
    
    public static void setBookReaderTheme(int theme)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("BOOK_READER_THEME", theme);
    }
    
    public static int getBookReaderTheme()
    {
        if( prefs == null )
        {
            return 2;
        }
        
        // Theme 2 is the fallback. getTheme and setTheme forward to this pair.
        return prefs.getInt("BOOK_READER_THEME", 2);
    }
    
    public static void setFlippingMode(int mode)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("flipping_mode", mode);
        // This commits at once. getFlippingMode falls back to 2, and this int key is separate from
        // the page_turn_mode string key.
        editor.commit();
    }
    
    public static int getFlippingMode()
    {
        if( prefs == null )
        {
            return 2;
        }
        return prefs.getInt("flipping_mode", 2);
    }    
    
    public static void setBookBookmain(boolean bookBookmain)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("book_bookmain", bookBookmain);
    }
    
    public static boolean isFirstInListenbookChannel()
    {
        if(prefs == null)
        {
            return false;
        }
        else
        {
            return prefs.getBoolean("first_in_listenbook_channel", false);
        }
    }
    
    public static void setFirstInListenbookChannel(boolean isFirstInListenbookChannel)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("first_in_listenbook_channel", isFirstInListenbookChannel);
    }
    
    public static int getMyProgressId()
    {
        if( prefs == null )
        {
            // Returns -99 when no id is stored, and before load.
            return -99;
        }
        
        return prefs.getInt("myprogressid", -99);
    }

    public static void setMyProgressId(int myProgressId)
    {
        if( editor == null)
        {
            return;
        }
        editor.putInt("myprogressid", myProgressId);
    }
    
    public static boolean isFirstClickPlugin()
    {
        if(prefs == null)
        {
            return true;
        }
        else
        {
            // First-click flags default to true, so the first-click state lasts until false is
            // stored and committed.
            return prefs.getBoolean("FIRST_CLICK_PLUGIN", true);
        }
    }
    
    public static void setFirstClickPlugin(boolean isFirstClickPlugin)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("FIRST_CLICK_PLUGIN", isFirstClickPlugin);
    }
    
    public static boolean isFirstClickAppRecommend()
    {
        if(prefs == null)
        {
            return true;
        }
        else
        {
            return prefs.getBoolean("FIRST_CLICK_APP_RECOMMEND", true);
        }
    }
    
    public static void setFirstClickAppRecommend(boolean isFirstClickAppRecommend)
    {
        if(editor == null)
        {
            return;
        }
        editor.putBoolean("FIRST_CLICK_APP_RECOMMEND", isFirstClickAppRecommend);
    }
    
    public static int getTypeVersionPosition()
    {
        if(prefs == null)
        {
            return -1;
        }
        else
        {
            // -1 is returned before load and when no position was stored.
            return prefs.getInt("type_version_position", -1);
        }
    }
    
    public static void setTypeVersionPosition(int typeVersionPosition)
    {
        if(editor == null)
        {
            return;
        }
        editor.putInt("type_version_position", typeVersionPosition);
    }
    
    public static String getLocalPageId()
    {
        if( prefs == null )
        {
            return "";
        }
        return prefs.getString("local_pageid", "");
    }
    
    public static void setLocalPageId(String localPageId)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("local_pageid", localPageId);
    }

    
    public static void setLocalPageName(String localPageName)
    {
        if( editor == null)
        {
            return;
        }
        editor.putString("local_pagename", localPageName);
    }
    
    public static void setBindWeiboList(String list)
    {
        if( editor == null)
        {
            return;
        }
        // The whole bind list is kept as one string; splitting it is left to callers.
        editor.putString("bind_weibo_list", list);
    }
    
    public static void setIsim(String isim)
    {
        if(editor == null)
        {
            return;
        }
        editor.putString("Isim", isim);
    }
    
    public static String getIsim()
    {
        if(prefs == null)
        {
            return "";
        }
        else
        {
            return prefs.getString("Isim", "");
        }
    }
    
    public static int getPlayStatus() {
		// Returns 0 before load or when no status was stored.
		return prefs != null ? prefs.getInt(ReaderPreferences.playStatusKey, 0) : 0;
	}
    
    public static void setPlayStatus(int status) {
    	if( editor == null)
        {
            return;
        }
        editor.putInt(ReaderPreferences.playStatusKey, status);
	}
    
    public static int getSettingPlayMode() {
		// Play mode falls back to 1, while play status falls back to 0.
		return prefs != null ? prefs.getInt("setting_play_mode", 1) : 1;
	}
    
    public static void setSettingPlayMode(int playMode) {
    	if( editor == null)
        {
            return;
        }
        editor.putInt("setting_play_mode", playMode);
	}
    
    // Stored speeds outside 10..90 fall back to the default
    public static int getTtsVoiceSpeed() {
		// The setter clamps, but the getter does not. A stored 95, for example one written through
		// getPrefs, reads back as 55, while setTtsVoiceSpeed(95) stores 90. Before load this also
		// returns 55.
		int voiceLevel = 55;
		if (prefs != null) {
			voiceLevel = prefs.getInt(
					ReaderPreferences.ttsVoiceSpeedKey, 55);
			// Both bounds are inclusive: 10 and 90 are kept, while 9 or 91 read as 55.
			if (voiceLevel < 10 || voiceLevel > 90) {
				voiceLevel = 55;
			}
		}
		return voiceLevel;
	}

	public static void setTtsVoiceSpeed(int voiceSpeed) {
		// Clamping happens before the editor check, so 5 becomes 10 and 120 becomes 90. Nothing is
		// stored before load.
		if (voiceSpeed < 10) {
			voiceSpeed = 10;
		} else if (voiceSpeed > 90) {
			voiceSpeed = 90;
		}
		if (editor != null) {
			editor.putInt(ReaderPreferences.ttsVoiceSpeedKey, voiceSpeed);
		}
	}
	
	public static int getTtsVoiceType() {
		// Voice type falls back to 0 before load and when unset.
		return prefs != null ? prefs.getInt(
				ReaderPreferences.ttsVoiceTypeKey, 0) : 0;
	}
	
	public static void setTtsVoiceType(int voiceType) {
		if (editor != null) {
			editor.putInt(ReaderPreferences.ttsVoiceTypeKey, voiceType);
		}
	}
	
	public static boolean isTtsFirstRead() {
		// First read defaults to true until false is stored.
		return prefs != null ? prefs.getBoolean(
				ReaderPreferences.ttsFirstReadKey, true) : true;
	}
	
	public static void setTtsFirstRead(boolean firstRead) {
		if (editor != null) {
			editor.putBoolean(ReaderPreferences.ttsFirstReadKey, firstRead);
		}
	}
	
	public static boolean isTtsVoiceOnline() {
		return prefs != null ? prefs.getBoolean(
				ReaderPreferences.ttsVoiceOnlineKey, false) : false;
	}

	public static void setTtsVoiceOnline (boolean isTtsVoiceOnline) {
		if (editor != null) {
			editor.putBoolean(ReaderPreferences.ttsVoiceOnlineKey, isTtsVoiceOnline);
		}
	}
	
	public static void setListeningBookContinuePlay(boolean booleanContinuePlay){
		if (editor != null) {
			// Both accessors use the literal "Listening_BOOK_CONTINUE_PLAY". SharedPreferences
			// keys are case-sensitive, so the mixed case must match exactly.
			editor.putBoolean("Listening_BOOK_CONTINUE_PLAY", booleanContinuePlay);
		}
	}
	
	public static boolean isListeningBookContinuePlay() {
		return prefs != null ? prefs.getBoolean(
				"Listening_BOOK_CONTINUE_PLAY", false) : false;
	}
	
	public static void setWelcomeImageDisplayCount(int count) {
		if( editor == null)
        {
            return;
        }
		editor.putInt("WELCOME_IMAGE_DISPLAY_COUNT", count);
        // Committing here stores the count even if no other commit follows, and it flushes any
        // other staged values with it.
        editor.commit(); 
	}
	
	public static int getWelcomeImageDisplayCount() {
		return prefs != null ? prefs.getInt("WELCOME_IMAGE_DISPLAY_COUNT", 0):0;
	}
	
	public static void setShowHintWindow(boolean isShow) {
		if(editor == null){
			return;
		}
		editor.putBoolean("show_hint_window", isShow);
	}
	
	public static boolean isShowHintWindow() {
		// The hint window counts as shown until false is stored. setHintWindowHidden and
		// setShowHintWindow both feed this key.
		return prefs != null ? prefs.getBoolean("show_hint_window",true):true;
	}
	
	public static float getPdfScaleSize(String filePath) {
        // Returns a scale of 1.0 for any file with no stored size, and before load.
        return prefs != null ? prefs.getFloat("pdf_scalesize" + filePath, 1.0f) : 1.0f;
    }

    public static void setPdfScaleSize(String filePath, float scaleSize) {
        if (editor == null) {
            return;
        }
        // The file path is appended to the prefix to form the key, so each path gets its own
        // entry: "/books/a.pdf" is stored under "pdf_scalesize/books/a.pdf". A null path is
        // concatenated as "null". No method here removes these entries.
        editor.putFloat("pdf_scalesize" + filePath, scaleSize);
    }	
	
	// Re-encrypts stored credentials from the channel key to the local storage key
	public static void migrateCredentials()
	{
        // All three conditions must hold, so a direct call while the flag is false does nothing.
        // load calls this only after assigning prefs and editor.
        if(editor != null && prefs != null && pendingCredentialMigration)
        {
            // The raw cipher text is read straight from prefs, not through getEptAccountNumber,
            // because that getter decrypts with the local storage key instead of the channel key.
            String accountNumber = prefs.getString("eptAccountnumber", "");
            String password = prefs.getString("eptPassword", "");
            // The channel key comes from the access source markers checked in
            // getCipherKeyForChannel.
            String key = getCipherKeyForChannel();
            if(key != null && accountNumber != null && password != null)
            {
                // Both values are decrypted with the channel key bytes and handed to the setters,
                // which encrypt them again with the local storage key bytes. The explicit commit
                // then writes both new values together with anything else staged.
                String decryptedAccount = Crypto.decrypt(accountNumber, key.getBytes());
                String decryptedPassword = Crypto.decrypt(password, key.getBytes());
                setEptAccountNumber(decryptedAccount);
                setEptPassword(decryptedPassword);
                editor.commit();
            }
            // The flag is cleared whether or not the re-encryption block ran, so one true flag
            // leads to at most one completed attempt. If an exception escapes before this line,
            // the flag stays true.
            pendingCredentialMigration = false;
        }
	}

    // ---- Names the screens use for the settings above, and the reading settings page's values.
    // Loading and saving go through load and commit. ----

    public static void init(Context context)
    {
        // This calls load, so it has the same ordering and migration behavior.
        load(context);
    }

    /** Writes the staged settings; same as commit. */
    public static void save()
    {
        // save returns nothing, while commit returns the write result; call commit when the
        // outcome matters.
        commit();
    }

    public static int getListenbookDownloadQuility()
    {
        // Both of these names read the same listenbook quality key, falling back to 32.
        return getListenbookDownloadQuality();
    }

    public static int getDownloadCodeRate()
    {
        return getListenbookDownloadQuality();
    }

    public static String getStoragePosition()
    {
        return getSettingStorePosition();
    }

    public static boolean getMemoryResident()
    {
        return isMemoryAlwaysSetting();
    }

    public static boolean getWlanFirst()
    {
        return isWlanFirst();
    }

    public static boolean getUserExperience()
    {
        return isSupportUserExperience();
    }

    public static boolean getOfflineDownload()
    {
        // This reaches offline_download_setting, so it also defaults to true.
        return isOfflineDownloadSetting();
    }

    public static boolean getContinuePlay()
    {
        // getContinuePlay and isContinuePlay both read the continue-play key, defaulting to false.
        return isListeningBookContinuePlay();
    }

    public static boolean isContinuePlay()
    {
        return isListeningBookContinuePlay();
    }

    public static String getSkinName()
    {
        return getSkinMode();
    }

    public static String getCurrentSkin()
    {
        return getSkinMode();
    }

    public static String getMode()
    {
        return getSkinMode();
    }

    public static String getThemeName()
    {
        return getSkinMode();
    }

    public static boolean isNightMode()
    {
        // All three night aliases read night_theme through isNightTheme, false until stored.
        return isNightTheme();
    }

    public static boolean getNightModeEnabled()
    {
        return isNightTheme();
    }

    public static boolean isNightThemeEnabled()
    {
        return isNightTheme();
    }

    public static String getFontName()
    {
        return getDefaultFont();
    }

    public static int getFontLevel()
    {
        return getMnpaperFontLevel();
    }

    public static int getTtsSpeed()
    {
        // This goes through getTtsVoiceSpeed, so stored speeds outside 10..90 read as 55 here too.
        return getTtsVoiceSpeed();
    }

    public static int getVoiceSpeed()
    {
        return getTtsVoiceSpeed();
    }

    public static int getTtsVoice()
    {
        return getTtsVoiceType();
    }

    public static boolean isTtsOnline()
    {
        // isTtsOnline and isAllTtsOnline read the same single online flag.
        return isTtsVoiceOnline();
    }

    public static boolean isAllTtsOnline()
    {
        return isTtsVoiceOnline();
    }

    public static boolean isShowHint()
    {
        return isShowHintWindow();
    }

    public static boolean isOfflineMode()
    {
        // This reads is_offline, false before load and when unset.
        return isOffline();
    }

    public static int getTheme()
    {
        return getBookReaderTheme();
    }

    public static int getFontSize()
    {
        // This reads setting_fontsize, falling back to 0. It is a separate key from the font level
        // read by getFontLevel.
        return getSettingFontsize();
    }

    public static void setListenbookDownloadQuility(int value)
    {
        setListenbookDownloadQuality(value);
    }

    public static void setStoragePosition(String value)
    {
        setSettingStorePosition(value);
    }

    public static void setMemoryResident(boolean value)
    {
        setMemoryAlwaysSetting(value);
    }

    public static void setOfflineDownload(boolean value)
    {
        setOfflineDownloadSetting(value);
    }

    public static void setOfflineDownloadPrompt(boolean value)
    {
        // The prompt setting maps onto the offline_download_remind key.
        setOfflineDownloadRemind(value);
    }

    public static void setContinuePlay(boolean value)
    {
        setListeningBookContinuePlay(value);
    }

    public static void setSkinName(String value)
    {
        // This forwards to setSkinMode, so unlike most setters in this group it commits at once.
        setSkinMode(value);
    }

    public static void setNightMode(boolean value)
    {
        // This forwards to setNightTheme, which commits immediately.
        setNightTheme(value);
    }

    public static void setFontName(String value)
    {
        setDefaultFont(value);
    }

    public static void setFontLevel(int value)
    {
        setMnpaperFontLevel(value);
    }

    public static void setTtsSpeed(int value)
    {
        // setTtsVoiceSpeed clamps the value to 10..90 before staging it; setVoiceSpeed does the
        // same.
        setTtsVoiceSpeed(value);
    }

    public static void setVoiceSpeed(int value)
    {
        setTtsVoiceSpeed(value);
    }

    public static void setTtsVoice(int value)
    {
        setTtsVoiceType(value);
    }

    public static void setTtsOnline(boolean value)
    {
        setTtsVoiceOnline(value);
    }

    public static void setTheme(int value)
    {
        setBookReaderTheme(value);
    }

    public static void setFontSize(int value)
    {
        setSettingFontsize(value);
    }

    public static void setLineSpacing(float value)
    {
        setLineSpace(value);
    }

    public static void setLandscape(boolean value)
    {
        // Landscape maps onto is_horizontal_screen, which isHorizontalScreen reads.
        setHorizontalScreen(value);
    }

    public static void setAutoFlip(boolean value)
    {
        // Auto flip maps onto autoplay_mode_on, and getAutoFlip below reads the same key.
        setAutoplayModeOn(value);
    }

    public static void setAutoFlipSpeed(int value)
    {
        setAutoplayVelocity(value);
    }

    public static boolean getAutoFlip()
    {
        // This reads autoplay_mode_on directly rather than through a named getter, with false as
        // the fallback.
        return prefs == null ? false : prefs.getBoolean("autoplay_mode_on", false);
    }

    public static int getAutoFlipSpeed()
    {
        // This reads autoplay_velocity, written by both setAutoplayVelocity and setAutoFlipSpeed,
        // and falls back to 3.
        return prefs == null ? 3 : prefs.getInt("autoplay_velocity", 3);
    }

    /** Whether the skin changed since the reader last applied it. */
    public static boolean isThemeDirty()
    {
        // setSkinChanged only stages skin_changed, while setSkinMode commits. So
        // setSkinChanged(true) followed by setSkinMode commits both, but the reverse order leaves
        // the flag staged until the next commit.
        return prefs == null ? false : prefs.getBoolean("skin_changed", false);
    }

    public static void setSkinChanged(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("skin_changed", value);
    }

    /** The reader's own screen brightness, 0 to 255; 0 leaves the system brightness. */
    public static int getBrightness()
    {
        return prefs == null ? 0 : prefs.getInt("brightness", 0);
    }

    public static void setBrightness(int value)
    {
        if (editor == null)
        {
            return;
        }
        // The value is stored as given, with no range check.
        editor.putInt("brightness", value);
    }

    public static int getBrightnessSetting()
    {
        // getBrightnessSetting and getDisplaySetting both return getBrightness unchanged.
        return getBrightness();
    }

    public static int getDisplaySetting()
    {
        return getBrightness();
    }

    /** 0 for the brightness set here, 1 for the system's automatic brightness. */
    public static int getBacklightMode()
    {
        // brightness_mode falls back to 1 and is a separate key from
        // system_screen_brightness_mode.
        return prefs == null ? 1 : prefs.getInt("brightness_mode", 1);
    }

    public static void setBrightnessMode(int value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putInt("brightness_mode", value);
    }

    public static void setKeepBrightness(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("keep_brightness", value);
    }

    public static float getTextScale()
    {
        // The text scale falls back to 1.0 before load and when unset.
        return prefs == null ? 1.0f : prefs.getFloat("text_scale", 1.0f);
    }

    /** Whether the reader fills the screen when nothing was chosen. */
    public static boolean getDefaultFullScreen()
    {
        // This returns the constant true and does not read the full_screen key that setFullScreen
        // writes.
        return true;
    }

    public static void setFullScreen(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("full_screen", value);
    }

    public static void setIndentEnabled(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("indent_enabled", value);
    }

    public static void setMarginLevel(int value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putInt("margin_level", value);
    }

    public static void setParagraphSpacing(int value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putInt("paragraph_spacing", value);
    }

    public static void setPageTurnMode(String value)
    {
        if (editor == null)
        {
            return;
        }
        // page_turn_mode holds a string and is separate from the int flipping_mode key.
        editor.putString("page_turn_mode", value);
    }

    public static void setShowBattery(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("show_battery", value);
    }

    public static void setShowProgress(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("show_progress", value);
    }

    public static void setShowTime(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("show_time", value);
    }

    public static void setVolumeKeyPaging(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("volume_key_paging", value);
    }

    public static String getNickName()
    {
        // This is null, not an empty string, before load and when no nick name is stored.
        return prefs == null ? null : prefs.getString("nick_name", null);
    }

    /** How often the bind reminder was shown, as decimal text. */
    public static String getRemindCount()
    {
        return prefs == null ? "0" : prefs.getString("remind_count", "0");
    }

    public static void setRemindCount(String value)
    {
        if (editor == null)
        {
            return;
        }
        // The count is stored as text, so the caller converts it to and from a number.
        editor.putString("remind_count", value);
    }

    public static int getSettingEnterCount()
    {
        // The enter count falls back to 0 before load and when unset.
        return prefs == null ? 0 : prefs.getInt("setting_enter_count", 0);
    }

    public static void setSettingEnterCount(int value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putInt("setting_enter_count", value);
    }

    public static boolean hasNewPlugin()
    {
        // This defaults to false, so no new plugin is reported until true is stored.
        return prefs == null ? false : prefs.getBoolean("has_new_plugin", false);
    }

    public static void setAdvertiseShown(boolean value)
    {
        if (editor == null)
        {
            return;
        }
        editor.putBoolean("advertise_shown", value);
    }
}
