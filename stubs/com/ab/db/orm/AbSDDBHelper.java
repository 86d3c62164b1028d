// Stand-in for the AndBase library (com.ab.*): an SQLiteOpenHelper whose file lies on external
// storage (folder + name) and whose tables come from the entities' ORM annotations.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class AbSDDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] modelClasses;

	/**
	 * @param dbPath folder under external storage, e.g. "/decorationM"
	 * @param dbName file name in that folder
	 */
	public AbSDDBHelper(Context context, String dbPath, String dbName, CursorFactory factory,
			int version, Class<?>[] modelClasses) {
		super(context, filePath(dbPath, dbName), factory, version);
		this.modelClasses = modelClasses;
	}

	private static String filePath(String dbPath, String dbName) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dbPath);
		dir.mkdirs();
		return new File(dir, dbName).getAbsolutePath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL(AbTableHelper.getCreateSql(clazz));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + AbTableHelper.getTableName(clazz));
		}
		onCreate(db);
	}
}
