/*
 * Holds one student's progress record: ids for the target belt and current test, payment and flag
 * fields, attendance counts, and a progress status decoded from a short text code. Reading the
 * status is not a plain getter. Once totalAttendances reaches attendanceThreshold, it moves
 * certain statuses to their attendance-qualified forms and stores the result.
 */
package com.cyvetro.parentportal2.entities;

import com.cyvetro.parentportal2.entities.Constants.StudentProgressStatus;

import java.io.Serializable;

public class StudentProgress implements Serializable {
	private String id;
	private User student;
	private String targetBeltId;
	private String currentTestTicketId;
	private String currentTestId;
	private String paymentStatus;
	private StudentProgressStatus progressStatus;
	private boolean isReceiveBelt;
	private boolean isDeleted;
	private boolean isSuspended;
	private int totalAttendances;
	/**
	 * Defaults to 1, so a record with zero attendances is not promoted by getProgressStatus.
	 */
	private int attendanceThreshold = 1;

	public StudentProgress() {
	}

	public String getStudentProgressId() {
		return id;
	}

	public void setStudentProgressId(String studentProgressId) {
		this.id = studentProgressId;
	}

	public User getStudent() {
		return student;
	}

	public void setStudent(User student) {
		this.student = student;
		// Flags the given User as a student, changing the passed object itself.
		this.student.setIsStudent(true);
	}

	public String getTargetBeltId() {
		return targetBeltId;
	}

	public void setTargetBeltId(String targetBeltId) {
		this.targetBeltId = targetBeltId;
	}

	public String getCurrentTestTicketId() {
		return currentTestTicketId;
	}

	public void setCurrentTestTicketId(String currentTestTicketId) {
		this.currentTestTicketId = currentTestTicketId;
	}

	public String getCurrentTestId() {
		return currentTestId;
	}

	public void setCurrentTestId(String currentTestId) {
		this.currentTestId = currentTestId;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public StudentProgressStatus getProgressStatus() {
		// The promotion is written back into progressStatus, so it stays even if the attendance
		// count later drops. With the default threshold of 1 and one attendance, a Beginer status
		// becomes AttendanceQualifiedWithoutPretestStarted. Statuses not checked here, such as
		// Tested, come back unchanged.
		if (totalAttendances >= attendanceThreshold) {
			if (this.progressStatus == StudentProgressStatus.StudentProgressStatusBeginer)
				this.progressStatus = StudentProgressStatus.StudentProgressStatusAttendanceQualifiedWithoutPretestStarted;
			else if (this.progressStatus == StudentProgressStatus.StudentProgressStatusPretestQualified)
				this.progressStatus = StudentProgressStatus.StudentProgressStatusTestReady;
			else if (this.progressStatus == StudentProgressStatus.StudentProgressStatusPretestStarted)
				this.progressStatus = StudentProgressStatus.StudentProgressStatusAttendanceQualifiedWithPretestStarted;
		}
		return progressStatus;
	}

	public void setProgressStatus(String progressStatus) {
		// Any code other than the three checked falls through to PretestStarted. TRD lands on
		// PretestQualified, which getProgressStatus can then promote to TestReady. A null code
		// throws NullPointerException because equals is called on it.
		if (progressStatus.equals("BGN")) {
			this.progressStatus = StudentProgressStatus.StudentProgressStatusBeginer;
		} else if (progressStatus.equals("TRD")) {
			this.progressStatus = StudentProgressStatus.StudentProgressStatusPretestQualified;
		} else if (progressStatus.equals("EVW")) {
			this.progressStatus = StudentProgressStatus.StudentProgressStatusTested;
		} else {
			this.progressStatus = StudentProgressStatus.StudentProgressStatusPretestStarted;
		}
	}

	public boolean getIsReceiveBelt() {
		return isReceiveBelt;
	}

	public void setIsReceiveBelt(boolean isReceiveBelt) {
		this.isReceiveBelt = isReceiveBelt;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean getIsSuspended() {
		return isSuspended;
	}

	public void setIsSuspended(boolean isSuspended) {
		this.isSuspended = isSuspended;
	}

	public int getTotalAttendances() {
		return totalAttendances;
	}

	public void setTotalAttendances(int totalAttendances) {
		this.totalAttendances = totalAttendances;
	}

	public int getAttendanceThreshold() {
		return attendanceThreshold;
	}

	public void setAttendanceThreshold(int attendanceThreshold) {
		this.attendanceThreshold = attendanceThreshold;
	}
}
