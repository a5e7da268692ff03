package com.tormerix.interfaces;

/**
 * ServiceManager.forceinit 重建各服务接口后回调
 */
public interface OnInitListener {

    /** 初始化成功 */
    void onSucc();
}
