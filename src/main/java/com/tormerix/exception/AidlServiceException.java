/*
 * Checked exception that carries only a message and no cause.
 */
package com.tormerix.exception;

/**
 * 服务版本异常，ServiceManager 的各 get 接口在版本校验失败时抛出
 */
public class AidlServiceException extends Exception {

    public AidlServiceException(String message) {
        super(message);
    }
}
