/*
 * Serializable draft of a new topic holding title, content, an image list, and aidsMap, which maps
 * strings to TopicPicRes. Every value held must itself be serializable, or writing the draft
 * fails.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SendTopicDraft implements Serializable {
	private static final long serialVersionUID = 215509805841186701L;
	private String title;
	private String content;
	private List<String> images;
	/**
	 * Because this map holds TopicPicRes values, both the map and TopicPicRes must stay
	 * serializable.
	 */
	private Map<String, TopicPicRes> aidsMap;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public Map<String, TopicPicRes> getAidsMap() {
		return aidsMap;
	}

	public void setAidsMap(Map<String, TopicPicRes> aidsMap) {
		this.aidsMap = aidsMap;
	}
}
