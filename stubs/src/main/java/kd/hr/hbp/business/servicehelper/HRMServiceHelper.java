/* Stand-in of the host platform's HRMServiceHelper: remote HR services answered by local stand-ins (hoststub.Remote). */
package kd.hr.hbp.business.servicehelper;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return hoststub.Remote.invoke(app, service, method, args);
    }

    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        return hoststub.Remote.invoke(app, service, method, args);
    }
}
