package app.place;

public interface LocationListener2 {

	/**
	 * Called with the current location record.
	 */
	public void onStateChanged(PlaceRecord info);	// 数据状态发生变化通知

	/**
	 * 获取到服务端返回的数据
	 */
	public void onData(String result, int code);

}
