/*
 * Stores the welcome images in the welcomeinfo table of the shared database. saveWelcomeInfo first
 * compares the new list with the stored one by image id through isWelcomeInfoChanged. Only when
 * the two differ does it delete every stored row and insert the new list under the current user
 * id. getWelcomeInfo reads all rows back without filtering by user.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obletec.bplusc.httpservice.model.WelcomeImage;
import com.obletec.bplusc.login.LoginModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WelcomeInfoDb extends DatabaseHolder {

    private static WelcomeInfoDb sInstance;

    /**
     * 获得 WelcomeInfoDb 的单例对象
     * 
     * @param c
     *            上下文环境
     */
    public static synchronized WelcomeInfoDb getInstance(Context c) {
        if (null == sInstance) {
            sInstance = new WelcomeInfoDb(c);
        }
        return sInstance;
    }

    private WelcomeInfoDb(Context c) {
        super(c);
    }

    /**
     * Returns true only when the new list differs from the stored one as a multiset of image ids.
     * An empty new list, or any new image with an empty id, counts as unchanged; no stored rows, a
     * size difference, or a stored image with an empty id counts as changed. Example: stored ids
     * 1,2,3 against new ids 1,2,4 gives equalNums 2, not 3, so changed.
     */
    private boolean isWelcomeInfoChanged(List curWelcomeInfo) {
        boolean bChanged = false;
        List oldWelcomeInfo = getWelcomeInfo();
        if (curWelcomeInfo == null || curWelcomeInfo.isEmpty()) {
            return false;
        }
        if (oldWelcomeInfo == null || oldWelcomeInfo.isEmpty()) {
            return true;
        }
        
        if (oldWelcomeInfo.size() != curWelcomeInfo.size()) {
            return true;
        } else {
            int equalNums = 0;
            Iterator curIt = curWelcomeInfo.iterator();
            while (curIt.hasNext()) {
                WelcomeImage image = (WelcomeImage) curIt.next();
                String curId = image.getImageId();
                if (null == curId || TextUtils.isEmpty(curId)) {
                    return false;
                } else {
                    Iterator oldIt = oldWelcomeInfo.iterator();
                    while (oldIt.hasNext()) {
                        WelcomeImage oldImage = (WelcomeImage) oldIt.next();
                        String oldId = oldImage.getImageId();
                        if (null == oldId || TextUtils.isEmpty(oldId)) {
                            return true;
                        } else if (oldId.equals(curId)) {
                            equalNums++;
                            // The stored list is a fresh list from getWelcomeInfo, so removing
                            // matched entries only stops one stored image from matching two new
                            // ones. New ids 1,1 against stored 1,2 give one match, so changed.
                            oldWelcomeInfo.remove(oldImage);
                            break;
                        }
                    }
                }
            }
            if (equalNums != curWelcomeInfo.size()) {
                bChanged = true;
            }
        }

        return bChanged;
    }

    public synchronized boolean saveWelcomeInfo(List welcomeInfo) {
        if (null == sharedDatabase || !sharedDatabase.isOpen()) {
            return false;
        }
        if (null == welcomeInfo || welcomeInfo.isEmpty()) {
            return false;
        }

        boolean result = false;
        boolean bChanged = false;
        
        try {
            // If the comparison throws, bChanged stays false and nothing is written.
            bChanged = isWelcomeInfoChanged(welcomeInfo);
        } catch (Exception e) {
        }
        
        if (bChanged) {
            // A true result means the rewrite ran; false means the list was unchanged or empty, or
            // the database was closed.
            clearWelcomeInfo();
            int size = welcomeInfo.size();
            for (int i = 0; i < size; ++i) {
                WelcomeImage image = (WelcomeImage) welcomeInfo.get(i);
                ContentValues value = new ContentValues();
                value.clear();
                // image_id is stored as an integer, so an id that is not a decimal number throws
                // NumberFormatException out of this method after the old rows have already been
                // deleted.
                value.put("image_id", Integer.parseInt(image.getImageId()));
                value.put("image_url", image.getImageUrl());
                value.put("image_link", image.getImageLink());
                value.put("image_description", image.getImageDescription());
                value.put("user", LoginModel.getUserId());
                sharedDatabase.insert("welcomeinfo", null, value);
            }
            result = true;
        }
        
        return result;
    }

    public synchronized List getWelcomeInfo() {
        if (null == sharedDatabase || !sharedDatabase.isOpen()) {
            return null;
        }
        List welcomeInfoList = new ArrayList();
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("welcomeinfo");

        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = sharedDatabase.rawQuery(sb.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WelcomeImage image = new WelcomeImage();

                    // Columns 1 to 4 are read by position as id, url, link and description; column
                    // 0 is not read, and the id comes back as a string although it was stored as
                    // an integer.
                    image.setImageId(cursor.getString(1));
                    image.setImageUrl(cursor.getString(2));
                    image.setImageLink(cursor.getString(3));
                    image.setImageDescription(cursor.getString(4));

                    welcomeInfoList.add(image);
                }
                cursor.close();
            }
        }
        return welcomeInfoList;
    }

    public synchronized void clearWelcomeInfo() {
        sharedDatabase.execSQL("delete from welcomeinfo");
    }
}
