/*
 * Opens the decorationM.db database at version 23 in the same directory as base.db, and registers
 * the photo, message and user tables. The photo, message and user DAOs each build their own
 * instance of this helper.
 */
package com.zennelio.decoration.db;

import android.content.Context;

import com.ab.db.orm.AbSDDBHelper;
import com.zennelio.decoration.global.Constant;

/** 
 * SD卡存储 
 */  
public class DBSDHelper extends AbSDDBHelper{

	// 数据库名
	private final static String DBNAME = "decorationM.db";
	// 数据库版本
	private final static int DBVERSION = 23;
	// 数据库所在的文件夹
	public static final String DBPATH = Constant.FILE_DIR_PATH;
	
	// 数据库对应的实体类
	private static final Class<?>[] clazz = {TakePhotoInfoVO.class,MessageVO.class,UserVO.class};
	
	 /**
     * 构造函数
     *
     * @param context
     */
    public DBSDHelper(Context context) {
        // The folder argument is the same as in BaseDBSDHelper: the substring of DBPATH from its
        // last "/", slash included.
        super(context, DBPATH.substring(DBPATH.lastIndexOf("/")), DBNAME, null, DBVERSION,clazz);
    }
	
}
