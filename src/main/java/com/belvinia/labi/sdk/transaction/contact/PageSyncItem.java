/*
 * Builds a single paging request item from caller-set strings. Each field becomes a child element
 * only when it is non-null, and children always appear in the order sync, next, prev, isDelLoc,
 * page, pages.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

/**
 * 同步item协议的分页请求项
 *
 */
public final class PageSyncItem extends Packet {
	private String sync;	//上次同步时间
	private String next;	//同步方向	0:全量同步 1:正向增量同步 -1:反向增量同步
	private String prev;	//分页令牌	当next为0时有效 上一页分页令牌字符串
	/**
	 * This field has no setter and defaults to "1", so every body includes it. With only next set
	 * to "0" and page to "1", the result is
	 * <item><next>0</next><isDelLoc>1</isDelLoc><page>1</page></item>.
	 */
	private String isDelLoc="1";	//是否清除本地数据	当next为0时 0:不清除 1:清除
	private String page;			//请求页码	Integer
	private String pages;			//分页大小	Integer
	
	public final void setSync(String sync){
		this.sync = sync;
	}
	
	public final void setNext(String next){
		this.next = next;
	}
	
	public final void setPrev(String prev){
		this.prev = prev;
	}
	
	public final void setPage(String page){
		this.page = page;
	}
	
	public final void setPages(String pages){
	    this.pages= pages;
	}
	
	@Override
	public final String getBody() {
		StringBuilder buf = new StringBuilder();
			
		buf.append("<item>");
		
		// Only null is tested, so an empty string still yields an empty element.
		if(this.sync != null){
			buf.append("<sync>").append(this.sync).append("</sync>");
		}
		if(this.next != null){
			buf.append("<next>").append(this.next).append("</next>");
		}
		if(this.prev != null){
			buf.append("<prev>").append(this.prev).append("</prev>");
		}
		if(this.isDelLoc != null){
			buf.append("<isDelLoc>").append(this.isDelLoc).append("</isDelLoc>");
		}
		if(this.page != null){
			buf.append("<page>").append(this.page).append("</page>");
		}
		if(this.pages != null){
			buf.append("<pages>").append(this.pages).append("</pages>");
		}
		
		buf.append("</item>");
		
		return buf.toString();
	}
}
