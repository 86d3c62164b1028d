/*
 * DAO for tab_take_photo_info in decorationM.db. Its one method wipes every photo record together
 * with the image file each record points to.
 */
package com.zennelio.decoration.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;

import java.io.File;
import java.util.List;

public class TakePhotoInfoDao extends AbDBDaoImpl<TakePhotoInfoVO> {

	public TakePhotoInfoDao(Context context) {
		super(new DBSDHelper(context), TakePhotoInfoVO.class);
	}

	/**
	 * 拍照数据清空
	 */
	public void clearPhotoData() {
		this.startWritableDatabase(true);
		List<TakePhotoInfoVO> lstData = this.queryList();

		File file = null;

		// Files are removed while the transaction is open. File.delete returning false is ignored,
		// so the rows are cleared even if some files remain on disk.
		for (TakePhotoInfoVO takePhotoInfoVO : lstData) {
			String imgFilePath = takePhotoInfoVO.getIMAGE_PATH();

			file = new File(imgFilePath);
			file.delete();
		}

		this.deleteAll();
		this.setTransactionSuccessful();

		this.closeDatabase(true);
	}


}
