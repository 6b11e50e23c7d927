/*
 * Pairs a subscribed service's ID with its state, both strings.
 */
package com.valtetor.flow.pojo;

/**
 * 已订购的业务：业务ID和状态
 */
public class EffectID {
	public String id;
	public String state;
}
