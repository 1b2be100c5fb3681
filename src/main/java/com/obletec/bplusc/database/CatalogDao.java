/*
 * Reads and writes the catalog table, whose rows point to a parent row, through the sharedDatabase
 * handle held by one lazily created instance. queryChildren hands the caller an open Cursor over
 * one parent's rows. saveCatalog inserts a list of CatalogItem rows inside a single transaction.
 * Both call checkDatabase before touching the handle.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.model.CatalogItem;
import com.obletec.bplusc.logging.AppLogger;

import java.util.List;

/**
 * 目录信息的数据库访问类
 */
public class CatalogDao extends DatabaseHolder {

    /**
     * 此类的实例对象
     */
    private static CatalogDao instance;

    /**
     * 构造函数
     * 
     * @param context
     */
    private CatalogDao(Context context) {
        super(context);
    }

    /**
     * 获得实例
     */
    public static synchronized CatalogDao getInstance(Context context) {
        if (instance == null) {
            // The instance is created on the first call only; later calls ignore their context
            // argument.
            instance = new CatalogDao(context);
        }
        return instance;
    }

    /**
     * 查询指定父节点下的目录
     * 
     * @param parentId
     * @return 查询结果的Cursor
     */
    public synchronized Cursor queryChildren(String parentId) {
        checkDatabase();
        String sql = "select * from catalog where parent=? ";
        String args[] = {
            parentId
        };
        // The caller receives the open Cursor and is responsible for closing it.
        return sharedDatabase.rawQuery(sql, args);
    }

    /**
     * 保存目录信息
     * 
     * @param list 目录项列表
     * @return 成功返回true，否则返回false
     */
    public boolean saveCatalog(List list) {
    	checkDatabase();
    	// All inserts commit together. Any exception, including a ClassCastException from an
    	// element that is not a CatalogItem, skips setTransactionSuccessful, so endTransaction
    	// rolls back every row and the method returns false.
    	sharedDatabase.beginTransaction();
    	String sql = "INSERT INTO catalog"
    			+ "(id, name, type, has_child, parent, order_id, url) VALUES(?,?,?,?,?,?,?)";
    	
        try {
			for (int i = 0; i < list.size(); i++) {
				CatalogItem item = (CatalogItem) list.get(i);
				Object typeValue;
				// The type column takes typeName when it is set, and falls back to the type field
				// otherwise.
				if (item.typeName != null) {
					typeValue = item.typeName;
				} else {
					typeValue = item.type;
				}
				String url = "";
				if (item.urlData != null) {
					// 取出CDATA[...]中的地址
					int start = item.urlData.indexOf("CDATA[") + 6;
					// For urlData "<![CDATA[abc]]>", "CDATA[" is found at 3, so start is 9. The
					// first "]" is at 12, so url is substring(9, 12), which is "abc".
					int end = item.urlData.indexOf("]");
					url = item.urlData.substring(start, end);
				}
				Object[] bindArgs = new Object[] {
						item.id, item.name, typeValue, item.hasChild, item.parent,
						item.orderId, url };
				sharedDatabase.execSQL(sql, bindArgs);
			}
			sharedDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error("CatalogDAO", "bad sql: " + sql);
            return false;
		} finally {
			sharedDatabase.endTransaction();
		}
    }
}
