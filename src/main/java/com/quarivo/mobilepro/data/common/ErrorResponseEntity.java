/*
 * Holds an error reply whose four fields map to the JSON keys named in their Gson SerializedName
 * annotations.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.annotations.SerializedName;

public class ErrorResponseEntity {

    @SerializedName("ErrorCode")
    public int ErrorCode;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    @SerializedName("HttpStatus")
    public String HttpStatus;

    @SerializedName("HttpStatusCode")
    public int HttpStatusCode;
}
