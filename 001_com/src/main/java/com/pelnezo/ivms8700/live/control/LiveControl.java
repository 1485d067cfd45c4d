/*
 * Preview controller exposing a single release entry point for callers.
 */
package com.pelnezo.ivms8700.live.control;

/**
 * 预览控制器
 */
public class LiveControl {
    
    public void release(){
    }
}
