package com.tx.tongxun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.entity.UserEntity;

/**
 * Contract for the local store. Every method declares the checked Exception, so callers must catch
 * it or pass it on. A method that returns a Cursor hands it to the caller, who must close it once
 * done.
 */
public interface DatabaseDao {
	/**
	 * 存储学校服务 设置(赋值)
	 * @param service
	 */
	public long saveService(ServiceEntity service) throws Exception;	
	
	/**
	 * 获取学校服务
	 * @return
	 */
	public Cursor getService() throws Exception;
	
	/**
	 * 存储联系人
	 * @param contact
	 * @return
	 */
	public long saveContact(ContactEntity contact) throws Exception;
	
	/**
	 * 获取学生
	 * @return
	 */
	public Cursor getStudent() throws Exception;
	/*
	 * 存储老师
	 */
	public long saveTeacher(String userid, String subjectname) throws Exception;	
	/*
	 * 获得老师
	 */
	public Cursor getTeacher()throws Exception;
	/*
	 * 存储学生
	 */
	public long saveStudent(String name,String photo) throws Exception;
	/*
	 * 存储 排序
	 */
	public long saveSort(String title,int sort) throws Exception;	
	
	/**
	 * 获取所有联系人
	 * @return
	 */
	public Cursor getParent() throws Exception;
	
	/**
	 * 更新联系人
	 * @param id
	 * @param contact
	 * @return
	 */
	public int updateContactById(String id, ContactEntity contact) throws Exception;
	
	/**
	 * 根据id修改联系人属性
	 * @param id
	 * @param enable
	 * @return
	 */
	public int setEnableStatus(String id, boolean enable) throws Exception;
	
	/**
	 * 删除服务(更新状态)
	 * @param id
	 * @param status
	 * @return
	 */
	public int updateServiceStatus(String id, boolean status) throws Exception;
	
	/**
	 * 根据id获取联系人
	 * @param id
	 * @return
	 */
	public Cursor getContactById(String id) throws Exception;
	
	/**
	 * Returns nothing, unlike the int-returning deletes below, so callers cannot tell how many
	 * rows were removed.
	 */
	public void deleteAllData() throws Exception;
	
	/**
	 * This is a separate entry point from deleteAllData. Neither takes a filter.
	 */
	public void deleteAllData1() throws Exception;
	/**
	 * 存点对点聊天记录
	 * @param record
	 * @return
	 */
	public long saveRecord(RecordEntity record) throws Exception;
	
	/**
	 * 根据联系人id获取排序后的点对点聊天记录
	 * @param id
	 * @return
	 */
	public Cursor getRecordById(String id) throws Exception;
	
	/**
	 * 获取新消息数量按title
	 * @param title
	 * @return
	 */
	public Cursor queryMessageNewCountByTitle(String title) throws Exception;
	
	/**
	 * 更新新消息数量按title
	 * @param title
	 * @param count
	 * @return
	 */
	public int updateMessageNewCountByTitle(String title,int count) throws Exception;

	/**
	 * All fifteen parameters are Strings, so the compiler will not catch arguments passed in the
	 * wrong order. Keep call sites in this exact sequence, ending with shoolId.
	 */
	public long initUserInfo(String userId,String account,String password,String userState,String photo,String gender,String chname,String contcellNumber,String signature,
		String chLocation,String chSite,String org_id,String classId,String role,String shoolId) throws Exception;
	
	/**
	 * Returns an entity rather than a Cursor, so the caller has nothing to close.
	 */
	public UserEntity getUser() throws Exception;
	/**
	 * 存储最新聊天记录表
	 * @param userName
	 * @param dstName
	 * @param count
	 * @param content
	 * @return
	 */
	public long saveRecentChat(String userName, String dstName, int count,
			String content) throws Exception;
	
	/**
	 * 根据id更新新消息记录
	 * @param userName
	 * @param content
	 * @param count
	 * @return
	 */
	public int updateRecentChatById(String userName, String content, int count) throws Exception;
	
	/**
	 * 根据id更新新消息记录
	 * @param userName
	 * @param count
	 * @return
	 */
	public int updateRecentChatNewCountById(String userName, int count) throws Exception;
	
	/**
	 * 根据id更新记录消息发送状态
	 * @param id
	 * @param status
	 * @return
	 */
	public int updateRecordSendStatusById(String id, int status) throws Exception;
	
	/**
	 * 清除最新聊天记录通过id
	 * @param userName
	 * @return
	 */ 
	public int cleanRecentChatById(String userName) throws Exception;
	
	/**
	 * 获取最新聊天记录通过id
	 * @param userName
	 * @return
	 */ 
	public Cursor getRecentChatById(String userName) throws Exception;
	
	/**
	 * 获取所有最新联系人
	 * @return
	 */
	public Cursor getRecentContact() throws Exception;
	/**
	 * 删除所有记录
	 * @return
	 */
	public int deleteAllRecord() throws Exception;
	/**
	 * 删除指定记录
	 * @return
	 */
	public int deleteRecordById(String id, String chatType) throws Exception;
	/**
	 * 获排序信息
	 * @return
	 */
	public Cursor queryMessageSortInfo() throws Exception;
	
	
	
	/*
	 * 保存朋友圈数据
	 */
	public long saveClassCircle(String Json, String nickName) throws Exception;
	/*
	 * 保存某一位同事朋友圈数据
	 */
	public long saveClassCircleSomeone(String Json, String nickName) throws Exception;
	/**
	 * 联系人信息
	 */ 
	public long saveParent(String sortLetter, String userName) throws Exception;
	/**
	 * Unlike the other save methods, this takes prepared ContentValues, so each caller decides
	 * which keys it fills.
	 */
	public long saveFriend(ContentValues cv) throws Exception;
	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor getClassCircleSomeone() throws Exception;
	public Cursor getClassCircle() throws Exception;
	/**
	 * These deletes take no arguments, so none of them can be narrowed to particular rows.
	 */
	public int deleteParent() throws Exception;
	public int deleteStudent() throws Exception;
	public int deleteTeacehr() throws Exception;
	public int deleteClassCircle() throws Exception;
	public int deleteClassCircleSomeone() throws Exception;
	public int deleteFriend() throws Exception;
	public int deleteContact() throws Exception;
	/**
	 * Returns an int, not a boolean, so callers must read the value themselves to decide whether
	 * the contact exists.
	 */
	public int ContactIsExists(String numberId) throws Exception;
	public int isFriendExists(String numberId) throws Exception;
	
	/**
	 * 删除所有日志
	 * @return
	 */
	public int deleteDiary() throws Exception;
	/**
	 * 保存日志
	 * @param title
	 * @param content
	 * @return
	 */
	public long saveDiary(String title, String content) throws Exception;
	/**
	 * 获取日志
	 */
	public Cursor getDiary() throws Exception;

	
	public int deleteService() throws Exception;
	public int deleteFriendById(String userId) throws Exception;
	/**
	 * This sits apart from deleteServicebyTile below. Both take a title, so check which one a call
	 * site means before changing either.
	 */
	public int deleteServiecByTitle(String title) throws Exception;
	
	/**
	 * 全部消息人员排序表
	 */
	public int deleteAllMessageSortInfo() throws Exception;
	public int deleteServicebyTile(String title) throws Exception;
	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor getVersion() throws Exception;
	public long saveVersion(String edition,String url) throws Exception;
	/**
	 * Returns long, while the other update methods here return int.
	 */
	public long updateVersion(String edition,ContentValues cv) throws Exception;
}
