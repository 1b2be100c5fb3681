/*
 * Builds the item lists for a toolbar menu from an integer menu type. loadMenu picks a fixed set
 * of entries for that type and stores them in three parallel arrays: item ids, drawable resource
 * ids and string resource ids. The getters hand these arrays out, and clear drops them. The shared
 * static isDownloading flag is read only inside loadMenu, for the few types whose first entry
 * depends on it, so it has to be set before the load for the menu to show it. Most of the
 * remaining public methods are plain aliases of loadMenu, clear and the three getters.
 */
package com.obletec.bplusc.view;

import com.beldetix.client.R;

/**
 * Holds one menu at a time. Each load replaces all three arrays, so an instance reflects only the
 * last type loaded. A new instance returns null from every getter until a listed type is loaded,
 * because the fields start out null.
 */
public class ToolbarMenu {
    
    /**
     * Static, so every instance shares one value. It is read only when loadMenu handles types 72,
     * 73, 85 and 122. Changing it later does not touch arrays that were already built, so the menu
     * must be loaded again to pick up the new state.
     */
    public static boolean isDownloading = false;
    
    /**
     * Drawable resource ids, one per item, boxed as Integer. With actionIds and titles it forms a
     * set of parallel arrays: index i in all three describes the same item. For that reason every
     * branch below assigns all three with equal length, and any edit to one array must be mirrored
     * in the other two.
     */
    private Integer icons[];
    /**
     * Item ids in display order. Where id 0 appears, it always sits beside the refresh icon and
     * title. Where 46 appears, it always sits beside a night or daytime icon, and that slot's
     * position varies between types.
     */
    private Integer actionIds[];
    /**
     * String resource ids for the item labels, aligned index by index with icons and actionIds.
     */
    private Integer titles[];

    /**
     * Builds two items: ids {0, 46}, with the refresh entry and then the night entry. The arrays
     * hold the same values that cases 77 and 78 build inline. Only types 63, 64 and 65 reach this
     * method.
     */
    private void resetToNightMenu() {
        actionIds = new Integer[] { 0, 46 };
        icons = new Integer[] { 
                R.drawable.cmcc_toolbar_refresh,
                R.drawable.cmcc_toolbar_night };
        titles = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night };   
    }
    
    /**
     * Daytime counterpart of resetToNightMenu. The ids are the same, and slot 1 holds the daytime
     * icon and title. The values match case 91, but only type 92 calls this method.
     */
    private void resetToDaytimeMenu() {
        actionIds = new Integer[] { 0, 46 };
        icons = new Integer[] { 
                R.drawable.cmcc_toolbar_refresh,
                R.drawable.cmcc_toolbar_daytime};
        titles = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_daytime };
    }
    
    /**
     * Nulls all three arrays, so each getter returns null afterwards. Arrays already handed out
     * keep their contents, since only the references are dropped. Nothing is rebuilt until a later
     * loadMenu call with a listed type.
     */
    public void clear() {
      icons = null;
      actionIds = null;
      titles = null;
    }
    
    /**
     * Replaces all three arrays with the entries for menuType. Every branch allocates new arrays
     * rather than writing into old ones, so an array returned earlier is not changed by a later
     * load. A type with no case reaches default and leaves the fields as they were. The getters
     * then keep returning the previous menu, or null if nothing was loaded or clear ran last.
     */
    public void loadMenu(int menuType) {
        // Worked example: menuType 25 yields one item, with actionIds {0}, the refresh icon and
        // the refresh title. Types 33, 42, 43, 47, 52 and 66 to 69 build exactly the same one-item
        // menu in their own branches.
        switch(menuType) {
            // Five items with the night entry in slot 3. Case 46 differs only in slot 0, with id
            // 33 and the logout entries instead of 32 and login. Cases 81 and 82 repeat 5 and 46
            // with daytime entries in slot 3.
            case 5:
                actionIds = new Integer[] { 32, 0, 7, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_login, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_clearall, 
                        R.drawable.cmcc_toolbar_night, 
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_login, 
                        R.string.menu_refresh, 
                        R.string.menu_clear_message, 
                        R.string.menu_change_to_night,
                        R.string.menu_check_refresh };
                break;

            case 25:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            // Seven items, the longest list here. Case 48 is identical except that slot 3 shows
            // the daytime icon and title instead of the night ones. Its id stays 46 in both cases.
            case 31:
                actionIds = new Integer[] { 82, 83, 39, 46, 0, 85, 84 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_synchronizer_with_server, 
                        R.drawable.cmcc_toolbar_clean_bookshelf, 
                        R.drawable.cmcc_toolbar_local_file_import,
                        R.drawable.cmcc_toolbar_night, 
                        R.drawable.cmcc_toolbar_refresh,
                        R.drawable.cmcc_toolbar_check_refresh,
                        R.drawable.cmcc_toolbar_more };
                titles = new Integer[] { R.string.menu_syncronizer_server, 
                        R.string.menu_bookshelf_clear_up, 
                        R.string.menu_local_import, 
                        R.string.menu_change_to_night,
                        R.string.menu_refresh,
                        R.string.menu_check_refresh,
                        R.string.menu_bookshelf_more};
                break;

            case 33:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            // Cases 34 and 40 build identical arrays. Cases 41 and 71 are the same list with id 33
            // and the logout icon and title in slot 0 in place of 32 and login.
            case 34:
                actionIds = new Integer[] { 32, 0, 2, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback,
                        R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_login,
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_user_feedback, 
                        R.string.menu_change_to_night};
                break;

            case 40:
                actionIds = new Integer[] { 32, 0, 2, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback,
                        R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_login,
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_user_feedback, 
                        R.string.menu_change_to_night};
                break;

            case 41:
                actionIds = new Integer[] { 33, 0, 2, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback,
                        R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_logout,
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_user_feedback, 
                        R.string.menu_change_to_night};
                break;
                
            case 42:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;
                
            case 43:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            case 46:
                actionIds = new Integer[] { 33, 0, 7, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_logout, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_clearall, 
                        R.drawable.cmcc_toolbar_night,
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_logout, 
                        R.string.menu_refresh,
                        R.string.menu_clear_message,
                        R.string.menu_change_to_night, 
                        R.string.menu_check_refresh};
                break;
                
            case 47:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            case 48:
                actionIds = new Integer[] { 82, 83, 39, 46, 0, 85, 84 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_synchronizer_with_server, 
                        R.drawable.cmcc_toolbar_clean_bookshelf, 
                        R.drawable.cmcc_toolbar_local_file_import,
                        R.drawable.cmcc_toolbar_daytime, 
                        R.drawable.cmcc_toolbar_refresh,
                        R.drawable.cmcc_toolbar_check_refresh,
                        R.drawable.cmcc_toolbar_more  };
                titles = new Integer[] { R.string.menu_syncronizer_server, 
                        R.string.menu_bookshelf_clear_up, 
                        R.string.menu_local_import, 
                        R.string.menu_change_to_daytime, 
                        R.string.menu_refresh,
                        R.string.menu_check_refresh,
                        R.string.menu_bookshelf_more};
                break;

            case 52:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            // Cases 55 and 56 differ only in slot 0: 32 with the login entries versus 33 with the
            // logout entries. Cases 155 and 156 repeat that pair with the daytime icon and title
            // in slot 4 instead of night.
            case 55:
                actionIds = new Integer[] { 32, 0, 7, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_night };
                break;

            case 56:
                actionIds = new Integer[] { 33, 0, 7, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_night };
                break;

            // Five items; case 162 is identical except that slot 4 carries the daytime entries
            // instead of the night ones.
            case 62:
                actionIds = new Integer[] { 33, 0, 7, 2, 46 }; 
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_logout, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_clearall,
                        R.drawable.cmcc_toolbar_recommend,
                        R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_logout, 
                        R.string.menu_refresh,
                        R.string.menu_clear_message,
                        R.string.menu_recommed_operate,
                        R.string.menu_change_to_night };
                break;

            // Three stacked labels fall through to one shared body, so types 63, 64 and 65 all
            // build the same two-item night menu.
            case 63:
            case 64:
            case 65:
                resetToNightMenu();
                break;

            case 66:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            case 67:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            case 68:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            case 69:
                actionIds = new Integer[] { 0 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh };
                titles = new Integer[] { R.string.menu_refresh };
                break;

            // Four items and no entry with id 46. Its first four entries are the same as case 62.
            case 70:
                actionIds = new Integer[] { 33, 0, 7, 2 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_recommend};
                titles = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_recommed_operate};
                break;

            case 71:
                actionIds = new Integer[] { 33, 0, 2, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback,
                        R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_logout,
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_user_feedback, 
                        R.string.menu_change_to_night};
                break;

            case 72:
                // Only the icon and title in slot 0 follow isDownloading; the ids stay {40, 46}
                // either way. A true flag gives the download_list icon with the allStart title. A
                // false flag gives the download icon with the allPause title. Slot 1 is the night
                // entry in both branches.
                actionIds = new Integer[] { 40, 46 };
                if (isDownloading) {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_night };
                    titles = new Integer[] { R.string.menu_file_download_allStart, R.string.menu_change_to_night };
                } else {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_night };
                    titles = new Integer[] { R.string.menu_file_download_allPause, R.string.menu_change_to_night };
                }
                break;

            // Same arrays as case 72, including the isDownloading choice in slot 0, but with the
            // daytime icon and title in slot 1.
            case 73:
                actionIds = new Integer[] { 40, 46 };
                if (isDownloading) {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_daytime };
                    titles = new Integer[] { R.string.menu_file_download_allStart, R.string.menu_change_to_daytime };
                } else {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_daytime };
                    titles = new Integer[] { R.string.menu_file_download_allPause, R.string.menu_change_to_daytime };
                }
                break;

            // Cases 75, 76, 79 and 80 share ids 0, 2 and 85 in slots 1, 2 and 4. They differ in
            // two places. Slot 0 is either 32 with login (75, 79) or 33 with logout (76, 80). Slot
            // 3 is either night (75, 76) or daytime (79, 80).
            case 75:
                actionIds = new Integer[] { 32, 0, 2, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_login, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_recommend, 
                        R.drawable.cmcc_toolbar_night,
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_login, 
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_change_to_night, 
                        R.string.menu_check_refresh};
                break;

            case 76:
                actionIds = new Integer[] { 33, 0, 2, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_logout, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_recommend, 
                        R.drawable.cmcc_toolbar_night,
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_logout, 
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_change_to_night, 
                        R.string.menu_check_refresh};
                break;

            case 77:
                // Types 77 and 78 build inline the same two items that resetToNightMenu builds for
                // 63 to 65.
                actionIds = new Integer[] { 0, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night };
                break;

            case 78:
                actionIds = new Integer[] { 0, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night };
                titles = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night };
                break;

            case 79:
                actionIds = new Integer[] { 32, 0, 2, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_login, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_recommend, 
                        R.drawable.cmcc_toolbar_daytime,
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_login, 
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_change_to_daytime, 
                        R.string.menu_check_refresh};
                break;

            case 80:
                actionIds = new Integer[] { 33, 0, 2, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_logout, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_recommend, 
                        R.drawable.cmcc_toolbar_daytime,
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_logout, 
                        R.string.menu_refresh, 
                        R.string.menu_recommed_operate,
                        R.string.menu_change_to_daytime, 
                        R.string.menu_check_refresh};
                break;

            case 81:
                actionIds = new Integer[] { 32, 0, 7, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_login, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_clearall, 
                        R.drawable.cmcc_toolbar_daytime, 
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_login, 
                        R.string.menu_refresh, 
                        R.string.menu_clear_message, 
                        R.string.menu_change_to_daytime,
                        R.string.menu_check_refresh };
                break;

            case 82:
                actionIds = new Integer[] { 33, 0, 7, 46, 85 };
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_logout, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_clearall, 
                        R.drawable.cmcc_toolbar_daytime,
                        R.drawable.cmcc_toolbar_check_refresh };
                titles = new Integer[] { R.string.menu_logout, 
                        R.string.menu_refresh,
                        R.string.menu_clear_message,
                        R.string.menu_change_to_daytime, 
                        R.string.menu_check_refresh};
                break;
                
            case 85:
                // Cases 85 and 122 build the same four items, with ids {86, 87, 88, 6}. As in case
                // 72, isDownloading changes only slot 0's icon and title and leaves its id at 86.
                // The sort, search and exit entries in slots 1 to 3 do not depend on the flag.
                actionIds = new Integer[] { 86, 87, 88, 6 };
                if (isDownloading) {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_sort, R.drawable.cmcc_toolbar_search, R.drawable.cmcc_toolbar_exit };
                    titles = new Integer[] { R.string.menu_file_download_allStart, R.string.menu_file_sort, R.string.menu_bookshelf_local_search, R.string.menu_exit};
                } else {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_sort, R.drawable.cmcc_toolbar_search, R.drawable.cmcc_toolbar_exit };
                    titles = new Integer[] { R.string.menu_file_download_allPause, R.string.menu_file_sort, R.string.menu_bookshelf_local_search, R.string.menu_exit};
                }
                break;

            case 89:
                // Cases 89 and 90 differ only in slot 1, which is night here and daytime in 90.
                // Case 91 keeps only the first two entries of the daytime form.
                actionIds = new Integer[] { 0, 46, 70, 6 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_exit };
                titles = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night, R.string.menu_download_manage, R.string.menu_exit};
                break;

            case 90:
                actionIds = new Integer[] { 0, 46, 70, 6 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_exit };
                titles = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_daytime, R.string.menu_download_manage, R.string.menu_exit};
                break;

            case 91:
                actionIds = new Integer[] { 0, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime };
                titles = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_daytime };
                break;

            case 92:
                // The only type routed to resetToDaytimeMenu; its result equals what case 91
                // builds inline.
                resetToDaytimeMenu();
                break;

            case 122:
                actionIds = new Integer[] { 86, 87, 88, 6 };
                if (isDownloading) {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_sort, R.drawable.cmcc_toolbar_search, R.drawable.cmcc_toolbar_exit};
                    titles = new Integer[] { R.string.menu_file_download_allStart, R.string.menu_file_sort, R.string.menu_bookshelf_local_search, R.string.menu_exit};
                } else {
                    icons = new Integer[] { R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_sort, R.drawable.cmcc_toolbar_search, R.drawable.cmcc_toolbar_exit};
                    titles = new Integer[] { R.string.menu_file_download_allPause, R.string.menu_file_sort, R.string.menu_bookshelf_local_search, R.string.menu_exit};
                }
                break;

            case 155:
                actionIds = new Integer[] { 32, 0, 7, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_daytime };
                titles = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_daytime };
                break;

            case 156:
                actionIds = new Integer[] { 33, 0, 7, 3, 46 };
                icons = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_daytime };
                titles = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_daytime };
                break;

            case 162:
                actionIds = new Integer[] { 33, 0, 7, 2, 46 }; 
                icons = new Integer[] { 
                        R.drawable.cmcc_toolbar_logout, 
                        R.drawable.cmcc_toolbar_refresh, 
                        R.drawable.cmcc_toolbar_clearall,
                        R.drawable.cmcc_toolbar_recommend,
                        R.drawable.cmcc_toolbar_daytime };
                titles = new Integer[] { R.string.menu_logout, 
                        R.string.menu_refresh,
                        R.string.menu_clear_message,
                        R.string.menu_recommed_operate,
                        R.string.menu_change_to_daytime };
                break;
                
              // Four items with id 70 first, followed by the logout, refresh and daytime entries.
              case 178:
                  actionIds = new Integer[] { 70, 33, 0, 46 };
                  icons = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime};
                  titles = new Integer[] { R.string.download_manage, R.string.menu_logout, R.string.menu_refresh, R.string.menu_change_to_daytime};
                  break;
                  
            // Types without a case, for example 0 or 74, land here and change nothing, so the
            // previous arrays or nulls stay in place.
            default:
                break;
        }
    }

    /**
     * Returns the field itself, not a copy. Writing into the returned array changes what later
     * calls see until the next loadMenu or clear. Returns null before the first load of a listed
     * type and after clear.
     */
    public Integer[] getIcons() {
        return this.icons;
    }

    /**
     * Shares its array the same way getIcons does. The entries are string resource ids, so a label
     * is found by looking up the same index used for the icon.
     */
    public Integer[] getTitles() {
        return this.titles;
    }

    /**
     * Entry i is the id of the item whose icon and title sit at index i in the other two arrays.
     * All three arrays come from the same branch, so they have equal length.
     */
    public Integer[] getActionIds() {
        return this.actionIds;
    }

    /** Same as {@link #loadMenu(int)}. */
    public void setMenuType(int menuType) {
        loadMenu(menuType);
    }

    /** Same as {@link #clear()}. */
    public void release() {
        clear();
    }

    /**
     * getMenuIcons, getMenuTitles and getMenuIds each delegate to one base getter. They return the
     * very same array object as that getter, with the same null cases.
     */
    public Integer[] getMenuIcons() {
        return getIcons();
    }

    public Integer[] getMenuTitles() {
        return getTitles();
    }

    public Integer[] getMenuIds() {
        return getActionIds();
    }

    /**
     * getItemIcons and getItemTexts forward to getIcons and getTitles, with no copying or
     * filtering.
     */
    public Integer[] getItemIcons() {
        return getIcons();
    }

    public Integer[] getItemTexts() {
        return getTitles();
    }

    /**
     * getItemTags and getItemIds both forward to getActionIds, so the two calls return the same
     * actionIds array.
     */
    public Integer[] getItemTags() {
        return getActionIds();
    }

    public Integer[] getItemIds() {
        return getActionIds();
    }
}
