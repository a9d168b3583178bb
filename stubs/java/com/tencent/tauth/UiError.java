// Stand-in for the Tencent QQ SDK (not served by any registry): a share error (never raised here).
package com.tencent.tauth;

public class UiError {
}
