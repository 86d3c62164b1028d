/*
 * Opens the SQLite database base.db at version 1 in the app's file directory. Through the
 * AbSDDBHelper ORM base it maps only the NodeCellVO table.
 */
package com.zennelio.decoration.db;

import android.content.Context;

import com.ab.db.orm.AbSDDBHelper;
import com.zennelio.decoration.global.Constant;

public class BaseDBSDHelper extends AbSDDBHelper {
    public final static String DBNAME = "base.db";
    private final static int DBVERSION = 1;
    public static final String DBPATH = Constant.FILE_DIR_PATH;
    private static final Class<?>[] clazz = {NodeCellVO.class};


    /**
     * 构造函数
     *
     * @param context
     */
    public BaseDBSDHelper(Context context) {
        // Passes the last path segment of DBPATH with its leading slash included, so a DBPATH of
        // "/a/b" gives "/b".
        super(context, DBPATH.substring(DBPATH.lastIndexOf("/")), DBNAME,
                null, DBVERSION, clazz);
    }

    public static String getDBFilePath(){
        // Builds the full path of the database file: DBPATH, a slash, then "base.db".
        return DBPATH + "/" + DBNAME;
    }
}
