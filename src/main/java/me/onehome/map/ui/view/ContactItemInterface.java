package me.onehome.map.ui.view;

/**
 * 有关列表提供相关接口的
 */
public interface ContactItemInterface {
	/**
	 * 用于索引对应的字段，一般是name的拼音转换后的值
	 */
	public String getItemForIndex();
	/**
	 * 返回关键信息，一般为姓名等
	 */
	public String getDisplayInfo();
	/**
	 * 返回手机号区号
	 */
	public String getPhonePrefixNum();


}
