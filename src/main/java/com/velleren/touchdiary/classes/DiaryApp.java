/*
 * Holds the mode, version and password that selectDiaryApp reads.
 */
package com.velleren.touchdiary.classes;

public class DiaryApp
{
	String AppMode;
	String AppVersion;
	String Password;
}
