package dp.dao;

import java.util.List;

/**
 * One page of query results plus the totals needed to page through them; the fields are stored
 * exactly as given.
 */
public class PagingList<E> {

	/** 总记录数 */
	long count;
	/** 总页数 */
	int pageTotal;
	/** 每页多少行 */
	int pageSize;
	/** 当前页序号 */
	int pageIndex;
	/** 记录列表 */
	List<E> list;

	/**
	 * 构造一个分页类
	 * @param count 总记录数
	 * @param list 数据列表
	 * @param pageTotal 总页数
	 * @param pageIndex 当前第几页
	 * @param pageSize 每页包含几条数据
	 */
	public PagingList(long count, List<E> list, int pageTotal , int pageIndex, int pageSize) {

		this.count = count;
		this.list = list;
		this.pageIndex = pageIndex;
		this.pageTotal = pageTotal;
		this.pageSize = pageSize;
	}

	/**
	 * 获取数据列表
	 * @return
	 */
	public List<E> getList() {

		return list;
	}

	/**
	 * 获取总记录数
	 * @return
	 */
	public long getCount() {

		return count;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setList(List<E> list) {
		this.list = list;
	}


}
