package cn.brivalio.common.model;

/**
 * 推广渠道状态
 */
public class PromptChannelTO {

	private String spNO;

	public String getSpNO() {
		return spNO;
	}

	public void setSpNO(String spNO) {
		this.spNO = spNO;
	}
}
