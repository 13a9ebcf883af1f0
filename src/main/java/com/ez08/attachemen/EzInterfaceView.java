package com.ez08.attachemen;

public interface EzInterfaceView<T> {
	/**
	 * 设置模型的具体数据
	 * @param model
	 */
	void setContentData(T model);
}
