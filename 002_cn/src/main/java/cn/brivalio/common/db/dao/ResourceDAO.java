package cn.brivalio.common.db.dao;

import android.content.ContentValues;
import android.content.Context;

import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.db.DatabaseUtil;

/**
 * sdk_resource表的写入
 */
public class ResourceDAO {

	private Context ctx;

	public ResourceDAO(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 按id新增或覆盖
	 */
	public long insertOrUpdate(ResourceTO res) {
		ContentValues values = new ContentValues();
		values.put("id", res.getId());
		values.put("type", res.getType());
		values.put("name", res.getName());
		values.put("filePath", res.getFilePath());
		values.put("createdDate", res.getCreatedDate());
		values.put("version", res.getVersion());
		DatabaseUtil db = new DatabaseUtil(ctx).open();
		long rowId = db.createResource(values);
		db.close();
		return rowId;
	}
}
