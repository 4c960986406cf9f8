/*
 * Callback that replaces the currently shown screen with a given Fragment.
 */
package jp.elbeza.pocketcolony.activity.invite;

import androidx.fragment.app.Fragment;

public interface ISceneChanger {
    void changeScene(Fragment newScene);
}
