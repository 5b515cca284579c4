/*
 * Carries a status code, a message and an optional payload back to the page. The success factory
 * sets MelneZa_ErrorCode.Success and takes the data, while the error factory takes any code and
 * leaves data null.
 */
package com.melneza.commonss;

// The result handed to the page's callback as JSON.
public class MelneZa_Response {
    public int code;
    public String message;
    public Object data;

    public static MelneZa_Response MelneZa_CreateSuccess(String message, Object data) {
        MelneZa_Response response = new MelneZa_Response();
        response.code = MelneZa_ErrorCode.Success;
        response.message = message;
        response.data = data;
        return response;
    }

    public static MelneZa_Response MelneZa_CreateError(int code, String message) {
        MelneZa_Response response = new MelneZa_Response();
        response.code = code;
        response.message = message;
        return response;
    }
}
