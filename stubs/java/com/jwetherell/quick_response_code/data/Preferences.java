// Stand-in for the quick_response_code library's settings: images are decoded as they are, not mirrored.
package com.jwetherell.quick_response_code.data;

public class Preferences {
    public static final boolean KEY_REVERSE_IMAGE = false;
}
