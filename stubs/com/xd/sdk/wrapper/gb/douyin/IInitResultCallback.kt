// Stand-in for the short-video platform's game-business wrapper's init callback (not in the tree).
package com.xd.sdk.wrapper.gb.douyin

interface IInitResultCallback {
    fun onResult(result: Result<Boolean>)
}
