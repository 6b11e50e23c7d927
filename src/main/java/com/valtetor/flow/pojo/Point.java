/*
 * Three point totals kept as strings, so callers must parse them before arithmetic.
 */
package com.valtetor.flow.pojo;

/**
 * 积分
 */
public class Point {
	public String allPoint;
	public String addPoint;
	public String surplusPoint;
}
