package cn.brivalio.common.model;

import android.database.Cursor;

/**
 * sdk_resource表中的一条资源
 */
public class ResourceTO {

	private Integer id;

	private Integer type;

	private String name;

	private String filePath;

	private Long createdDate;

	private String version;

	public static ResourceTO build(Cursor cursor) {
		ResourceTO res = new ResourceTO();
		res.id = cursor.getInt(cursor.getColumnIndex("id"));
		res.type = cursor.getInt(cursor.getColumnIndex("type"));
		res.name = cursor.getString(cursor.getColumnIndex("name"));
		res.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
		res.createdDate = cursor.getLong(cursor.getColumnIndex("createdDate"));
		res.version = cursor.getString(cursor.getColumnIndex("version"));
		return res;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
