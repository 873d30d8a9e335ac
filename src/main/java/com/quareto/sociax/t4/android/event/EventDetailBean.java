/*
 * Serializable holder for an event's content text together with its attachments and videos, in one
 * of two forms. The first constructor takes them as raw strings; the second takes them as lists of
 * ModelEventDetail items. Each constructor leaves the other form's fields null, so readers must
 * check which form they received. Setters allow either form to be filled in later.
 */
package com.quareto.sociax.t4.android.event;

import com.quareto.sociax.t4.model.ModelEventDetail;

import java.io.Serializable;
import java.util.List;

public class EventDetailBean implements Serializable {
	private String content;
	private String attach;
	private String video;

	private List<ModelEventDetail.Attach> attachList;
	private List<ModelEventDetail.ModelVideo> videoList;

	public EventDetailBean(String content, String attach, String video) {
		this.content = content;
		this.attach = attach;
		this.video = video;
	}

	public EventDetailBean(String content, List<ModelEventDetail.Attach> attachList, List<ModelEventDetail.ModelVideo> videoList) {
		this.content = content;
		this.attachList = attachList;
		this.videoList = videoList;
	}

	public List<ModelEventDetail.Attach> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<ModelEventDetail.Attach> attachList) {
		this.attachList = attachList;
	}

	public List<ModelEventDetail.ModelVideo> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<ModelEventDetail.ModelVideo> videoList) {
		this.videoList = videoList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	@Override
	public String toString() {
		return "EventDetailBean{" +
				"content='" + content + '\'' +
				", attach='" + attach + '\'' +
				", video='" + video + '\'' +
				'}';
	}
}
