/*
 * Response model adding one boolean flag, shouldRegister, which reads false until it is set.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class BadLoginResponse extends BaseResponse {

    private boolean shouldRegister;

    public boolean isShouldRegister() {
        return shouldRegister;
    }

    public void setShouldRegister(boolean shouldRegister) {
        this.shouldRegister = shouldRegister;
    }
}
