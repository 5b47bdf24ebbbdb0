/*
 * Stand-in for the Solvario SDK: the login answer that the SDK sends to the game's handler.
 */
package cn.solvario.sdk;

public class LoginCallbackInfo {
	public int statusCode;
	public int userId;
	public String userName;
	public String desc;
	public String sign;
	public String timestamp;
	public String amounts;
}
