/*
 * Plain pair of paging values: the page number and the page size.
 */
package me.onehome.map.model;

public class Range {
	public int page;
	public int pageSize;
}
