// Stand-in for Tapjoy's request error (the stand-in placement never fails, so nothing creates one).
package com.tapjoy;

public class TJError {
}
