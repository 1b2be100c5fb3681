/*
 * Holds the video parts of a PaperBlock: a list of VideoMode entries, lists of image URLs and
 * order numbers, and the current image URL, order number, video URL and body tag, each set on its
 * own.
 */
package com.obletec.bplusc.reader.paper;

import java.util.ArrayList;

public class VideoBlock extends PaperBlock {

	/**
	 * video data;
	 */
	private ArrayList videos = new ArrayList();
	
	/**
	 * video image url;
	 */
	private ArrayList imgUrls = new ArrayList();
	
	/**
	 * serial number;
	 */
	private ArrayList orderNums = new ArrayList();
	
	/**
	 * current image url;
	 */
	private String imgUrl = null;
	
	/**
	 * current serial number;
	 */
	private String orderNum = null;
	
	/**
	 * current video url;
	 */
	private String videoUrl = null;
	
	/**
	 * current body tag;
	 */
	private String bodyTag = null;
	
	public void addVideo(VideoMode mode) {
		this.videos.add(mode);
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * The list setters store the caller's list object itself, so later changes by the caller show
	 * through here.
	 */
	public void setImgUrls(ArrayList imgUrls) {
		this.imgUrls = imgUrls;
	}

	public ArrayList getVideos() {
		return videos;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setOrderNums(ArrayList orderNums) {
		this.orderNums = orderNums;
	}

	public ArrayList getImgUrls() {
		return imgUrls;
	}

	public void setBodyTag(String bodyTag) {
		this.bodyTag = bodyTag;
	}
	
	public ArrayList getOrderNums() {
		return orderNums;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public String toString() {
		// The order number and body tag printed are PaperBlock's blockOrderNum and blockBodyTag
		// fields.
		return "VideoBlock [videos=" + videos + ", imgUrl=" + imgUrl
				+ ", videoUrl=" + videoUrl + ", orderNum=" + blockOrderNum
				+ ", bodyTag=" + blockBodyTag + "]";
	}
	
}
