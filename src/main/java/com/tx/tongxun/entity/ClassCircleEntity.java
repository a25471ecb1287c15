package com.tx.tongxun.entity;

import java.util.List;

/**
 * One post of the class space. The reply and like-name lists are kept as given, so callers that
 * add to or remove from getReplys()/getLikeNames() change the post itself.
 */
public class ClassCircleEntity {
	private List<ClassCircleReplyEntity> replys;
	private List<String> likeNames;// 点赞人的名字
	private String name;
	private String id;
	private String content;
	private String headPath;
	private String mark;
	private String time;
	private boolean isLike;// 当前用户是否已点赞
	private String Publish_Type_Uid;// "3" 为视频
	private String videoPath;
	/**
	 * Null until an adapter has parsed the image paths out of the content and set them.
	 */
	private List<String> imgPaths;

	public ClassCircleEntity(List<ClassCircleReplyEntity> replys,
			List<String> likeNames, String name, String id, String content,
			String headPath, String mark, String time) {
		super();
		this.replys = replys;
		this.likeNames = likeNames;
		this.name = name;
		this.id = id;
		this.content = content;
		this.headPath = headPath;
		this.mark = mark;
		this.time = time;
	}

	public List<ClassCircleReplyEntity> getReplys() {
		return replys;
	}

	public List<String> getLikeNames() {
		return likeNames;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeadPath() {
		return headPath;
	}

	public String getTime() {
		return time;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public String getPublish_Type_Uid() {
		return Publish_Type_Uid;
	}

	public void setPublish_Type_Uid(String publish_Type_Uid) {
		Publish_Type_Uid = publish_Type_Uid;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public List<String> getImgPaths() {
		return imgPaths;
	}

	public void setImgPaths(List<String> imgPaths) {
		this.imgPaths = imgPaths;
	}

}
