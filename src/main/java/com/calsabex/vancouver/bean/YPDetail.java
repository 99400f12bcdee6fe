/*
 * Read-only detail record of one entry with thirty-one fields. Almost all of them are strings; the
 * exceptions are dishes, a list, and ext, a nested Ext object. No field has a setter, so nothing
 * in this class assigns them.
 */
package com.calsabex.vancouver.bean;

import java.util.List;

public class YPDetail {
	private String addtime;
	private String tel;
	private String title;
	private String cid;
	private String posterid;
	private String neardis;
	/**
	 * The lat and lng fields are strings here, whereas YPListItem stores them as doubles, so
	 * moving values between the two needs parsing.
	 */
	private String lat;
	private String lng;
	private String logo;
	/**
	 * The isfav field is a string, not a boolean, so any check must compare its text.
	 */
	private String isfav;
	/**
	 * The piccount field is text. The piclist field below is a single string rather than the list
	 * used in SecondDetail.
	 */
	private String piccount;
	private String apptitle;
	private String weburl;
	private String subtitle;
	private String indexvalue;
	private String comments;
	private String address;
	private String areaename;
	private String addrpostcodeess;
	/**
	 * The dishes field is the only list field here. It is returned as stored and is null when
	 * absent.
	 */
	private List<String> dishes;
	private String subdetails;
	private String content;
	private String updatetime;
	/**
	 * Holds the extra fields in the nested Ext type. It can be null, so callers must check before
	 * reading through it.
	 */
	private Ext ext;
	private String contacts;
	private String poster;
	private String piclist;
	private String views;
	private String tags;
	private String bidprice;
	private String areaname;

	public String getAddtime() {
		return addtime;
	}

	public String getTel() {
		return tel;
	}

	public String getTitle() {
		return title;
	}

	public String getCid() {
		return cid;
	}

	public String getPosterid() {
		return posterid;
	}

	public String getNeardis() {
		return neardis;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getLogo() {
		return logo;
	}

	public String getIsfav() {
		return isfav;
	}

	public String getPiccount() {
		return piccount;
	}

	public String getApptitle() {
		return apptitle;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getIndexvalue() {
		return indexvalue;
	}

	public String getComments() {
		return comments;
	}

	public String getAddress() {
		return address;
	}

	public String getAreaename() {
		return areaename;
	}

	public String getAddrpostcodeess() {
		return addrpostcodeess;
	}

	public List<String> getDishes() {
		return dishes;
	}

	public String getSubdetails() {
		return subdetails;
	}

	public String getContent() {
		return content;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	/**
	 * Returns the nested object itself, so any change to its state is seen by every holder of this
	 * YPDetail.
	 */
	public Ext getExt() {
		return ext;
	}

	public String getContacts() {
		return contacts;
	}

	public String getPoster() {
		return poster;
	}

	public String getPiclist() {
		return piclist;
	}

	public String getViews() {
		return views;
	}

	public String getTags() {
		return tags;
	}

	public String getBidprice() {
		return bidprice;
	}

	public String getAreaname() {
		return areaname;
	}

	/**
	 * 各分类的扩展字段 (info.item.view 的 ext 对象)
	 */
	public static class Ext {
		/**
		 * Every Ext field is a string, including price, height and weight, so any numeric
		 * comparison or arithmetic needs parsing first. There are no setters here either.
		 */
		private String types;
		private String price;
		private String starttime;
		private String flystart;
		private String flyend;
		private String start;
		private String end;
		private String height;
		private String weight;
		private String declaration;

		public String getTypes() {
			return types;
		}

		public String getPrice() {
			return price;
		}

		public String getStarttime() {
			return starttime;
		}

		public String getFlystart() {
			return flystart;
		}

		public String getFlyend() {
			return flyend;
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}

		public String getHeight() {
			return height;
		}

		public String getWeight() {
			return weight;
		}

		public String getDeclaration() {
			return declaration;
		}
	}
}
