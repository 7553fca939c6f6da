/*
 * Response model for a local password change with no fields beyond BaseResponse.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class ChangeLocalPassResponse extends BaseResponse {
}
