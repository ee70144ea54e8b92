package so.laji.android.dev.tasks;

/**
 * @Description: 刷新类型
 */
public enum RefreshType {
	/**
	 * 下拉刷新
	 */
	HeaderRefresh,
	/**
	 * 上拉刷新
	 */
	FooterRefresh,
	/**
	 * 正常刷新
	 */
	NormalRefresh;
}
