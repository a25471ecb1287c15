/*
 * Describes one video: id, name, play address, cover or snapshot image, click count and upload
 * time, all kept as strings. Values enter through the six-argument constructor or the setters and
 * leave unchanged through the getters. toString renders all six on one line.
 */
package com.tx.tongxun.entity;

public class VideoEntity {
	private String videoUid;//视频id
	private String videoName;//视频名称
	private String videoPlayUrl;//视频地址
	private String videoPicUrl;//视频地址封面/截图
	/**
	 * The click count is a String, not a number, so incrementing or sorting it needs parsing
	 * first. String order differs from numeric order: "9" sorts after "10".
	 */
	private String videoClickCount;//视频点击（播放）次数
	private String videoCreateData;//视频上传时间
	public VideoEntity() {}

	public VideoEntity(String videoUid, String videoName, String videoPlayUrl,
			String videoPicUrl, String videoClickCount, String videoCreateData) {
		super();
		this.videoUid = videoUid;
		this.videoName = videoName;
		this.videoPlayUrl = videoPlayUrl;
		this.videoPicUrl = videoPicUrl;
		this.videoClickCount = videoClickCount;
		this.videoCreateData = videoCreateData;
	}
	public String getVideoUid() {
		return videoUid;
	}
	public void setVideoUid(String videoUid) {
		this.videoUid = videoUid;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoPlayUrl() {
		return videoPlayUrl;
	}
	public void setVideoPlayUrl(String videoPlayUrl) {
		this.videoPlayUrl = videoPlayUrl;
	}
	public String getVideoPicUrl() {
		return videoPicUrl;
	}
	public void setVideoPicUrl(String videoPicUrl) {
		this.videoPicUrl = videoPicUrl;
	}
	public String getVideoClickCount() {
		return videoClickCount;
	}
	public void setVideoClickCount(String videoClickCount) {
		this.videoClickCount = videoClickCount;
	}
	public String getVideoCreateData() {
		return videoCreateData;
	}
	public void setVideoCreateData(String videoCreateData) {
		this.videoCreateData = videoCreateData;
	}
	@Override
	public String toString() {
		// Field values are joined as they are, so a null field shows up as the text null.
		return "VideoEntity [videoUid=" + videoUid + ", videoName="
				+ videoName + ", videoPlayUrl=" + videoPlayUrl
				+ ", videoPicUrl=" + videoPicUrl + ", videoClickCount="
				+ videoClickCount + ", videoCreateData=" + videoCreateData
				+ "]";
	}
}
