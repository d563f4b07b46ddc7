package com.qq.control.Interface;

/**
 * Told by an aggregator initializer once its SDK is up.
 */
public interface InitResult {
    void initSuccess();
}
