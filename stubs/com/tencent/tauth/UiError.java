// Stand-in for the QQ Open SDK's error value (UiError): type only, nothing reads it.
package com.tencent.tauth;

/**
 * The SDK's UiError carries errorCode, errorMessage and errorDetail; this one carries none.
 */
public class UiError {
}
