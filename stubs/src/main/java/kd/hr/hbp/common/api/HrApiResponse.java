/* Stand-in of the host platform's HrApiResponse: the code ("200" = ok), the error message and the data of an HR API call. */
package kd.hr.hbp.common.api;

import java.io.Serializable;

public class HrApiResponse<T> implements Serializable {
	private String code;
	private String errorMessage;
	private T data;

	public static <T> HrApiResponse<T> success(T data) {
		HrApiResponse<T> r = new HrApiResponse<>();
		r.code = "200";
		r.data = data;
		return r;
	}

	public String getCode() { return code; }
	public String getErrorMessage() { return errorMessage; }
	public T getData() { return data; }
}
