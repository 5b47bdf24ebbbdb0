/*
 * Stand-in for the Solvario SDK: the customer-service settings that its server would hand out.
 * No server gives them here, so serviceConfig stays null.
 */
package cn.solvario.sdk;

public class CmgeAppService {
	public static ServiceConfig serviceConfig;

	public static class ServiceConfig {
		public String serviceQq;
		public String serviceHotline;
	}
}
