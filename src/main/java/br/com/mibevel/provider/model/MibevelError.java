/*
 * Error value with Id, Type, Code, Message and Status filled by Gson from JSON, plus HttpCode,
 * which is set only through its setter. Code starts at -1, the value of both ERROR_CODE_UNEXPECTED
 * and Code.UNKNOWN, so an error built without a code reads as unknown. The nested Code class lists
 * further numeric codes, from 0 down to -6 and at -1000 and -1001.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MibevelError {

    @Expose
    @SerializedName("Id")
    private String Id;
    @Expose
    @SerializedName("Type")
    private String Type = null;
    @Expose
    @SerializedName("Code")
    private Integer Code = -1;
    @Expose
    @SerializedName("Message")
    private String Message = null;
    @Expose
    @SerializedName("Status")
    private String Status = null;
    private int HttpCode = 0;

    /**
     * ERROR_CODE_NO_NETWORK shares -2 with Code.CONNECTION_ERROR, and ERROR_CODE_TIMEOUT shares -3
     * with Code.CONVERSION_ERROR, so a Code value alone cannot show which set of constants
     * produced it.
     */
    public static final int ERROR_CODE_NO_NETWORK = -2;

    public static final int ERROR_CODE_UNEXPECTED = -1;
    public static final int ERROR_CODE_TIMEOUT = -3;

    public MibevelError() {}

    /**
     * Leaves Code at its default of -1.
     */
    public MibevelError(String message) {
        Message = message;
    }

    /**
     * Leaves Message null; the int is boxed into Code.
     */
    public MibevelError(int code) {
        Code = code;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public Integer getCode() {
        return Code;
    }

    public void setCode(Integer code) {
        this.Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public int getHttpCode() {
        return HttpCode;
    }

    public void setHttpCode(int httpCode) {
        HttpCode = httpCode;
    }

    public abstract static class Code {

        public static final int NO_ERROR = 0;
        public static final int UNKNOWN = -1;
        public static final int CONNECTION_ERROR = -2;
        public static final int CONVERSION_ERROR = -3;
        public static final int UNABLE_TO_CREATE_FILE = -4;
        public static final int REQUIRE_LOGIN = -5;


        public static final int NOT_IMPLEMENTED = -6;

        public static final int IGNORE_ERROR = -1000;
        public static final int NO_SALES_CHANNEL = -1001;
    }

}
