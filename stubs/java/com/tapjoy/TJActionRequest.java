// Stand-in for Tapjoy's purchase/reward action request (never issued by the stand-in placement).
package com.tapjoy;

public interface TJActionRequest {
}
