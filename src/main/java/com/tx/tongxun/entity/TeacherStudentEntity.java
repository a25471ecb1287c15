/*
 * Carries one student from a teacher's student list: name, member id, head image path and a
 * disease count, all as strings. They are set by the four-argument constructor or the setters and
 * returned unchanged by the getters.
 */
package com.tx.tongxun.entity;

/**
 * 老师对应的学生列表
 * 
 */
public class TeacherStudentEntity {
	private String Student_Name;
	private String Student_MemberUid;
	private String MemberHeadImgPath;
	/**
	 * The count is held as a String, so callers must parse it before any arithmetic. An unset
	 * count reads back as null.
	 */
	private String MemberDiseaseCount;

	public TeacherStudentEntity() {
		super();
	}

	public TeacherStudentEntity(String Student_Name, String Student_MemberUid,
			String MemberHeadImgPath, String MemberDiseaseCount) {
		super();
		this.Student_Name = Student_Name;
		this.Student_MemberUid = Student_MemberUid;
		this.MemberHeadImgPath = MemberHeadImgPath;
		this.MemberDiseaseCount = MemberDiseaseCount;
	}

	public String getStudent_Name() {
		return Student_Name;
	}

	public void setStudent_Name(String student_Name) {
		this.Student_Name = student_Name;
	}

	public String getStudent_MemberUid() {
		return Student_MemberUid;
	}

	public void setStudent_MemberUid(String student_MemberUid) {
		Student_MemberUid = student_MemberUid;
	}

	public String getMemberHeadImgPath() {
		return MemberHeadImgPath;
	}

	public void setMemberHeadImgPath(String memberHeadImgPath) {
		MemberHeadImgPath = memberHeadImgPath;
	}

	public String getMemberDiseaseCount() {
		return MemberDiseaseCount;
	}

	public void setMemberDiseaseCount(String memberDiseaseCount) {
		MemberDiseaseCount = memberDiseaseCount;
	}

}
