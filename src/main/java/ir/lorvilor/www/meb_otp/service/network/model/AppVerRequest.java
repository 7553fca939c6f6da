/*
 * Version-check request carrying only BaseRequest's uuid, token and language, filled by
 * ApiClient.checkAppVersion.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class AppVerRequest extends BaseRequest {
}
