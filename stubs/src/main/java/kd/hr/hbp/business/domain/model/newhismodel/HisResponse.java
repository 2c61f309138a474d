/* Stand-in of the host platform's history-model response: a code ("200" is success), an error message and the data. */
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {
    private final String code;
    private final String errorMessage;
    private final T data;

    public HisResponse(String code, String errorMessage, T data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
