/*
 * Stand-in for the Solvario SDK: what a request to the SDK's server asks for.
 */
package cn.solvario.sdk.entity;

public class RequestParams {
	public int type;
	public String value;
}
