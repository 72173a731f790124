// Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth); the stand-in keeps no session in it.
package com.tencent.connect.auth;

public class QQToken {
}
