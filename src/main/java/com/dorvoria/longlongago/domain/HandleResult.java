/*
 * Holds the outcome of parsing a server response as a bag of optional fields, each with a getter
 * and setter. One parser can fill whichever fields apply, and callers read only the ones they
 * expect. String fields start empty, position starts at zero, mapList starts as an empty list, and
 * every other object or list field stays null until set. taskIdlist differs from the rest: it is
 * static, so it is shared by all instances and outlives any single result. Setters store the
 * reference they are given as is.
 */
package com.dorvoria.longlongago.domain;

import com.dorvoria.longlongago.entity.BookOrder;
import com.dorvoria.longlongago.entity.MagicResourcesImgs;
import com.dorvoria.longlongago.entity.MagicResourcesImgsType;
import com.dorvoria.longlongago.entity.MailListPhone;
import com.dorvoria.longlongago.entity.OtherStory;
import com.dorvoria.longlongago.entity.OtherStoryBook;
import com.dorvoria.longlongago.entity.OtherStoryComments;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.Share;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 封装解析的结果
 * 
 *
 */
public class HandleResult {
	/**
	 * Starts as an empty string rather than null, so callers can compare it without a null check;
	 * no format is enforced on the value that is set.
	 */
	private String isDownloaduccess = "";
	/**
	 * 是否上传成功
	 */
	private String isUploadSuccess = "";


	public String getIsDownloaduccess() {
		return isDownloaduccess;
	}

	public void setIsDownloaduccess(String isDownloaduccess) {
		this.isDownloaduccess = isDownloaduccess;
	}

	public String getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public void setIsUploadSuccess(String isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	/**
	 * 云队列任务 id
	 */
	private static List<String> taskIdlist;

	/**
	 * Static accessor: every caller sees the same list, and it is null until setTaskIdlist is
	 * first called.
	 */
	public static List<String> getTaskIdlist() {
		return taskIdlist;
	}

	/**
	 * Replaces the shared list for all code using HandleResult, not just the current result
	 * object.
	 */
	public static void setTaskIdlist(List<String> taskIdlist) {
		HandleResult.taskIdlist = taskIdlist;
	}
	/**
	 * 分组联系人
	 */
	private String groupName = "";
	/**
	 * Defaults to 0, so an unset position cannot be told apart from a real position of 0.
	 */
	private int position = 0;
	private String mobile = "";

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Stays null until setMailListPhone is called, unlike mapList, so readers must check for null.
	 */
	private List<MailListPhone> mailListPhone;

	public List<MailListPhone> getMailListPhone() {
		return mailListPhone;
	}

	public void setMailListPhone(List<MailListPhone> mailListPhone) {
		this.mailListPhone = mailListPhone;
	}

	private List<BookOrder> bookOrder;

	public List<BookOrder> getBookOrder() {
		return bookOrder;
	}

	public void setBookOrder(List<BookOrder> bookOrder) {
		this.bookOrder = bookOrder;
	}

	private Share share;

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

	private List<OtherStory> otherStories;

	public List<OtherStory> getOtherStories() {
		return otherStories;
	}

	public void setOtherStories(List<OtherStory> otherStories) {
		this.otherStories = otherStories;
	}

	private List<OtherStoryComments> otherStoryComments;

	public List<OtherStoryComments> getOtherStoryComments() {
		return otherStoryComments;
	}

	public void setOtherStoryComments(List<OtherStoryComments> otherStoryComments) {
		this.otherStoryComments = otherStoryComments;
	}

	/**
	 * This and the two following book lists are independent package-private slots; nothing here
	 * links them, so the list a parser fills decides where callers must look.
	 */
	List<OtherStoryBook> otherStoryBooks1;

	public List<OtherStoryBook> getOtherStoryBooks1() {
		return otherStoryBooks1;
	}

	public void setOtherStoryBooks1(List<OtherStoryBook> otherStoryBooks) {
		this.otherStoryBooks1 = otherStoryBooks;
	}

	List<OtherStoryBook> otherStoryBooks2;

	public List<OtherStoryBook> getOtherStoryBooks2() {
		return otherStoryBooks2;
	}

	public void setOtherStoryBooks2(List<OtherStoryBook> otherStoryBooks2) {
		this.otherStoryBooks2 = otherStoryBooks2;
	}

	List<OtherStoryBook> otherStoryBooks3;

	public List<OtherStoryBook> getOtherStoryBooks3() {
		return otherStoryBooks3;
	}

	public void setOtherStoryBooks3(List<OtherStoryBook> otherStoryBooks3) {
		this.otherStoryBooks3 = otherStoryBooks3;
	}

	/**
	 * Like the book lists, this field is package-private, so code in the same package can read or
	 * write it directly without the accessors.
	 */
	List<String> otherStroyCommentsIds;

	public List<String> getOtherStroyCommentsIds() {
		return otherStroyCommentsIds;
	}

	public void setOtherStroyCommentsIds(List<String> otherStroyCommentsids) {
		this.otherStroyCommentsIds = otherStroyCommentsids;
	}

	List<String> tag;

	public List<String> getTag() {
		return tag;
	}

	public void setTag(List<String> tag) {
		this.tag = tag;
	}

	List<String> list;

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	List<SaveOneBookStory> saveOneBookStories;

	public List<SaveOneBookStory> getSaveOneBookStories() {
		return saveOneBookStories;
	}

	public void setSaveOneBookStories(List<SaveOneBookStory> saveOneBookStories) {
		this.saveOneBookStories = saveOneBookStories;
	}

	List<MagicResourcesImgsType> magicResourcesImgsTypes;

	public List<MagicResourcesImgsType> getMagicResourcesImgsTypes() {
		return magicResourcesImgsTypes;
	}

	public void setMagicResourcesImgsTypes(List<MagicResourcesImgsType> magicResourcesImgsTypes) {
		this.magicResourcesImgsTypes = magicResourcesImgsTypes;
	}

	List<MagicResourcesImgs> magicResourcesImgs;

	public List<MagicResourcesImgs> getMagicResourcesImgs() {
		return magicResourcesImgs;
	}

	public void setMagicResourcesImgs(List<MagicResourcesImgs> magicResourcesImgs) {
		this.magicResourcesImgs = magicResourcesImgs;
	}

	/**
	 * Keeps a single OrderTemp separate from the list; setting one leaves the other unchanged.
	 */
	private OrderTemp orderTemp;
	private List<OrderTemp> orderTemps;

	public OrderTemp getOrderTemp() {
		return orderTemp;
	}

	public void setOrderTemp(OrderTemp orderTemp) {
		this.orderTemp = orderTemp;
	}

	public List<OrderTemp> getOrderTemps() {
		return orderTemps;
	}

	public void setOrderTemps(List<OrderTemp> orderTemps) {
		this.orderTemps = orderTemps;
	}
	/**
	 * 个人信息续费
	 */
	List<UserReNew> userReNews;

	/**
	 * Returns null until setUserReNews is called.
	 */
	public List<UserReNew> getUserReNews() {
		return userReNews;
	}

	public void setUserReNews(List<UserReNew> userReNews) {
		this.userReNews = userReNews;
	}
	/**
	 * 解析数据传递
	 */
	List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

	/**
	 * mapList is the only collection created up front, so this returns a non-null list unless
	 * setMapList was given null. Adding to the returned list changes this result's contents
	 * directly.
	 */
	public List<Map<String, String>> getMapList() {
		return mapList;
	}

	/**
	 * Swaps in the caller's list reference and drops the initial empty list.
	 */
	public void setMapList(List<Map<String, String>> mapList) {
		this.mapList = mapList;
	}

}
