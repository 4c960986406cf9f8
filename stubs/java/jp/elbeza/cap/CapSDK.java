// Stand-in for the maker's CAP analytics SDK (no source or package of it is available): the foreground event
// is accepted and reported nowhere.
package jp.elbeza.cap;

public class CapSDK {
    public static void onApplicationWillEnterForeground() {
    }
}
