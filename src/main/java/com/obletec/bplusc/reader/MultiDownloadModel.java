/*
 * Keeps a Vector of DownloadItem objects with no two sharing a chapterId, and turns size text into
 * a megabyte total. addBean skips an item whose chapterId is already present, and removeBean drops
 * the first match. computeTotalSize sums whatever vector it is given rather than the held one.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.logging.AppLogger;

import java.text.DecimalFormat;
import java.util.Vector;

public class MultiDownloadModel {
    /**
     * getBeans returns this same vector, so callers see and can change its live contents.
     */
    private Vector<DownloadItem> beans = new Vector();

    /**
     * 数据总大小
     */
    public String computeTotalSize(Vector<DownloadItem> beans) {
        String result = "0";
        DecimalFormat format = null;
        float sizeTemp = 0.0F;
        if (beans != null && beans.size() != 0) {
            // 将容器中所有类别大小进行累加
            AppLogger.info("zc","multiDownModel..77..beans.size()="+beans.size());
            for (int i = 0; i < beans.size(); i++) {
                String curSize = beans.get(i).size;
                if((curSize != null) && curSize.endsWith("MB")){
                // Sizes count only if they end in MB or KB, and KB is divided by 1000: "1.5MB"
                // plus "250KB" sums to 1.75 and formats as "1.75". Null sizes and other suffixes
                // add nothing, and a non-numeric prefix throws NumberFormatException.
                sizeTemp = sizeTemp + Float.parseFloat(curSize.substring(0, curSize.length()-2));
                }else if((curSize != null) && curSize.endsWith("KB")){
                    sizeTemp = sizeTemp + Float.parseFloat(curSize.substring(0, curSize.length()-2)) / 1000;
                }
            }
            // A total under 0.005 would format as "0.00", so "0" is returned instead, the same
            // result as an empty or null vector.
            if(sizeTemp < 0.005){
                result = "0";
            } else {
                format = new DecimalFormat("#0.00");   
                result = format.format(sizeTemp);
            }

        }
        return result;
    }

    /**
     * 清空容器中的数据
     * 
     */
    public void clear() {
        beans.clear();
    }

    /**
     * 向容器中添加model
     * 
     */
    public void addBean(DownloadItem model) {
        if (beans.size() != 0) {
            boolean isExist = false;
            for (int i = 0; i < beans.size(); i++) {
                // model.chapterId must not be null or equals throws; a stored item with a null
                // chapterId simply never matches.
                if (model.chapterId.equals(beans.get(i).chapterId)) {
                    AppLogger.info("zc","multiDownModel...23..=beans.add(model);");
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                beans.add(model);
            }
        } else {
            beans.add(model);
        }
    }

    /**
     * 获取容器
     * 
     */
    public Vector<DownloadItem> getBeans() {
        return beans;
    }

    /**
     * 删除容器中某一model
     * 
     */
    public void removeBean(DownloadItem model) {
        // The loop stops after the first match, so only one item with that chapterId is removed.
        int size = beans.size();
        for (int i = 0; i < size; i++) {
            if (model.chapterId.equals(beans.get(i).chapterId)) {
                AppLogger.info("zc","multiDownModel...49..=beans.remove(model);");
                beans.remove(beans.get(i));
                size = beans.size();
                break;
            }
        }
    }

}
