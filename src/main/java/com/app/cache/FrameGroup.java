package com.app.cache;

/**
 * 图片组信息
 */
public final class FrameGroup {
	public ShortBlock[] frames;	//角色帧数据
	/**
	 * Set by SpriteSet.load to this group's position in the groups array.
	 */
	public int index; //组下标
}
