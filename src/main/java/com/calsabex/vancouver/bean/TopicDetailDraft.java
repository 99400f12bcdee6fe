/*
 * Serializable draft of a reply holding replyContent, images and an aidsMap of TopicPicRes, each
 * of them settable. Like SendTopicDraft, it can only be written if every held value is
 * serializable.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TopicDetailDraft implements Serializable {
	/**
	 * Keep this value unchanged so that reply drafts written earlier still load.
	 */
	private static final long serialVersionUID = 2884730762483086657L;
	private String replyContent;
	private Map<String, TopicPicRes> aidsMap;
	private List<String> images;

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public Map<String, TopicPicRes> getAidsMap() {
		return aidsMap;
	}

	public void setAidsMap(Map<String, TopicPicRes> aidsMap) {
		this.aidsMap = aidsMap;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
