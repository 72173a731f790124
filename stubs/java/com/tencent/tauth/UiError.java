// Stand-in for the QQ SDK's UiError (com.tencent.tauth); the stand-in never fails, and the app reads no field.
package com.tencent.tauth;

public class UiError {
}
