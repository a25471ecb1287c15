/*
 * Holds static tables of home-screen services and role value sets. Each ServiceEntity entry pairs
 * a title with an action string in the same form as the intent actions PushReceiver uses, a
 * drawable and fixed flags. The titles match the ones PushReceiver flags in the database.
 */
package com.tx.tongxun.base;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.ServiceEntity;

public class service {
	/**
	 * The value is the constant's own name.
	 */
	public final static String  needCheckPremission="needCheckPremission";
	/**
	 * Every entry passes null as its third argument and the same trailing 1, true, false and
	 * empty-string values; only the title, action, drawable and fifth argument differ between
	 * entries.
	 */
	public final static ServiceEntity[] service = {
		new ServiceEntity("宝贝相册", "youzi.activity.babyAlbumActivity", null,R.drawable.main_baby_photo, 1,1, true, false, ""),
		new ServiceEntity("成长日记", "youzi.activity.DiaryActivity", null,R.drawable.main_group_diary, 1,1, true, false, ""),
		new ServiceEntity("儿童动画", "youzi.activity.VideoListActivity", null,R.drawable.main_children_video, 1,1, true, false, ""),
		new ServiceEntity("班级空间", "youzi.activity.classcircle", null,R.drawable.main_photo_space, 7,1, true, false, ""),
		new ServiceEntity("班级相册", "nobel.activity.companyclass", null,R.drawable.main_class_photo, 7,1, true, false, ""),
		new ServiceEntity("新闻动态", "nobel.activity.newsActivity", null,R.drawable.main_news, 7,1, true, false, ""),
		new ServiceEntity("家长天地", "youzi.activity.TdActivity", null,R.drawable.main_parents_space, 1,1, true, false, ""),
		new ServiceEntity("老师天地", "youzi.activity.TdActivity", null,R.drawable.main_teacher_space, 2,1, true, false, ""),
		new ServiceEntity("园长天地", "youzi.activity.TdActivity", null,R.drawable.main_leader_space, 3,1, true, false, ""),
		new ServiceEntity("考勤统计", "youzi.activity.CheckworkActivity", null,R.drawable.main_kaoqintongji, 7,1, true, false, ""),
		new ServiceEntity("健康管理", "youzi.activity.HealthManageActivity", null,R.drawable.main_manager_big, 7,1, true, false, ""),
		new ServiceEntity("每周食谱", "nobel.activity.weekCooksActivity", null,R.drawable.main_recipes, 7,1, true, false, ""),
		new ServiceEntity("教学计划", "nobel.activity.eduPlanActivity", null,R.drawable.main_plan, 7,1, true, false, ""),
		new ServiceEntity("园所介绍", "youzi.activity.GardenProduce", null,R.drawable.main_childrengarden_reception, 7,1, true, false, ""),
		new ServiceEntity("联系家长", "youzi.activity.ContactParentsActivity", null,R.drawable.main_contact_parents, 6,1, true, false, ""),
		new ServiceEntity("联系老师", "youzi.activity.ContactTeacherActivity", null,R.drawable.main_contact_teacher, 7,1, true, false, ""),
		new ServiceEntity("群发短信", "nobel.activity.SendMessageActivity", null,R.drawable.sendmessage, 6,1, true, false, "")};
	/**
	 * Each role array contains 7, the fifth-argument value most entries carry. The parent, teacher
	 * and leader arrays also contain 1, 2 and 3 respectively, each matching exactly one entry's
	 * fifth argument. The teacher and leader arrays contain 6, which the two remaining entries
	 * carry.
	 */
	public static final int[] user_parent = { 7, 4, 1, 5 };
	public static final int[] user_teacher = { 7, 4, 2, 6 };
	public static final int[] user_leader = { 3, 5, 6, 7 };
}
