package com.tds.common.utils;

/** Stand-in for the maker's common library's engine check (not in the tree): is Unity's player in the app. */
public class EngineUtil {
    public static boolean isUnity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
